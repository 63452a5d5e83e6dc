/*
 * Stores a user wallet and its pending quantity entries in two SQLite tables, keeping each
 * wallet's product quantities as a Gson-serialized JSON map. Every write uses insertWithOnConflict
 * with REPLACE, so wallet_id is the upsert key in both tables. Reads turn cursor rows into
 * entities through two private builders. Up-sync state is an integer flag on each row:
 * isUserWalletUpSyncRequired checks the active wallet first and then the pending entries,
 * getWalletPendingEntries returns the flagged entries, and deleteWalletPendingEntries removes
 * entries by id.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletPendingEntry
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object IAMUserWalletDao {

    private const val TABLE_USER_WALLET = "user_wallet"

    /**
     * The autoincrement row key; no shown query reads it, since rows are matched by wallet_id or
     * status.
     */
    private const val WALLET_AUTO_ID = "purchase_auto_id"
    private const val WALLET_ID = "wallet_id"
    private const val USER_ID = "user_id"
    private const val PRODUCT_QUANTITIES = "product_quantities"
    private const val IS_UPSYNC_PENDING = "is_upsync_pending"
    private const val WALLET_STATUS = "status"

    /**
     * Because of UNIQUE(wallet_id) ON CONFLICT REPLACE, writing an existing wallet_id deletes the
     * old row and inserts a new one with a new auto id. Status is stored as the
     * IAMUserWalletStatus id and the up-sync flag as 1 or 0.
     */
    const val CREATE_TABLE_USER_WALLET = (
            "CREATE TABLE $TABLE_USER_WALLET(" +
                    "$WALLET_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "$WALLET_ID TEXT, " +
                    "$USER_ID TEXT NULL, " +
                    "$PRODUCT_QUANTITIES TEXT NULL, " +
                    "$WALLET_STATUS INTEGER, " +
                    "$IS_UPSYNC_PENDING INTEGER, " +
                    "UNIQUE ($WALLET_ID) ON CONFLICT REPLACE);"
            )

    private const val TABLE_USER_WALLET_PENDING_ENTRY = "user_wallet_pending_entry"

    private const val WALLET_PENDING_ENTRY_AUTO_ID = "purchase_auto_id"
    private const val WALLET_PENDING_ENTRY_PRODUCT_TYPE = "product_type"
    private const val WALLET_PENDING_ENTRY_QUANTITY = "product_quantity"
    /**
     * In this table wallet_id holds the entry's own entryId. It is unique, so each entry id keeps
     * a single row and rewriting it replaces the earlier quantity.
     */
    private const val WALLET_PENDING_ENTRY_ID = "wallet_id"
    private const val WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING = "is_upsync_pending"

    const val CREATE_TABLE_USER_WALLET_PENDING_ENTRY = (
            "CREATE TABLE $TABLE_USER_WALLET_PENDING_ENTRY(" +
                    "$WALLET_PENDING_ENTRY_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "$WALLET_PENDING_ENTRY_ID TEXT, " +
                    "$WALLET_PENDING_ENTRY_QUANTITY INTEGER, " +
                    "$WALLET_PENDING_ENTRY_PRODUCT_TYPE INTEGER, " +
                    "$WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING INTEGER, " +
                    "UNIQUE ($WALLET_PENDING_ENTRY_ID) ON CONFLICT REPLACE);"
            )

    /**
     * Reads only the cursor's current row. The !! throws if IAMProductType.valueOf yields null for
     * the stored integer, and the up-sync flag is true only when the column is exactly 1.
     */
    private fun buildWalletPendingEntry(cursor: Cursor): IAMUserWalletPendingEntry {
        return IAMUserWalletPendingEntry(
            cursor.getString(cursor.getColumnIndex(WALLET_PENDING_ENTRY_ID)),
            cursor.getLong(cursor.getColumnIndex(WALLET_PENDING_ENTRY_QUANTITY)),
            IAMProductType.valueOf(cursor.getInt(cursor.getColumnIndex(WALLET_PENDING_ENTRY_PRODUCT_TYPE)))!!,
            cursor.getInt(cursor.getColumnIndex(WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING)) == 1
        )
    }

    private fun buildUserWallet(cursor: Cursor): IAMUserWallet {
        // The TypeToken keeps the generic HashMap<String, Long> type, so Gson builds Long values
        // rather than its default Double. A NULL column makes fromJson return null, and the cast
        // then throws; getActiveUserWallet catches that and returns null.
        val typeToken: Type = object : TypeToken<HashMap<String, Long>>() {}.type
        return IAMUserWallet(
            cursor.getString(cursor.getColumnIndex(WALLET_ID)),
            cursor.getString(cursor.getColumnIndex(USER_ID)),
            Gson().fromJson(
                cursor.getString(cursor.getColumnIndex(PRODUCT_QUANTITIES)),
                typeToken
            ) as HashMap<String, Long>,
            IAMUserWalletStatus.valueOf(cursor.getInt(cursor.getColumnIndex(WALLET_STATUS)))!!,
            cursor.getInt(cursor.getColumnIndex(IS_UPSYNC_PENDING)) == 1
        )
    }

    /**
     * A caller can pass its own database so the write joins that caller's transaction. Otherwise
     * the shared writable database is used.
     */
    fun insertOrUpdateWallet(userWallet: IAMUserWallet, database: SQLiteDatabase? = null): Boolean {
        val db =
            database ?: IAMSDKDatabase.getInstance().writableDatabase!!
        val values = ContentValues()
        values.put(WALLET_ID, userWallet.walletId)
        values.put(USER_ID, userWallet.userId)
        // The map is written as JSON text, so a map of "gem" to 3 is stored as {"gem":3} and read
        // back by buildUserWallet.
        values.put(
            PRODUCT_QUANTITIES,
            Gson().toJson(userWallet.productQuantities)
        )
        values.put(WALLET_STATUS, userWallet.walletStatus.id())
        // Booleans go in as 1 or 0 to match the == 1 checks in the builders and in the up-sync
        // queries.
        values.put(IS_UPSYNC_PENDING, if (userWallet.upSyncPending) 1 else 0)

        db.insertWithOnConflict(TABLE_USER_WALLET, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return true
    }

    /**
     * This mirrors insertOrUpdateWallet for the pending-entry table, keyed on entryId.
     */
    fun insertOrUpdateWalletPendingEntry(
        pendingEntry: IAMUserWalletPendingEntry,
        database: SQLiteDatabase? = null
    ): Boolean {
        val db =
            database ?: IAMSDKDatabase.getInstance().writableDatabase!!
        val values = ContentValues()
        values.put(WALLET_PENDING_ENTRY_ID, pendingEntry.entryId)
        values.put(WALLET_PENDING_ENTRY_QUANTITY, pendingEntry.quantity)
        values.put(WALLET_PENDING_ENTRY_PRODUCT_TYPE, pendingEntry.productType.id())
        values.put(WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING, if (pendingEntry.upSyncPending) 1 else 0)

        db.insertWithOnConflict(
            TABLE_USER_WALLET_PENDING_ENTRY,
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
        return true
    }

    /**
     * Builds one DELETE with an IN list. For ids a and b'c the clause becomes IN ('a','b''c'). Any
     * SQL error is logged and reported as false, not thrown.
     */
    fun deleteWalletPendingEntries(entryIds: List<String>, db: SQLiteDatabase): Boolean {
        try {
            // Single quotes in ids are doubled so they stay inside the SQL string literals
            db.execSQL(
                "DELETE FROM " + TABLE_USER_WALLET_PENDING_ENTRY + " WHERE "
                        + WALLET_PENDING_ENTRY_ID + " IN  ('"
                        + TextUtils.join("','", entryIds.map { it.replace("'", "''") }) + "')"
            )
            return true
        } catch (e: Exception) {
            IAMLoggingHelper.logException(javaClass.simpleName, e)
            return false
        }
    }

    /**
     * All rows are written in one transaction. setTransactionSuccessful runs only after the loop,
     * so a failure on any wallet rolls back every row in the batch. The exception is logged, not
     * rethrown, so the caller gets no signal.
     */
    fun insertAll(iamUserWalletList: List<IAMUserWallet>) {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!

        db.beginTransaction()

        try {
            for (userWallet in iamUserWalletList) {
                val values = ContentValues()
                values.put(WALLET_ID, userWallet.walletId)
                values.put(USER_ID, userWallet.userId)
                values.put(
                    PRODUCT_QUANTITIES,
                    Gson().toJson(userWallet.productQuantities)
                )
                values.put(WALLET_STATUS, userWallet.walletStatus.id())
                values.put(IS_UPSYNC_PENDING, if (userWallet.upSyncPending) 1 else 0)
                db.insertWithOnConflict(
                    TABLE_USER_WALLET,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            IAMLoggingHelper.logException(javaClass.simpleName, e)
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db.endTransaction()
        }
    }

    /**
     * Returns the first row whose status is ACTIVE. There is no ORDER BY, so if several rows are
     * active the one returned depends on SQLite's row order. It returns null when no row is active
     * or when building the entity fails.
     */
    fun getActiveUserWallet(): IAMUserWallet? {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!

        val cursor =
            db.rawQuery(
                "SELECT * FROM " + TABLE_USER_WALLET + " WHERE " + WALLET_STATUS + " = " +
                        IAMUserWalletStatus.ACTIVE.id(), null
            )

        if (cursor != null) {
            try {
                // Checking count first avoids building from an empty cursor; moveToFirst positions
                // the cursor on the first row before it is read.
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    return buildUserWallet(cursor)
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, e)
            } finally {
                cursor.close()
            }
        }

        return null
    }

    /**
     * Returns true as soon as an active wallet is flagged. Flagged wallets that are not active are
     * ignored here.
     */
    fun isUserWalletUpSyncRequired(): Boolean {
        val db =
            IAMSDKDatabase.getInstance().writableDatabase!!

        val cursor: Cursor? = db.rawQuery(
            "SELECT " + WALLET_ID + " FROM " +
                    TABLE_USER_WALLET + " WHERE " +
                    IS_UPSYNC_PENDING + " = 1 AND " + WALLET_STATUS + " = " + IAMUserWalletStatus.ACTIVE.id(),
            null
        )
        if (cursor != null) {
            try {
                val count = cursor.count
                if (count > 0) {
                    return true
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, e)
            } finally {
                cursor.close()
            }
        }
        // Reached when no active wallet is flagged or the wallet query threw. Pending entries are
        // then checked whatever the wallet's status.
        return isUserWalletPendingEntryUpSyncRequired()
    }

    /**
     * Collects every flagged entry. If building a row throws partway through, the entries built
     * before it are still returned.
     */
    fun getWalletPendingEntries(): List<IAMUserWalletPendingEntry> {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        val upSyncPendingEntries = ArrayList<IAMUserWalletPendingEntry>()
        val cursor: Cursor? = db.rawQuery(
            "SELECT * FROM " + TABLE_USER_WALLET_PENDING_ENTRY + " WHERE " +
                    WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING + " = 1", null
        )
        if (cursor != null) {
            try {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            upSyncPendingEntries.add(buildWalletPendingEntry(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, e)
            } finally {
                cursor.close()
            }
        }
        return upSyncPendingEntries
    }

    /**
     * Any row with the flag set counts, and a query error is logged and treated as false.
     */
    private fun isUserWalletPendingEntryUpSyncRequired(): Boolean {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!

        val cursor =
            db.rawQuery(
                "SELECT " + WALLET_PENDING_ENTRY_ID + " FROM " + TABLE_USER_WALLET_PENDING_ENTRY +
                        " WHERE " + WALLET_PENDING_ENTRY_IS_UPSYNC_PENDING + " = 1", null
            )
        if (cursor != null) {
            try {
                // The count is read before the finally block closes the cursor, so the returned
                // value is already fixed.
                return cursor.count > 0
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMUserWalletDao::class.java.simpleName, e)
            } finally {
                cursor.close()
            }
        }
        return false
    }
}
