/*
 * Holds one player's score record for a given week and year, keyed by id and by the player's uid.
 * It is created either with the five-argument constructor or, through the empty one, by a mapper
 * such as Firestore. Only guestRecordToMigrate has a setter; the other fields have getters only.
 */
package com.selrivio.sdk.entity;

import com.google.firebase.firestore.Exclude;

/**
 * A player's score on one leaderboard for one week of one year. Kept in the SDK database and in Firestore; guestRecordToMigrate stays on the device.
 */
public class WeeklyLeaderBoard {
    private String id;
    private String uId;
    private long score;
    private int weekNum;
    private int year;
    private boolean guestRecordToMigrate;

    public WeeklyLeaderBoard() {
    }

    /**
     * Leaves guestRecordToMigrate false; setGuestRecordToMigrate is the way to mark a record.
     */
    public WeeklyLeaderBoard(String id, String uId, long score, int weekNum, int year) {
        this.id = id;
        this.uId = uId;
        this.score = score;
        this.weekNum = weekNum;
        this.year = year;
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

    public int getWeekNum() {
        return weekNum;
    }

    public int getYear() {
        return year;
    }

    @Exclude
    public boolean isGuestRecordToMigrate() {
        return guestRecordToMigrate;
    }

    public void setGuestRecordToMigrate(boolean guestRecordToMigrate) {
        this.guestRecordToMigrate = guestRecordToMigrate;
    }
}
