/*
 * Plain record built by ScoreManagerDao from monthly_leaderboard or filled by a mapper through the
 * empty constructor. Month and year are part of its row key, so each month keeps its own row.
 */
package com.selrivio.sdk.entity;

import com.google.firebase.firestore.Exclude;

/**
 * A player's score on one leaderboard for one month of one year. Kept in the SDK database and in Firestore; guestRecordToMigrate stays on the device.
 */
public class MonthlyLeaderBoard {
    private String id;
    private String uId;
    private long score;
    private int month;
    private int year;
    private boolean guestRecordToMigrate;

    public MonthlyLeaderBoard() {
    }

    public MonthlyLeaderBoard(String id, String uId, long score, int month, int year) {
        this.id = id;
        this.uId = uId;
        this.score = score;
        this.month = month;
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

    public int getMonth() {
        return month;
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
