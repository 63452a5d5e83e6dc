/*
 * Static read and write helpers over one private SharedPreferences file named SDK_DATA. Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background. Missing
 * keys read as null, 0 or false. Only the boolean helpers catch exceptions: each one is logged, a
 * failed read returns false and a failed write is dropped.
 */
package com.selrivio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefDao {
    private static final String PREFS_NAME = "SDK_DATA";

    public static void saveStringVal(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPref.edit();
        e.putString(key, value);
        e.apply();
    }

    /**
     * Reading a key stored under another type throws ClassCastException, which the string and long
     * getters pass on to the caller.
     */
    public static String getStringVal(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    /**
     * A null value throws NullPointerException when it is unboxed for putLong.
     */
    public static void saveLongVal(Context context, String key, Long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPref.edit();
        e.putLong(key, value);
        e.apply();
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPref.getLong(key, 0l);
    }

    public static void saveBooleanValue(Context context, String key, boolean value){
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sharedPref.edit();
            e.putBoolean(key, value);
            e.apply();
        } catch(Exception ex){
            SDKLoggingHelper.logException(PrefDao.class.getSimpleName(), ex);
        }
    }

    public static boolean getBooleanValue(Context context, String key){
        boolean value = false;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            value = sharedPref.getBoolean(key, false);
        } catch(Exception ex){
            SDKLoggingHelper.logException(PrefDao.class.getSimpleName(), ex);
        }
        return value;
    }

}
