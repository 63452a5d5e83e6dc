/*
 * Has no constructor or setters, so its fields come only from deserialization; players stays null
 * when the answer has no players key.
 */
package com.selrivio.sdk.entity;

import java.util.List;

/**
 * The leadersRecord callable's answer (Gson). On page 1 the caller's own row comes first.
 */
public class LeadersResponse {
    private boolean success;
    private String message;
    private List<LeaderBoardRow> players;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<LeaderBoardRow> getPlayers() {
        return players;
    }
}
