/*
 * Defines the SQLite schema for the SDK's local store and hands out one shared helper for it.
 * onCreate builds all five tables in their version-2 shape, while onUpgrade brings a version-1
 * database to that same shape by creating the two tables and adding the three columns version 1
 * lacked. getInstance builds the helper lazily from SelriVioIAMSDK's appContext, so the SDK must
 * be initialised before first use. Every table has a UNIQUE key declared ON CONFLICT REPLACE, so
 * inserting a row whose key already exists deletes the old row and writes the new one, which then
 * gets a fresh auto id.
 */
package com.selrivio.inappmarket.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selrivio.inappmarket.SelriVioIAMSDK

class IAMSDKDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DB_VERSION) {

    /**
     * Delegates unchanged to the base helper; the first call here is what makes SQLiteOpenHelper
     * create the file and run onCreate or onUpgrade.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        return super.getWritableDatabase()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Rows are keyed by product_id, so writing a product again replaces the earlier row
        // instead of adding a duplicate.
        db.execSQL(
            "CREATE TABLE iam_product("
                    + "product_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "product_id VARCHAR, "
                    + "title TEXT NULL, "
                    + "description TEXT NULL, "
                    + "image_key TEXT NULL, "
                    + "image_url TEXT NULL, "
                    + "image_drawable INTEGER, "
                    + "quantity INTEGER, "
                    + "extra_quantity INTEGER, "
                    + "formatted_price VARCHAR NULL, "
                    + "price BIGINT, "
                    + "currency INTEGER, "
                    + "is_one_time_product INTEGER, "
                    + "product_type INTEGER, "
                    + "reward_type INTEGER, "
                    + "product_status INTEGER, "
                    + "sorting_order INTEGER, "
                    + "last_modification_time BIGINT, "
                    + "minimum_sdk_version INTEGER,"
                    + "is_validated INTEGER, UNIQUE (product_id) ON CONFLICT REPLACE"
                    + ");"
        )

        // Keyed by purchase_token: recording the same token twice leaves one row, holding the
        // later values.
        db.execSQL(
            "CREATE TABLE iam_product_purchase("
                    + "purchase_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "order_id TEXT, "
                    + "product_id TEXT, "
                    + "purchase_token TEXT, "
                    + "quantity INTEGER, "
                    + "purchase_state INTEGER, "
                    + "purchase_time BIGINT, "
                    + "last_modification_time BIGINT, "
                    + "is_upsync_pending INTEGER, "
                    + "tcount INTEGER, UNIQUE (purchase_token) ON CONFLICT REPLACE"
                    + ");"
        )

        // Keyed by purchase_quantity_id; a second insert with the same id replaces the first.
        db.execSQL(
            "CREATE TABLE one_tran_recurring_purchase_holding("
                    + "purchase_quantity_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "purchase_quantity_id TEXT, "
                    + "purchase_token TEXT, "
                    + "quantity INTEGER, "
                    + "tcount INTEGER, "
                    + "is_upsync_pending INTEGER, UNIQUE (purchase_quantity_id) ON CONFLICT REPLACE"
                    + ");"
        )

        // product_quantities is a single TEXT column, so all of a wallet's quantities travel as
        // one string per row.
        db.execSQL(
            "CREATE TABLE user_wallet("
                    + "purchase_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "wallet_id TEXT, "
                    + "user_id TEXT NULL, "
                    + "product_quantities TEXT NULL, "
                    + "status INTEGER, "
                    + "is_upsync_pending INTEGER, UNIQUE (wallet_id) ON CONFLICT REPLACE"
                    + ");"
        )

        // Because wallet_id is unique here, a wallet can have at most one pending entry; a new one
        // for the same wallet overwrites the old rather than adding to it.
        db.execSQL(
            "CREATE TABLE user_wallet_pending_entry("
                    + "purchase_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "wallet_id TEXT, "
                    + "product_quantity INTEGER, "
                    + "product_type INTEGER, "
                    + "is_upsync_pending INTEGER, UNIQUE (wallet_id) ON CONFLICT REPLACE"
                    + ");"
        )
    }

    /**
     * Only a version-1 database is handled, which covers every case while DB_VERSION is 2; any
     * other oldVersion falls through and changes nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (oldVersion) {
            1 -> {
                // create new table one_tran_recurring_purchase_holding
                db.execSQL(
                    "CREATE TABLE one_tran_recurring_purchase_holding("
                            + "purchase_quantity_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "purchase_quantity_id TEXT, "
                            + "purchase_token TEXT, "
                            + "quantity INTEGER, "
                            + "tcount INTEGER, "
                            + "is_upsync_pending INTEGER, UNIQUE (purchase_quantity_id) ON CONFLICT REPLACE"
                            + ");"
                )

                // add reward_type to iam_product table
                db.execSQL("ALTER TABLE iam_product ADD COLUMN reward_type INTEGER DEFAULT 0")

                // add last_modification_time and tcount to iam_product_purchase table
                db.execSQL("ALTER TABLE iam_product_purchase ADD COLUMN last_modification_time INTEGER DEFAULT 0")
                // DEFAULT 0 gives the new columns a value of 0 on rows that already existed, since
                // ALTER TABLE does not backfill them otherwise.
                db.execSQL("ALTER TABLE iam_product_purchase ADD COLUMN tcount INTEGER DEFAULT 0")

                // create new table user_wallet_pending_entry
                db.execSQL(
                    "CREATE TABLE user_wallet_pending_entry("
                            + "purchase_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "wallet_id TEXT, "
                            + "product_quantity INTEGER, "
                            + "product_type INTEGER, "
                            + "is_upsync_pending INTEGER, UNIQUE (wallet_id) ON CONFLICT REPLACE"
                            + ");"
                )
            }
        }
    }

    companion object {
        private var mInstance: IAMSDKDatabase? = null

        /**
         * File name the helper opens in the app's database directory.
         */
        const val DATABASE_NAME = "iam_sdkdb"

        /**
         * Needs SelriVioIAMSDK to be initialised first, because the !! throws otherwise. The helper
         * holds the SDK's appContext for the life of the process.
         */
        fun getInstance(): IAMSDKDatabase {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a helper.
            return mInstance ?: synchronized(this) {
                mInstance ?: IAMSDKDatabase(SelriVioIAMSDK.getInstance()!!.appContext).also {
                    mInstance = it
                }
            }
        }

        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so onUpgrade
         * needs a branch for each older version.
         */
        private const val DB_VERSION = 2
    }
}
