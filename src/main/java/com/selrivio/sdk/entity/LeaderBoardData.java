/*
 * Plain record of board id, uid, total score and the three result counts. ScoreManagerDao builds
 * it from the leaderboard table, and a mapper can fill it through the empty constructor.
 */
package com.selrivio.sdk.entity;

import com.google.firebase.firestore.Exclude;

/**
 * A player's lifetime record on one leaderboard: total score and win/draw/loss counts. Kept in the
 * SDK database and in Firestore. guestRecordToMigrate marks a guest's record that moves to the
 * account the guest signed in with; it stays on the device.
 */
public class LeaderBoardData {
    private String id;
    private String uId;
    private long score;
    /**
     * wCnt, dCnt and lCnt are stored in the w_cnt, d_cnt and l_cnt columns, in that order.
     */
    private int wCnt;
    private int dCnt;
    private int lCnt;
    private boolean guestRecordToMigrate;

    public LeaderBoardData() {
    }

    public LeaderBoardData(String id, String uId, long score, int wCnt, int dCnt, int lCnt) {
        this.id = id;
        this.uId = uId;
        this.score = score;
        this.wCnt = wCnt;
        this.dCnt = dCnt;
        this.lCnt = lCnt;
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

    public int getwCnt() {
        return wCnt;
    }

    public int getdCnt() {
        return dCnt;
    }

    public int getlCnt() {
        return lCnt;
    }

    @Exclude
    public boolean isGuestRecordToMigrate() {
        return guestRecordToMigrate;
    }

    public void setGuestRecordToMigrate(boolean guestRecordToMigrate) {
        this.guestRecordToMigrate = guestRecordToMigrate;
    }
}
