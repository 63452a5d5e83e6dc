/*
 * Keeps in-app purchase records and per-token recurring holdings in two SQLite tables and reads
 * them back as entity objects. Inserts turn entity fields into ContentValues and replace rows that
 * clash on a table's unique column. Queries run raw SQL on the shared IAMSDKDatabase instance and
 * pass each cursor row through a private builder. Errors are logged and returned as false, null,
 * -1, or an empty or partly filled list, so callers never see an exception from inside a try. The
 * insert methods can join a caller's transaction through an optional database argument, and the
 * delete requires one. The up-sync checks look at both tables.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMOneTransactionRecurringPurchaseHolding
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.utils.IAMLoggingHelper

/**
 * Stateless singleton, so every method opens its own cursor and shares nothing except the database
 * instance.
 */
object IAMPurchaseDao {
    // Table creation statements
    val CREATE_TABLE_IAM_PURCHASE get() = "CREATE TABLE $TABLE_IAM_PURCHASE(" +
            "$PURCHASE_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," + "$ORDER_ID TEXT, " +
            "$PRODUCT_ID TEXT, " + "$PURCHASE_TOKEN TEXT, " + "$QUANTITY INTEGER, " +
            "$PURCHASE_STATE INTEGER, " + "$PURCHASE_TIME BIGINT, " +
            "$LAST_MODIFICATION_TIME BIGINT, " + "$IS_UPSYNC_PENDING INTEGER, " +
            "$TCOUNT INTEGER, " + "UNIQUE (" + PURCHASE_TOKEN + ") ON CONFLICT REPLACE);"

    /**
     * Uniqueness here is on the holding id, not the token, so one purchase token can own several
     * holding rows.
     */
    val CREATE_TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING get() =
        "CREATE TABLE $TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING(" +
                "$ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID TEXT, " +
                "$ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN TEXT, " +
                "$ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY INTEGER, " +
                "$ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT INTEGER, " +
                "$ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING INTEGER, " +
                "UNIQUE (" + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID +
                ") ON CONFLICT REPLACE);"


    // Purchase table and a column names
    private const val PURCHASE_TOKEN = "purchase_token"
    /**
     * Sorting on this column in descending order gives the value that
     * lastModificationTimeForDownSync returns.
     */
    const val LAST_MODIFICATION_TIME = "last_modification_time"
    private const val PURCHASE_AUTO_ID = "purchase_auto_id"
    private const val PURCHASE_TIME = "purchase_time"
    private const val PURCHASE_STATE = "purchase_state"
    private const val QUANTITY = "quantity"
    private const val IS_UPSYNC_PENDING = "is_upsync_pending"
    /**
     * The holding table reuses this column name, so both tables have a column called tcount.
     */
    const val TCOUNT = "tcount"
    private const val PRODUCT_ID = "product_id"
    private const val ORDER_ID = "order_id"
    const val TABLE_IAM_PURCHASE = "iam_product_purchase"

    // OneTransaction Recurring Purchase Holding table and a column names
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_AUTO_ID =
        "purchase_quantity_auto_id"
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID = "purchase_quantity_id"
    /**
     * Both tables share the purchase_token column name. The holding lookups filter on it to find
     * the rows that belong to one purchase.
     */
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN = PURCHASE_TOKEN
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT = TCOUNT
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY = QUANTITY
    /**
     * Same literal as IS_UPSYNC_PENDING, so the pending flag has the same column name in both
     * tables.
     */
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING =
        "is_upsync_pending"
    private const val TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING =
        "one_tran_recurring_purchase_holding"

    /**
     * Writes every purchase in the list and returns false at the first row that throws. When this
     * method owns the transaction, that failure means nothing is committed. When the caller passes
     * a database, rows written before the failure stay in the caller's transaction and the caller
     * decides whether to commit. An empty list returns true.
     */
    fun insertAllPurchases(
        purchaseList: List<IAMPurchase>,
        database: SQLiteDatabase? = null
    ): Boolean {
        // True only when this method opened the database itself and so must begin and end the
        // transaction.
        var executeTransaction = false
        // A transaction is only managed here when no database was handed in
        val db = database ?: run {
            executeTransaction = true
            // The !! runs outside the try, so a null database throws to the caller instead of
            // returning false.
            IAMSDKDatabase.getInstance().writableDatabase!!
        }
        if (executeTransaction) {
            // Begun before the try so the finally block always has a matching transaction to end.
            db.beginTransaction()
        }
        try {
            purchaseList.forEach {
                // CONFLICT_REPLACE together with the table's unique token column means a purchase
                // that is already stored is overwritten rather than duplicated.
                db.insertWithOnConflict(
                    TABLE_IAM_PURCHASE, null, ContentValues().apply {
                        put(ORDER_ID, it.orderId)
                        put(PRODUCT_ID, it.productId)
                        put(PURCHASE_TOKEN, it.purchaseToken)
                        put(QUANTITY, it.quantity)
                        put(TCOUNT, it.tCount)
                        // The state is stored as its numeric id.
                        // buildOneTimeProductPurchaseDetails maps it back with
                        // IAMPurchaseState.valueOf.
                        put(PURCHASE_STATE, it.purchaseState.id())
                        put(PURCHASE_TIME, it.purchaseTime)
                        put(LAST_MODIFICATION_TIME, it.lastModificationTime)
                        // The boolean is stored as 1 or 0, and the builders treat only 1 as true.
                        put(IS_UPSYNC_PENDING, if (it.upSyncPending) 1 else 0)
                    }, SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            if (executeTransaction) {
                // Marked only after the whole list is written. If any row throws, this line is
                // skipped and endTransaction rolls back.
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            return false
        } finally {
            if (executeTransaction) {
                // Commits when the transaction was marked successful and rolls back otherwise, on
                // both the normal path and the exception path.
                db.endTransaction()
            }
        }
        return true
    }

    /**
     * Single-row form of insertAllPurchases that never opens a transaction. Its column mapping
     * must stay identical to the bulk version so both write the same layout.
     */
    fun insertPurchase(purchase: IAMPurchase, database: SQLiteDatabase? = null): Boolean {
        val db = database ?: IAMSDKDatabase.getInstance().writableDatabase!!
        try {
            db.insertWithOnConflict(
                TABLE_IAM_PURCHASE, null, ContentValues().apply {
                    put(ORDER_ID, purchase.orderId)
                    put(PRODUCT_ID, purchase.productId)
                    put(PURCHASE_TOKEN, purchase.purchaseToken)
                    put(QUANTITY, purchase.quantity)
                    put(TCOUNT, purchase.tCount)
                    put(PURCHASE_STATE, purchase.purchaseState.id())
                    put(PURCHASE_TIME, purchase.purchaseTime)
                    put(LAST_MODIFICATION_TIME, purchase.lastModificationTime)
                    put(IS_UPSYNC_PENDING, if (purchase.upSyncPending) 1 else 0)
                }, SQLiteDatabase.CONFLICT_REPLACE
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * Writes one holding row. If a row with the same holding id exists, it is replaced. Returns
     * false only if the insert throws.
     */
    fun insertOneTransactionRecurringPurchaseHolding(
        purchase: IAMOneTransactionRecurringPurchaseHolding,
        database: SQLiteDatabase? = null
    ): Boolean {
        val db = database ?: IAMSDKDatabase.getInstance().writableDatabase!!
        try {
            db.insertWithOnConflict(
                TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING,
                null, ContentValues().apply {
                    put(
                        ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID,
                        purchase.holdingId
                    )
                    put(
                        ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN,
                        purchase.purchaseToken
                    )
                    put(
                        ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY,
                        purchase.quantity
                    )
                    put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT, purchase.tCount)
                    put(
                        ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING,
                        if (purchase.upSyncPending) 1 else 0
                    )
                }, SQLiteDatabase.CONFLICT_REPLACE
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * The token column is unique, so this returns at most one purchase. It returns null when
     * nothing matches, when the cursor is null, or when building the row throws.
     */
    fun getPurchaseByPurchaseToken(purchaseToken: String): IAMPurchase? {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PURCHASE_TOKEN = ?",
            arrayOf(purchaseToken)
        )
        // use closes the cursor on every return path, including the return inside the try.
        cursor?.use {
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    buildOneTimeProductPurchaseDetails(cursor = cursor)
                } else null
            } catch (e: Exception) {
                IAMLoggingHelper.logException(
                    IAMPurchaseDao::class.java.simpleName, e
                )
                null
            }
        }
        return null
    }

    /**
     * Returns every holding stored for the token, or an empty list. If a row fails to build, the
     * holdings read before it are still returned.
     */
    fun getOneTransactionRecurringPurchaseHoldingList(purchaseToken: String): List<IAMOneTransactionRecurringPurchaseHolding> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING " +
                    "WHERE ${ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN} = ?",
            arrayOf(purchaseToken)
        )
        cursor?.use {
            val purchaseList: MutableList<IAMOneTransactionRecurringPurchaseHolding> =
                ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    // moveToFirst has already put the cursor on row one, so the do-while visits
                    // each row exactly once before moveToNext returns false.
                    do {
                        purchaseList.add(buildOneTransactionRecurringPurchaseHolding(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(
                    IAMPurchaseDao::class.java.simpleName, e
                )
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * Reads the whole purchase table with no filter. If building a row fails partway, the rows
     * collected so far are returned.
     */
    fun getAllPurchases(): MutableList<IAMPurchase> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery("SELECT * FROM $TABLE_IAM_PURCHASE", null)
        cursor?.use {
            val purchaseList: MutableList<IAMPurchase> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildOneTimeProductPurchaseDetails(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchase::class.java.simpleName, e)
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * The state id is written straight into the SQL as a number, so no bind arguments are needed.
     */
    fun getPurchaseListOfState(purchaseState: IAMPurchaseState): MutableList<IAMPurchase> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PURCHASE_STATE = ${purchaseState.id()}",
            null
        )
        cursor?.use {
            val purchaseList: MutableList<IAMPurchase> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildOneTimeProductPurchaseDetails(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchase::class.java.simpleName, e)
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * Builds the IN list by quoting each token and doubling any single quote inside it. For
     * example, ["a", "b'c"] becomes IN ('a','b''c'). Rows come back in table order, not in list
     * order.
     */
    fun getPurchaseListByPurchaseToken(purchaseToken: List<String>): MutableList<IAMPurchase> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PURCHASE_TOKEN IN " +
                    " ('${TextUtils.join("','", purchaseToken.map { it.replace("'", "''") })}')", null
        )
        cursor?.use {
            val purchaseList: MutableList<IAMPurchase> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildOneTimeProductPurchaseDetails(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * Matches purchases whose product id is in the list and whose state is one of
     * IAMPurchaseState.purchasedStates(). Both lists are joined into quoted IN clauses, and only
     * the product ids have their quotes doubled.
     */
    fun getPurchaseListByProductIds(productIds: List<String>): MutableList<IAMPurchase> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PRODUCT_ID IN " +
                    " ('${TextUtils.join("','", productIds.map { it.replace("'", "''") })}') AND " +
                    "$PURCHASE_STATE IN ('${
                        TextUtils.join(
                            "','",
                            IAMPurchaseState.purchasedStates()
                        )
                    }')",
            null
        )
        cursor?.use {
            val purchaseList: MutableList<IAMPurchase> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildOneTimeProductPurchaseDetails(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * Returns the largest stored last-modification time. For rows with times 100, 250 and 175, it
     * returns 250. LIMIT 0,1 means offset 0 and one row. It returns -1 for an empty table, a null
     * cursor, or any error.
     */
    fun lastModificationTimeForDownSync(): Long {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT $LAST_MODIFICATION_TIME FROM $TABLE_IAM_PURCHASE ORDER BY $LAST_MODIFICATION_TIME DESC LIMIT 0,1",
            null
        )
        cursor?.use {
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) cursor.getLong(
                    cursor.getColumnIndex(
                        LAST_MODIFICATION_TIME
                    )
                ) else -1
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                -1
            }
        }
        return -1
    }

    /**
     * Collects the order id of every purchase row, in table order, so the list has one entry per
     * row.
     */
    fun getAllOrderIds(): MutableList<String> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery("SELECT $ORDER_ID FROM $TABLE_IAM_PURCHASE", null)
        cursor?.use {
            val orderIds: MutableList<String> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        orderIds.add(
                            cursor.getString(
                                cursor.getColumnIndex(
                                    ORDER_ID
                                )
                            )
                        )
                    } while (cursor.moveToNext())
                }
                orderIds
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                orderIds
            }
        }
        return ArrayList()
    }

    /**
     * Counts rows without moving the cursor, since only the existence of a pending row matters.
     * Any error leaves the flag false for the purchase table.
     */
    fun isPurchaseUpSyncRequired(): Boolean {
        var isUpSyncRequired = false
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT $PURCHASE_TOKEN FROM $TABLE_IAM_PURCHASE WHERE $IS_UPSYNC_PENDING = 1",
            null
        )
        cursor?.use {
            try {
                if (cursor.count > 0) {
                    isUpSyncRequired = true
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            }
        }
        // The || short-circuits, so the holding table is queried only when no purchase row is
        // pending.
        return isUpSyncRequired || isOneTransactionRecurringPurchaseHoldingUpSyncRequired()
    }

    /**
     * Returns tokens from pending purchase rows first, followed by tokens from pending holding
     * rows. Several holdings can share one token, so the same token can appear more than once.
     */
    fun getUpSyncPendingPurchaseTokenList(): List<String> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT $PURCHASE_TOKEN FROM $TABLE_IAM_PURCHASE WHERE $IS_UPSYNC_PENDING = 1",
            null
        )
        // Created outside use so the holding tokens are still appended when the cursor is null or
        // the purchase query fails.
        val tokenList: MutableList<String> = ArrayList()
        cursor?.use {
            try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        tokenList.add(
                            cursor.getString(
                                cursor.getColumnIndex(
                                    PURCHASE_TOKEN
                                )
                            )
                        )
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            }
        }
        tokenList.addAll(getUpSyncOneTransactionRecurringPurchaseHoldingTokenList())
        return tokenList
    }

    /**
     * Finds a purchase by product id whose state id is one of the given ints. The ints are joined
     * without quotes, so [1, 2] becomes IN (1,2).
     */
    fun getActivePurchaseByOrderId(productId: String, purchaseStates: List<Int>): IAMPurchase? {
        var activePurchase: IAMPurchase? = null
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PRODUCT_ID = ? " +
                    "AND $PURCHASE_STATE IN (${TextUtils.join(",", purchaseStates)})"
            , arrayOf(productId)
        )
        cursor?.use {
            try {
                // Only the first matching row is taken. With no ORDER BY, SQLite does not define
                // which row that is when several match.
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    activePurchase = buildOneTimeProductPurchaseDetails(cursor)
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            }
        }
        return activePurchase
    }

    /**
     * Same lookup as getActivePurchaseByOrderId, but the allowed states are fixed to
     * IAMPurchaseState.purchasedStates(), joined as quoted values.
     */
    fun getOneTimePurchaseByProductId(productId: String): IAMPurchase? {
        var activePurchase: IAMPurchase? = null
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PRODUCT_ID = ? " +
                    "AND $PURCHASE_STATE IN ('${TextUtils.join("','", IAMPurchaseState.purchasedStates())}')"
            , arrayOf(productId)
        )
        cursor?.use {
            try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    activePurchase = buildOneTimeProductPurchaseDetails(cursor)
                }
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            }
        }
        return activePurchase
    }

    /**
     * Lists the purchases whose stored state id equals the id of CONSUME_IN_PROCESS.
     */
    fun getConsumePendingPurchases(): MutableList<IAMPurchase> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PURCHASE_STATE = " +
                    " ${IAMPurchaseState.CONSUME_IN_PROCESS.id()}",
            null
        )
        cursor?.use {
            val purchaseList: MutableList<IAMPurchase> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildOneTimeProductPurchaseDetails(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * Lists the purchases whose stored state id equals the id of ACKNOWLEDGE_IN_PROCESS.
     */
    fun getAcknowledgePendingPurchases(): MutableList<IAMPurchase> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT * FROM $TABLE_IAM_PURCHASE WHERE $PURCHASE_STATE = " +
                    " ${IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS.id()}", null
        )
        cursor?.use {
            val purchaseList: MutableList<IAMPurchase> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildOneTimeProductPurchaseDetails(cursor = cursor))
                    } while (cursor.moveToNext())
                }
                purchaseList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                purchaseList
            }
        }
        return ArrayList()
    }

    /**
     * Maps the cursor's current row to an IAMPurchase by column name, so the column order in the
     * SELECT does not matter. If valueOf yields null for a stored state id, the !! throws. Every
     * caller builds inside a try, so that turns into a logged null result or a shorter list.
     */
    private fun buildOneTimeProductPurchaseDetails(cursor: Cursor): IAMPurchase {
        return IAMPurchase(
            cursor.getString(cursor.getColumnIndex(ORDER_ID)),
            cursor.getString(cursor.getColumnIndex(PRODUCT_ID)),
            cursor.getString(cursor.getColumnIndex(PURCHASE_TOKEN)),
            cursor.getLong(cursor.getColumnIndex(QUANTITY)),
            cursor.getInt(cursor.getColumnIndex(TCOUNT)),
            IAMPurchaseState.valueOf(cursor.getInt(cursor.getColumnIndex(PURCHASE_STATE)))!!,
            cursor.getLong(cursor.getColumnIndex(PURCHASE_TIME)),
            cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION_TIME))
        ).also {
            // Set after construction because the pending flag is not a constructor argument of
            // IAMPurchase.
            it.upSyncPending =
                cursor.getInt(cursor.getColumnIndex(IS_UPSYNC_PENDING)) == 1
        }
    }

    /* OneTransactionRecurringPurchaseHolding*/
    private fun buildOneTransactionRecurringPurchaseHolding(cursor: Cursor): IAMOneTransactionRecurringPurchaseHolding {
        // The arguments follow the constructor's order: holding id, token, quantity, tcount, then
        // the pending flag as true only for 1.
        return IAMOneTransactionRecurringPurchaseHolding(
            cursor.getString(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID)),
            cursor.getString(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN)),
            cursor.getLong(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY)),
            cursor.getInt(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT)),
            cursor.getInt(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING)) == 1
        )
    }

    /**
     * Supplies the holding half of getUpSyncPendingPurchaseTokenList. It returns an empty list
     * when the cursor is null, and the tokens read so far on an error.
     */
    private fun getUpSyncOneTransactionRecurringPurchaseHoldingTokenList(): List<String> {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT $ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN FROM $TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING " +
                    "WHERE $ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING = 1",
            null
        )
        cursor?.use {
            val tokenList: MutableList<String> = ArrayList()
            return try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        tokenList.add(
                            cursor.getString(
                                cursor.getColumnIndex(
                                    ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN
                                )
                            )
                        )
                    } while (cursor.moveToNext())
                }
                tokenList
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                tokenList
            }
        }
        return ArrayList()
    }


    /**
     * Supplies the holding half of isPurchaseUpSyncRequired and treats any error as "nothing
     * pending".
     */
    private fun isOneTransactionRecurringPurchaseHoldingUpSyncRequired(): Boolean {
        val cursor = IAMSDKDatabase.getInstance().writableDatabase!!.rawQuery(
            "SELECT $ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN FROM $TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING " +
                    "WHERE $ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING = 1",
            null
        )
        cursor?.use {
            return try {
                cursor.count > 0
            } catch (e: Exception) {
                IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
                false
            }
        }
        return false
    }

    /**
     * Removes holdings by id on the database the caller passes in, so the delete runs inside the
     * caller's transaction. Ids are quoted with inner quotes doubled, so ["h1", "h'2"] becomes IN
     * ('h1','h''2'). It returns true once execSQL finishes without throwing.
     */
    fun deleteOneTransactionRecurringPurchaseHoldings(
        holdingIds: List<String>,
        db: SQLiteDatabase
    ): Boolean {
        try {
            db.execSQL(
                "DELETE FROM $TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING" +
                        " WHERE $ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID IN  (" +
                        "'${TextUtils.join("','", holdingIds.map { it.replace("'", "''") })}')"
            )
            return true
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
        }
        return false
    }
}
