/*
 * Adds no fields or behaviour; the separate type is what lets ScoreManagerDao keep these rows in
 * global_elo_leaderboard.
 */
package com.selrivio.sdk.entity;

/**
 * A player's Elo rating on the global Elo leaderboard: the same record as a variant's
 * EloLeaderBoard, kept under its own leaderboard in the SDK database and in Firestore.
 */
public class GlobalEloLeaderBoard extends EloLeaderBoard {
    public GlobalEloLeaderBoard() {
    }

    public GlobalEloLeaderBoard(String id, String uId, long score) {
        super(id, uId, score);
    }
}
