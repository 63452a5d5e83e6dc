/*
 * Reads and writes the player's five kinds of leaderboard record, one table per kind. Each getter
 * runs a keyed query and builds the entity from the first row, or returns null when there is none.
 * Each insert builds its values with key() and writes them through replace(). The guest_migrate
 * column, 1 or 0, carries each entity's guestRecordToMigrate flag. guestUidToMigrate finds a
 * flagged uid across all five tables, and clearGuestRecordsToMigrate resets that uid's flags in
 * all of them.
 */
package com.selrivio.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;

/**
 * The player's leaderboard records in the SDK database, one row per board and player (per week
 * or month for those boards). Each insert replaces the row with the same key; its db argument
 * may be null, and then the SDK database is used.
 */
public class ScoreManagerDao {

    /**
     * Returns null when the player has no lifetime row for this board; cursor indexes follow the
     * SELECT order.
     */
    public static LeaderBoardData getLeaderBoardData(String uid, String leaderboardId) {
        try (Cursor c = SDKDatabaseHelper.database().rawQuery(
                "SELECT score, w_cnt, d_cnt, l_cnt, guest_migrate FROM leaderboard WHERE uid = ? AND id = ?",
                new String[]{uid, leaderboardId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            LeaderBoardData data = new LeaderBoardData(leaderboardId, uid, c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3));
            // Any stored value other than 1 reads as false; key() only ever writes 1 or 0.
            data.setGuestRecordToMigrate(c.getInt(4) == 1);
            return data;
        }
    }

    public static void insertLeaderBoardData(SQLiteDatabase db, LeaderBoardData data) {
        ContentValues values = key(data.getId(), data.getuId(), data.getScore(), data.isGuestRecordToMigrate());
        values.put("w_cnt", data.getwCnt());
        values.put("d_cnt", data.getdCnt());
        values.put("l_cnt", data.getlCnt());
        // Replacing on the (id, uid) key overwrites the whole row, so the caller passes full
        // totals, not an amount to add.
        replace(db, "leaderboard", values);
    }

    public static WeeklyLeaderBoard getRecentWeeklyLeaderBoard(String uid, String leaderboardId) {
        // Each week has its own row, so the newest is picked by year and then by week number.
        // Example: rows for week 52 of year Y and week 1 of year Y+1 return the Y+1 row, because
        // year is compared first.
        try (Cursor c = SDKDatabaseHelper.database().rawQuery(
                "SELECT score, week_num, year, guest_migrate FROM weekly_leaderboard WHERE uid = ? AND id = ? ORDER BY year DESC, week_num DESC LIMIT 1",
                new String[]{uid, leaderboardId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            WeeklyLeaderBoard board = new WeeklyLeaderBoard(leaderboardId, uid, c.getLong(0), c.getInt(1), c.getInt(2));
            board.setGuestRecordToMigrate(c.getInt(3) == 1);
            return board;
        }
    }

    /**
     * A new week_num or year adds a row beside the earlier weeks; writing the same week again
     * overwrites its row.
     */
    public static void insertWeeklyLeaderBoard(SQLiteDatabase db, WeeklyLeaderBoard board) {
        ContentValues values = key(board.getId(), board.getuId(), board.getScore(), board.isGuestRecordToMigrate());
        values.put("week_num", board.getWeekNum());
        values.put("year", board.getYear());
        replace(db, "weekly_leaderboard", values);
    }

    public static MonthlyLeaderBoard getRecentMonthlyLeaderBoard(String uid, String leaderboardId) {
        // Picks the newest row the same way as the weekly query, by year and then month, so month
        // 1 of the next year beats month 12.
        try (Cursor c = SDKDatabaseHelper.database().rawQuery(
                "SELECT score, month, year, guest_migrate FROM monthly_leaderboard WHERE uid = ? AND id = ? ORDER BY year DESC, month DESC LIMIT 1",
                new String[]{uid, leaderboardId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            MonthlyLeaderBoard board = new MonthlyLeaderBoard(leaderboardId, uid, c.getLong(0), c.getInt(1), c.getInt(2));
            board.setGuestRecordToMigrate(c.getInt(3) == 1);
            return board;
        }
    }

    public static void insertMonthlyLeaderBoard(SQLiteDatabase db, MonthlyLeaderBoard board) {
        ContentValues values = key(board.getId(), board.getuId(), board.getScore(), board.isGuestRecordToMigrate());
        values.put("month", board.getMonth());
        values.put("year", board.getYear());
        replace(db, "monthly_leaderboard", values);
    }

    public static EloLeaderBoard getEloLeaderBoard(String uid, String leaderboardId) {
        // scoreRow selects score and then guest_migrate, hence indexes 0 and 1.
        try (Cursor c = scoreRow("elo_leaderboard", uid, leaderboardId)) {
            if (!c.moveToFirst()) {
                return null;
            }
            EloLeaderBoard board = new EloLeaderBoard(leaderboardId, uid, c.getLong(0));
            board.setGuestRecordToMigrate(c.getInt(1) == 1);
            return board;
        }
    }

    public static void insertEloLeaderBoard(SQLiteDatabase db, EloLeaderBoard board) {
        // Elo rows hold only the key columns, the score and the guest flag, so key() alone is the
        // full row.
        replace(db, "elo_leaderboard", key(board.getId(), board.getuId(), board.getScore(), board.isGuestRecordToMigrate()));
    }

    public static GlobalEloLeaderBoard getGlobalEloLeaderBoard(String uid, String leaderboardId) {
        try (Cursor c = scoreRow("global_elo_leaderboard", uid, leaderboardId)) {
            if (!c.moveToFirst()) {
                return null;
            }
            GlobalEloLeaderBoard board = new GlobalEloLeaderBoard(leaderboardId, uid, c.getLong(0));
            board.setGuestRecordToMigrate(c.getInt(1) == 1);
            return board;
        }
    }

    public static void insertGlobalEloLeaderBoard(SQLiteDatabase db, GlobalEloLeaderBoard board) {
        replace(db, "global_elo_leaderboard", key(board.getId(), board.getuId(), board.getScore(), board.isGuestRecordToMigrate()));
    }

    /**
     * The guest whose records wait to move to the account the guest signed in with (SignInHelper
     * flags them), or null.
     */
    public static String guestUidToMigrate() {
        // UNION merges the five uid lists and drops duplicates, so a guest flagged in several
        // tables counts once. The query has no ORDER BY, so when more than one uid is flagged,
        // which one comes first is not fixed, and only that one is returned.
        try (Cursor c = SDKDatabaseHelper.database().rawQuery("SELECT uid FROM leaderboard WHERE guest_migrate = 1"
                + " UNION SELECT uid FROM weekly_leaderboard WHERE guest_migrate = 1 UNION SELECT uid FROM monthly_leaderboard WHERE guest_migrate = 1"
                + " UNION SELECT uid FROM elo_leaderboard WHERE guest_migrate = 1 UNION SELECT uid FROM global_elo_leaderboard WHERE guest_migrate = 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Sets guest_migrate to 0 on every row of this uid in all five tables. Each update runs on its
     * own, not in a shared transaction, and a uid with no rows changes nothing.
     */
    public static void clearGuestRecordsToMigrate(String uid) {
        ContentValues values = new ContentValues();
        values.put("guest_migrate", 0);
        for (String table : new String[]{"leaderboard", "weekly_leaderboard", "monthly_leaderboard", "elo_leaderboard", "global_elo_leaderboard"}) {
            SDKDatabaseHelper.database().update(table, values, "uid = ?", new String[]{uid});
        }
    }

    /**
     * The caller owns the returned cursor and must close it; both Elo getters open it in
     * try-with-resources.
     */
    private static Cursor scoreRow(String table, String uid, String leaderboardId) {
        return SDKDatabaseHelper.database().query(table, new String[]{"score", "guest_migrate"},
                "uid = ? AND id = ?", new String[]{uid, leaderboardId}, null, null, null);
    }

    /**
     * Builds the columns every leaderboard table shares. The flag is stored as 1 or 0 because
     * SQLite has no boolean type.
     */
    private static ContentValues key(String id, String uid, long score, boolean guestRecordToMigrate) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("uid", uid);
        values.put("score", score);
        values.put("guest_migrate", guestRecordToMigrate ? 1 : 0);
        return values;
    }

    /**
     * CONFLICT_REPLACE deletes any row with the same primary key before inserting, so each write
     * replaces the whole row, and any column missing from values becomes NULL.
     */
    private static void replace(SQLiteDatabase db, String table, ContentValues values) {
        (db != null ? db : SDKDatabaseHelper.database()).insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
