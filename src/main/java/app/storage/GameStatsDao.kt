/*
 * Reads and deletes paused_game rows by id through the shared DatabaseHelper.
 */
package app.storage

import android.database.Cursor
import app.audio.ErrorLogger

/**
 * Data Access Object (DAO)
 * Defines the DB interactions for paused games.
 */
object GameStatsDao {


    /**
     * Deleting an id that has no row changes nothing.
     */
    fun deletePausedGame(gameId: String) {
        val db = DatabaseHelper.getInstance()!!.writableDatabase!!
        db.execSQL("DELETE FROM paused_game WHERE id = ?", arrayOf<Any>(gameId))
    }




    /**
     * True when at least one row has this id. A failure while counting is logged and yields false,
     * and the cursor is closed either way.
     */
    fun hasPausedGame(gameId: String): Boolean {
        var hasEntry: Boolean = false
        val db = DatabaseHelper.getInstance()!!.writableDatabase!!
        val cursor: Cursor? = db.rawQuery("select * from paused_game WHERE id = ?", arrayOf(gameId))
        try {
            hasEntry = cursor != null && cursor.count > 0
        } catch ( e: Exception) {
            ErrorLogger.logError(GameStatsDao::class.java.simpleName, e)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return hasEntry
    }

}
