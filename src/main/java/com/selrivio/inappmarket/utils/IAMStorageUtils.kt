/*
 * Writes and checks cached images under one flat name in filesDir, so each dir and fileName pair
 * maps to a single file. SelriVioIAMSDK must be started first, or file() throws on the !!.
 */
package com.selrivio.inappmarket.utils

import android.graphics.Bitmap
import com.selrivio.inappmarket.SelriVioIAMSDK
import java.io.File
import java.io.FileOutputStream

/**
 * Product images cached in the app's files dir as "<dir>_<fileName>".
 */
object IAMStorageUtils {
    private fun file(fileName: String, dir: String): File =
        File(SelriVioIAMSDK.getInstance()!!.appContext.filesDir, "${dir}_${fileName}")

    fun isFileExist(fileName: String, dir: String): Boolean = file(fileName, dir).exists()

    /**
     * A null bitmap (an image that could not be decoded) saves nothing.
     */
    fun saveToInternalStorage(bitmap: Bitmap?, fileName: String, dir: String) {
        bitmap ?: return
        // Replaces any existing file with that name; use closes the stream even if compress
        // throws, and PNG is lossless, so the 100 quality has no effect.
        FileOutputStream(file(fileName, dir)).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
