/*
 * Opens the app's SQLite database through SQLiteOpenHelper and keeps one shared instance, built
 * lazily from the application context. onCreate makes the saved_game and paused_game tables, and
 * onUpgrade creates the same tables when the stored version is below 4.
 */
package app.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selrivio.dominoes.SelriVioApplication

/**
 * DatabaseHelper
 * This serves as a helper class to manage the database creation and all things related to the DB's lifecycle
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper (context, databaseName, null, databaseVersion) {

    override fun getWritableDatabase(): SQLiteDatabase? {
        return super.getWritableDatabase()
    }


    /**
     * ON CONFLICT REPLACE on the UNIQUE columns makes an insert with an existing title
     * (saved_game) or id (paused_game) delete the old row and store the new one.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE saved_game(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, game_variant INTEGER, game_mode INTEGER, game_data TEXT, opponent_info TEXT, creation_time INTEGER, UNIQUE (title) ON CONFLICT REPLACE);")
        db.execSQL("CREATE TABLE paused_game(id TEXT, game_variant INTEGER, game_mode INTEGER, game_data TEXT, creation_time INTEGER, UNIQUE (id) ON CONFLICT REPLACE);")
    }


    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE saved_game(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, game_variant INTEGER, game_mode INTEGER, game_data TEXT, opponent_info TEXT, creation_time INTEGER, UNIQUE (title) ON CONFLICT REPLACE);")
            db.execSQL("CREATE TABLE paused_game(id TEXT, game_variant INTEGER, game_mode INTEGER, game_data TEXT, creation_time INTEGER, UNIQUE (id) ON CONFLICT REPLACE);")
        }
    }


    companion object {
        private const val databaseName = "alignitdominoesdb"
        private const val databaseVersion = 1

        @Volatile
        private var instance: DatabaseHelper? = null

        /**
         * Creates the shared instance ahead of its first use.
         */
        fun preload() {
            getInstance()
        }

        fun getInstance(): DatabaseHelper? {
            if (instance == null) {
                synchronized(DatabaseHelper::class.java) {
                    if (instance == null) {
                        instance =
                            DatabaseHelper(SelriVioApplication.instance)
                    }
                }
            }
            return instance
        }
    }

}
