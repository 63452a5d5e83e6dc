package com.selrivio.sdk.entity;

import com.google.firebase.firestore.Exclude;

/**
 * A player's Elo rating on the global Elo leaderboard. Kept in the SDK database and in Firestore; guestRecordToMigrate stays on the device.
 */
public class GlobalEloLeaderBoard {
    private String id;
    private String uId;
    private long score;
    private boolean guestRecordToMigrate;

    public GlobalEloLeaderBoard() {
    }

    public GlobalEloLeaderBoard(String id, String uId, long score) {
        this.id = id;
        this.uId = uId;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public String getuId() {
        return uId;
    }

    public long getScore() {
        return score;
    }

    @Exclude
    public boolean isGuestRecordToMigrate() {
        return guestRecordToMigrate;
    }

    public void setGuestRecordToMigrate(boolean guestRecordToMigrate) {
        this.guestRecordToMigrate = guestRecordToMigrate;
    }
}
