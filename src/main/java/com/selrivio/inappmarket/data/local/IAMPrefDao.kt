/*
 * Reads and writes typed values in a preferences file separate from PrefDao's, so PrefDao.clear
 * leaves them in place.
 */
package com.selrivio.inappmarket.data.local

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences: install flags and claim dates. Unset values read as false and 0.
 */
object IAMPrefDao {
    private const val PREF_FILE_NAME = "iam_sdk_prefs"

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * There is no try/catch here. A key stored with another type throws ClassCastException to the
     * caller, unlike in PrefDao.
     */
    fun getBooleanValue(context: Context, key: String): Boolean =
        preferences(context).getBoolean(key, false)

    fun saveBooleanValue(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun getLongValue(context: Context, key: String): Long =
        preferences(context).getLong(key, 0L)

    fun saveLongVal(context: Context, key: String, value: Long) {
        preferences(context).edit().putLong(key, value).apply()
    }
}
