/*
 * Wraps app-level settings in one preferences file so that no storage failure reaches a caller.
 * Reads return the caller's default or a fixed fallback, writes are applied asynchronously, and
 * clear wipes the whole file. Every key shares that one file, so a key written with one type and
 * read with another makes the typed getter throw ClassCastException. That exception is logged and
 * turned into the fallback value like any other failure.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import com.selrivio.dominoes.SelriVioApplication
import app.audio.ErrorLogger

/**
 * Every accessor uses the single private "pref_table" file. Each one logs and swallows any
 * exception and returns a fallback instead of throwing.
 */
object PrefDao {

    fun clear() {
        try {
            // clear takes no Context and goes through the application instance instead, so it can
            // run where no Context is at hand.
            SelriVioApplication.instance.let {context ->
                val editor = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).edit()
                // Removes every key in the file, not just the ones written by this object.
                editor.clear().apply()
            }
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
        }
    }


    fun getBoolean(context: Context, key: String): Boolean {
        return try {
            // A missing key reads as false.
            context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).getBoolean(key, false)
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
            false
        }
    }

    /**
     * Unlike getBoolean, both a missing key and a failed read give myDefault.
     */
    fun getBooleanOrDefault(context: Context, key: String, myDefault: Boolean): Boolean {
        return try {
            context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).getBoolean(key, myDefault)
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
            myDefault
        }
    }


    fun getInt(context: Context, key: String, default: Int): Int {
        return try {
            // A caller passing 5 sees 5 for an unset key, but sees 0 if the read throws.
            context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).getInt(key, default)
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
            // On an exception this returns 0, not the caller's default.
            0
        }
    }


    /**
     * A missing key reads as 0.
     */
    fun getLong(context: Context, key: String): Long {
        return try {
            context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).getLong(key, 0L)
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
            0L
        }
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        try {
            val editor: SharedPreferences.Editor =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).edit()
            editor.putBoolean(key, value)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a failed disk write is not caught here.
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
        }
    }

    fun putInt(context: Context, key: String, value: Int) {
        try {
            val editor: SharedPreferences.Editor =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).edit()
            // Same pattern as putBoolean: the getters see the new value at once, before it reaches
            // disk.
            editor.putInt(key, value)
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
        }
    }

    fun putLong(context: Context, key: String, value: Long) {
        try {
            val editor: SharedPreferences.Editor =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE).edit()
            editor.putLong(key, value)
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logError(PrefDao::class.java.simpleName, e)
        }
    }

}
