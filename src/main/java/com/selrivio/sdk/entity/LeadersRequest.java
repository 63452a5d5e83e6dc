/*
 * Immutable: both fields are final, set only by the constructor, and have no getters.
 */
package com.selrivio.sdk.entity;

/**
 * The leadersRecord callable's request: one page (from 1) of one leaderboard.
 */
public class LeadersRequest {
    private final String leaderboardId;
    private final int page;

    public LeadersRequest(String leaderboardId, int page) {
        this.leaderboardId = leaderboardId;
        this.page = page;
    }
}
