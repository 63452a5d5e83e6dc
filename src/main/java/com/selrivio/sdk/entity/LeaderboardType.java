package com.selrivio.sdk.entity;

/**
 * The leaderboard tabs, by the ids that Remote Config ("leaderboard_tabs") and the fragment's
 * "leaderboard_type" argument use.
 */
public enum LeaderboardType {
    LIFETIME_LEADERBOARD(1),
    WEEKLY_LEADERBOARD(2),
    MONTHLY_LEADERBOARD(3),
    ELO_LEADERBOARD(4);

    private final int id;

    LeaderboardType(int id) {
        this.id = id;
    }

    /**
     * Returns null for an id with no constant.
     */
    public static LeaderboardType valueOf(int id) {
        for (LeaderboardType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
