/*
 * Stores and reads in-app market products in a single SQLite table through one stateless object
 * whose functions each fetch the shared database from IAMSDKDatabase, run one statement and close
 * their cursor. insertAll writes rows inside one transaction, encoding enums by their id() and
 * booleans as 1 or 0, and buildProduct reverses that mapping for every read that returns products.
 * The read functions filter by status, validation flag, product type, currency, reward type or id,
 * and several sort by sorting order and then quantity. Failures inside the cursor loop are logged
 * and swallowed, so callers receive an empty or partial list, null or 0 instead of an exception.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.utils.IAMLoggingHelper

/**
 * Holds no mutable state; only the constants below are shared, and every function looks up the
 * database again when it is called.
 */
object IAMProductDao {

    /**
     * Public so the table name can be used outside this object; the create statement and every
     * query here build their SQL from it.
     */
    const val TABLE_IAM_PRODUCT = "iam_product"

    /**
     * Row key filled by AUTOINCREMENT; no function here writes or reads it, so products are
     * identified by product_id.
     */
    private const val PRODUCT_AUTO_ID = "product_auto_id"
    private const val PRODUCT_ID = "product_id"
    private const val TITLE = "title"
    private const val DESCRIPTION = "description"
    private const val IMAGE_KEY = "image_key"
    private const val IMAGE_URL = "image_url"
    private const val IMAGE_DRAWABLE = "image_drawable"
    private const val QUANTITY = "quantity"
    private const val EXTRA_QUANTITY = "extra_quantity"
    private const val FORMATTED_PRICE = "formatted_price"
    private const val PRICE = "price"
    private const val CURRENCY = "currency"
    private const val LAST_MODIFICATION_TIME = "last_modification_time"
    private const val PRODUCT_TYPE = "product_type"
    /**
     * Visible outside this object, unlike the other column names apart from the table name.
     */
    const val REWARD_TYPE = "reward_type"
    private const val PRODUCT_STATUS = "product_status"
    private const val IS_ONE_TIME_PRODUCT = "is_one_time_product"
    private const val MINIMUM_SDK_VERSION = "minimum_sdk_version"
    private const val IS_VALIDATED = "is_validated"
    private const val SORTING_ORDER = "sorting_order"


    /**
     * The UNIQUE clause with ON CONFLICT REPLACE keeps at most one row per product_id. Inserting
     * an existing id deletes the old row and stores the new one with a fresh product_auto_id,
     * which getProductById relies on to find a single row. Enums and booleans are kept as INTEGER
     * columns.
     */
    const val CREATE_TABLE_PRODUCT = "CREATE TABLE $TABLE_IAM_PRODUCT(" +
            "$PRODUCT_AUTO_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            "$PRODUCT_ID VARCHAR," +
            " $TITLE TEXT NULL," +
            " $DESCRIPTION TEXT NULL," +
            " $IMAGE_KEY TEXT NULL," +
            " $IMAGE_URL TEXT NULL," +
            " $IMAGE_DRAWABLE INTEGER," +
            " $QUANTITY INTEGER," +
            " $EXTRA_QUANTITY INTEGER," +
            " $FORMATTED_PRICE VARCHAR NULL," +
            " $PRICE BIGINT," +
            " $CURRENCY INTEGER," +
            " $IS_ONE_TIME_PRODUCT INTEGER," +
            " $PRODUCT_TYPE INTEGER," +
            " $REWARD_TYPE INTEGER," +
            " $PRODUCT_STATUS INTEGER," +
            " $SORTING_ORDER INTEGER," +
            " $LAST_MODIFICATION_TIME BIGINT," +
            " $MINIMUM_SDK_VERSION INTEGER," +
            "$IS_VALIDATED INTEGER," +
            " UNIQUE ($PRODUCT_ID) ON CONFLICT REPLACE);"

    /**
     * Reads the cursor's current row by column name, so the query must select all of these
     * columns, as SELECT * does. getColumnIndex yields -1 for a missing column and the following
     * get then throws. The arguments passed to IAMProduct are positional, so their order must
     * match its constructor.
     */
    private fun buildProduct(cursor: Cursor): IAMProduct {
        val productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID))
        val title = cursor.getString(cursor.getColumnIndex(TITLE))
        val description = cursor.getString(cursor.getColumnIndex(DESCRIPTION))
        val imageKey = cursor.getString(cursor.getColumnIndex(IMAGE_KEY))
        val imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL))
        val imageDrawable = cursor.getInt(cursor.getColumnIndex(IMAGE_DRAWABLE))

        val quantity = cursor.getLong(cursor.getColumnIndex(QUANTITY))
        val extraQuantity = cursor.getLong(cursor.getColumnIndex(EXTRA_QUANTITY))

        val formattedPrice = cursor.getString(cursor.getColumnIndex(FORMATTED_PRICE))
        val price = cursor.getLong(cursor.getColumnIndex(PRICE))
        // Turns the stored id back into an enum; the !! throws a NullPointerException when the
        // lookup yields null. Callers catch it, log it and keep only the products built before
        // that row.
        val currency = IAMCurrency.valueOf(cursor.getInt(cursor.getColumnIndex(CURRENCY)))!!
        val lastModificationTime = cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION_TIME))
        val productType =
            IAMProductType.valueOf(cursor.getInt(cursor.getColumnIndex(PRODUCT_TYPE)))!!
        val rewardType = IAMRewardType.valueOf(cursor.getInt(cursor.getColumnIndex(REWARD_TYPE)))!!
        val productStatus =
            IAMProductStatus.valueOf(cursor.getInt(cursor.getColumnIndex(PRODUCT_STATUS)))!!
        // Only a stored 1 reads as true and any other value reads as false, matching the 1 or 0
        // that insertAll writes.
        val isOneTimeProduct = cursor.getInt(cursor.getColumnIndex(IS_ONE_TIME_PRODUCT)) == 1
        val minimumSDKVersion = cursor.getInt(cursor.getColumnIndex(MINIMUM_SDK_VERSION))
        val isValidated = cursor.getInt(cursor.getColumnIndex(IS_VALIDATED)) == 1
        val sortingOrder = cursor.getInt(cursor.getColumnIndex(SORTING_ORDER))
        return IAMProduct(
            productId,
            title,
            description,
            imageKey,
            imageUrl,
            imageDrawable,
            quantity,
            extraQuantity,
            formattedPrice,
            price,
            currency,
            lastModificationTime,
            productType,
            rewardType,
            productStatus,
            isOneTimeProduct,
            minimumSDKVersion,
            isValidated,
            sortingOrder
        )
    }

    fun getActiveProductIdsByCurrency(currency: IAMCurrency): List<String> {
        // This call and rawQuery sit outside the try block, so a null database or a failing query
        // reaches the caller instead of being logged.
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        // Status and currency ids are written into the SQL as numbers. There is no ORDER BY, so
        // the order of the returned ids is whatever SQLite produces.
        val query = "SELECT $PRODUCT_ID FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} AND $CURRENCY = ${currency.id()}"
        val cursor = db.rawQuery(query, null)
        val productIds = arrayListOf<String>()
        try {
            // An empty result leaves the list empty; moveToFirst is checked as well before reading
            // the first row.
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            val productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID))
                            productIds.add(productId)
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            // The ids collected before the failure are still returned.
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            // Runs on success and on failure, so the cursor is released on every path past
            // rawQuery.
            cursor?.close()
        }
        return productIds
    }

    /**
     * Returns every row whatever its status, validation flag or minimum version, in no defined
     * order.
     */
    fun getAllProducts(): MutableList<IAMProduct> {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        val query = "SELECT * FROM $TABLE_IAM_PRODUCT"
        val cursor = db.rawQuery(query, null)
        val products = arrayListOf<IAMProduct>()
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            val product = buildProduct(cursor)
                            products.add(product)
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return products
    }

    /**
     * Because product_id is unique, at most one row can match. The result is null when nothing
     * matches or when building the product throws.
     */
    fun getProductById(productId: String): IAMProduct? {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        // The id is bound as an argument rather than spliced into the SQL.
        val query = "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_ID = ?"
        val cursor = db.rawQuery(query, arrayOf(productId))
        var product: IAMProduct? = null
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        product = buildProduct(cursor)
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return product
    }

    /**
     * Applies no status, validation or version filter, and the rows come back in SQLite's order
     * rather than the order of productIds. For ids a, b, a the query gets three placeholders and
     * three arguments, but row a is returned only once.
     */
    fun getProductListByIds(productIds: List<String>): List<IAMProduct> {
        // One bound placeholder per id.
        val placeholders = productIds.joinToString(",") { "?" }
        val query =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_ID IN ($placeholders)"
        val validatedProducts = mutableListOf<IAMProduct>()
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        // Arguments are bound in list order, one for each placeholder built above.
        val cursor = db.rawQuery(query, productIds.toTypedArray())
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            validatedProducts.add(buildProduct(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return validatedProducts
    }

    /**
     * Keeps active, validated rows of the given type. They are ordered by sorting_order and then
     * quantity, so rows with (sort 1, qty 500), (sort 0, qty 1000) and (sort 1, qty 100) come back
     * as (0, 1000), (1, 100), (1, 500).
     */
    fun getValidatedActiveProducts(productType: IAMProductType): List<IAMProduct> {
        val query = "SELECT * FROM $TABLE_IAM_PRODUCT WHERE " +
                "$PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} AND " +
                "$IS_VALIDATED = 1 AND " +
                "$MINIMUM_SDK_VERSION <= 1 " +
                " AND $PRODUCT_TYPE = ${productType.id()} " +
                " ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val products = arrayListOf<IAMProduct>()
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        val cursor = db.rawQuery(query, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            products.add(buildProduct(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return products
    }

    /**
     * Uses the same filters and ordering as getValidatedActiveProducts, written in a different
     * clause order, and returns a MutableList.
     */
    fun getValidatedProductsByProductType(productType: IAMProductType): MutableList<IAMProduct> {
        val query =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} AND $IS_VALIDATED = 1 AND $PRODUCT_TYPE = ${productType.id()} AND $MINIMUM_SDK_VERSION <= 1 ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val validatedProducts = mutableListOf<IAMProduct>()
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        val cursor = db.rawQuery(query, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            validatedProducts.add(buildProduct(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return validatedProducts
    }

    /**
     * Narrows that same query further to a single currency id.
     */
    fun getValidatedProductsByProductTypeAndCurrency(
        productType: IAMProductType,
        currency: IAMCurrency
    ): MutableList<IAMProduct> {
        val query =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} AND $IS_VALIDATED = 1 AND $PRODUCT_TYPE = ${productType.id()} AND $CURRENCY = ${currency.id()} AND $MINIMUM_SDK_VERSION <= 1 ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val validatedProducts = mutableListOf<IAMProduct>()
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        val cursor = db.rawQuery(query, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            validatedProducts.add(buildProduct(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return validatedProducts
    }

    /**
     * Adds a reward type filter on top of type and currency. Every matching row is returned, in
     * sorting order and then quantity order, not just one.
     */
    fun getValidatedRewardProductByProductTypeAndCurrency(
        productType: IAMProductType,
        currency: IAMCurrency,
        rewardType: IAMRewardType
    ): MutableList<IAMProduct> {
        val query =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $PRODUCT_STATUS = ${IAMProductStatus.ACTIVE.id()} AND $IS_VALIDATED = 1 AND $PRODUCT_TYPE = ${productType.id()} AND $CURRENCY = ${currency.id()} AND $REWARD_TYPE = ${rewardType.id()} AND $MINIMUM_SDK_VERSION <= 1 ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"
        val validatedProducts = mutableListOf<IAMProduct>()
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        val cursor = db.rawQuery(query, null)
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            validatedProducts.add(buildProduct(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return validatedProducts
    }

    /**
     * All rows are written in one transaction, so either the whole list is committed or, if
     * anything in the loop throws, none of it is. An empty list commits without writing anything.
     */
    fun insertAll(productList: List<IAMProduct>) {
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        db.beginTransaction()
        try {
            for (product in productList) {
                // product_auto_id is never put here, so AUTOINCREMENT assigns it.
                val productContentValues = ContentValues()
                productContentValues.put(PRODUCT_ID, product.productId)
                productContentValues.put(TITLE, product.title)
                productContentValues.put(DESCRIPTION, product.description)
                productContentValues.put(IMAGE_KEY, product.imageKey)
                productContentValues.put(IMAGE_URL, product.imageUrl)
                productContentValues.put(IMAGE_DRAWABLE, product.imageDrawable)
                productContentValues.put(QUANTITY, product.quantity)
                productContentValues.put(EXTRA_QUANTITY, product.extraQuantity)
                productContentValues.put(FORMATTED_PRICE, product.formattedPrice)
                productContentValues.put(PRICE, product.price)
                // Enums are stored by id(), the same ids that the read queries compare against and
                // that buildProduct maps back.
                productContentValues.put(CURRENCY, product.currency.id())
                productContentValues.put(LAST_MODIFICATION_TIME, product.lastModificationTime)
                productContentValues.put(PRODUCT_TYPE, product.productType.id())
                productContentValues.put(REWARD_TYPE, product.rewardType.id())
                productContentValues.put(PRODUCT_STATUS, product.status.id())
                productContentValues.put(SORTING_ORDER, product.sortingOrder)
                productContentValues.put(IS_VALIDATED, if (product.isValidated) 1 else 0)
                productContentValues.put(IS_ONE_TIME_PRODUCT, if (product.isOneTimeProduct) 1 else 0)
                productContentValues.put(MINIMUM_SDK_VERSION, product.minimumSdkVersion)
                // CONFLICT_REPLACE matches the table's own REPLACE rule: a product already stored
                // under the same product_id is overwritten by this one.
                db.insertWithOnConflict(
                    TABLE_IAM_PRODUCT,
                    null,
                    productContentValues,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            // Reached only if the loop finishes without throwing; without it, endTransaction rolls
            // back every insert made in this call.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            // Always ends the transaction, whether it commits or rolls back, so the database is
            // not left inside an open transaction.
            db.endTransaction()
        }
    }

    /**
     * Returns the newest last_modification_time in the table. For stored values 100, 250 and 175
     * it returns 250; an empty table or a read error gives 0.
     */
    fun lastModificationTime(): Long {
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        // LIMIT 0,1 skips no rows and takes one, so only the top row of the descending sort is
        // read.
        val query = "SELECT $LAST_MODIFICATION_TIME FROM $TABLE_IAM_PRODUCT ORDER BY $LAST_MODIFICATION_TIME DESC LIMIT 0,1"
        val cursor = db.rawQuery(query, null)
        var lastModificationTime: Long = 0
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        lastModificationTime =
                            cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION_TIME))
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return lastModificationTime
    }

    /**
     * This overload filters only by id and minimum version, so inactive or unvalidated rows are
     * included, ordered by sorting order and then quantity.
     */
    fun getAllProducts(productIds: List<String>): List<IAMProduct> {
        // One bound placeholder per id.
        val placeholders = productIds.joinToString(",") { "?" }
        val query =
            "SELECT * FROM $TABLE_IAM_PRODUCT WHERE $MINIMUM_SDK_VERSION <= 1 " +
                    " AND $PRODUCT_ID IN ($placeholders)" +
                    " ORDER BY $SORTING_ORDER ASC, $QUANTITY ASC"

        val validatedProducts = mutableListOf<IAMProduct>()
        val db: SQLiteDatabase = IAMSDKDatabase.getInstance().writableDatabase!!
        val cursor = db.rawQuery(query, productIds.toTypedArray())
        try {
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            validatedProducts.add(buildProduct(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMProductDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return validatedProducts
    }
}
