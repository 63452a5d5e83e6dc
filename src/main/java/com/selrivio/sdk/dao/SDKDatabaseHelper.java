/*
 * Owns the SDK's SQLite file and creates its six tables the first time the file is opened. Every
 * DAO reaches the database through database(), which keeps one helper for the app context that
 * SelriVioSDK currently holds and returns that helper's writable connection. onCreate runs only
 * when the file is first created, so while the version stays 1, tables added to it later are not
 * built on devices that already have the file.
 */
package com.selrivio.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrivio.sdk.SelriVioSDK;

/**
 * The SDK's own database: the player's leaderboard records and online match results.
 */
public class SDKDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "selrivio_sdk.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The one shared helper, replaced whenever the app context changes; it is only touched inside
     * the synchronized database().
     */
    private static SDKDatabaseHelper instance;

    private final Context context;

    private SDKDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The database of the SDK's current app context.
     */
    public static synchronized SQLiteDatabase database() {
        Context context = SelriVioSDK.getInstance().getAppContext();
        // Contexts are compared by reference, so a different Context object, even for the same
        // app, builds a new helper over the same file.
        if (instance == null || instance.context != context) {
            instance = new SDKDatabaseHelper(context);
        }
        // getWritableDatabase opens the file and runs onCreate the first time the file exists. It
        // throws SQLiteException if the file cannot be opened for writing.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Leaderboard tables are keyed by board id and uid, plus week_num or month and year for
        // the periodic boards. These keys decide which row ScoreManagerDao's replace overwrites.
        db.execSQL("CREATE TABLE leaderboard (id TEXT NOT NULL, uid TEXT NOT NULL, score INTEGER, w_cnt INTEGER, d_cnt INTEGER, l_cnt INTEGER, guest_migrate INTEGER, PRIMARY KEY (id, uid))");
        db.execSQL("CREATE TABLE weekly_leaderboard (id TEXT NOT NULL, uid TEXT NOT NULL, week_num INTEGER, year INTEGER, score INTEGER, guest_migrate INTEGER, PRIMARY KEY (id, uid, week_num, year))");
        db.execSQL("CREATE TABLE monthly_leaderboard (id TEXT NOT NULL, uid TEXT NOT NULL, month INTEGER, year INTEGER, score INTEGER, guest_migrate INTEGER, PRIMARY KEY (id, uid, month, year))");
        db.execSQL("CREATE TABLE elo_leaderboard (id TEXT NOT NULL, uid TEXT NOT NULL, score INTEGER, guest_migrate INTEGER, PRIMARY KEY (id, uid))");
        db.execSQL("CREATE TABLE global_elo_leaderboard (id TEXT NOT NULL, uid TEXT NOT NULL, score INTEGER, guest_migrate INTEGER, PRIMARY KEY (id, uid))");
        db.execSQL("CREATE TABLE online_match_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, opponent_player_id TEXT, opponent_img TEXT, opponent_avatar_id TEXT, opponent_total_score INTEGER, player_score INTEGER, opponent_score INTEGER, points_won INTEGER, game_result TEXT, game_result_method TEXT, game_variant INTEGER, match_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
