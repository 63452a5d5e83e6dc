/*
 * Stores and reads the player's online match history in the online_match_result table. The insert
 * maps each field of an OnlineMatchResult to one column, writing the two enums by constant name.
 * The list query reads the same eleven columns back in a fixed order and rebuilds each row through
 * OnlineMatchResult.Builder. Both go through SDKDatabaseHelper.database(); only the insert can use
 * a database the caller already holds instead.
 */
package com.selrivio.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's finished online matches in the SDK database.
 */
public class PlayerDao {

    /**
     * db may be null, and then the SDK database is used.
     */
    public static void insertOnlineMatchResult(SQLiteDatabase db, OnlineMatchResult result) {
        // The _id column is left out so AUTOINCREMENT assigns it, which means each call adds a new
        // row and never replaces an earlier match.
        ContentValues values = new ContentValues();
        values.put("opponent_player_id", result.getOpponentPlayerId());
        values.put("opponent_img", result.getOpponentImg());
        values.put("opponent_avatar_id", result.getOpponentAvatarId());
        values.put("opponent_total_score", result.getOpponentTotalScore());
        values.put("player_score", result.getPlayerScore());
        values.put("opponent_score", result.getOpponentScore());
        values.put("points_won", result.getPointsWon());
        // Enums are stored by name(), and a null enum becomes SQL NULL. The reader turns NULL back
        // into null and any other text back through valueOf, so renaming a constant makes rows
        // stored under the old name throw IllegalArgumentException when listed.
        values.put("game_result", result.getGameResult() != null ? result.getGameResult().name() : null);
        values.put("game_result_method", result.getGameResultMethod() != null ? result.getGameResultMethod().name() : null);
        values.put("game_variant", result.getGameVariant());
        values.put("match_time", result.getMatchTime());
        (db != null ? db : SDKDatabaseHelper.database()).insert("online_match_result", null, values);
    }

    /**
     * The newest match first; one variant's matches, or every variant's when allVariants.
     */
    public static List<OnlineMatchResult> onlineMatchResultList(int gameVariant, boolean allVariants) {
        List<OnlineMatchResult> results = new ArrayList<>();
        // The bound variant is text, but the column's INTEGER affinity makes SQLite compare it as
        // a number. With allVariants, both the selection and its arguments are null, so every row
        // matches. Example: gameVariant 2 with allVariants false lists only rows whose
        // game_variant is 2, newest match_time first.
        try (Cursor c = SDKDatabaseHelper.database().query("online_match_result",
                new String[]{"opponent_player_id", "opponent_img", "opponent_avatar_id", "opponent_total_score", "player_score",
                        "opponent_score", "points_won", "game_result", "game_result_method", "game_variant", "match_time"},
                allVariants ? null : "game_variant = ?", allVariants ? null : new String[]{String.valueOf(gameVariant)},
                null, null, "match_time DESC")) {
            while (c.moveToNext()) {
                // Cursor indexes follow the projection order above, so adding or moving a column
                // means changing both lists together.
                results.add(new OnlineMatchResult.Builder()
                        .opponentPlayerId(c.getString(0))
                        .opponentImg(c.getString(1))
                        .opponentAvatarId(c.getString(2))
                        .opponentTotalScore(c.getLong(3))
                        .playerScore(c.getInt(4))
                        .opponentScore(c.getInt(5))
                        .pointsWon(c.getInt(6))
                        .gameResult(c.isNull(7) ? null : SDKGameResult.valueOf(c.getString(7)))
                        .gameResultMethod(c.isNull(8) ? null : SDKGameResultMethod.valueOf(c.getString(8)))
                        .gameVariant(c.getInt(9))
                        .matchTime(c.getLong(10))
                        .build());
            }
        }
        return results;
    }
}
