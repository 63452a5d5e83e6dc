/*
 * Downloads images over HTTP, caches them as files in app-private storage and returns them, by
 * default cropped to a circle with a coloured ring. downloadBitmap tries loadCachedBitmap first,
 * otherwise fetches and decodes the URL, stores it through saveBitmapToCache and reads it back
 * from the cache. All three cache methods name the file "images_" plus the URL with its slashes
 * removed, and they must keep deriving that name the same way. Failures are logged through
 * ErrorLogger and become null or false results rather than exceptions.
 */
package app.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.selrivio.dominoes.SelriVioApplication
import com.selrivio.sdk.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

object ImageLoader {
    /**
     * Four bits per channel halves memory against ARGB_8888 but lowers the colour depth of every
     * circular bitmap.
     */
    private val BITMAP_CONFIG = Bitmap.Config.ARGB_4444

    /**
     * Each download builds a new client with 60-second connect, read and write timeouts.
     */
    private fun createHttpClient(): OkHttpClient {
        val client = OkHttpClient()
        client.setConnectTimeout(60000, TimeUnit.MILLISECONDS)
        client.setReadTimeout(60000, TimeUnit.MILLISECONDS)
        client.setWriteTimeout(60000, TimeUnit.MILLISECONDS)
        return client
    }

    /**
     * Pads the image by the border on every side, clips it to a circle and outlines it. With a 4
     * px border, a 100x80 image gives a 108x88 bitmap and a circle of radius min(40, 50) = 40
     * centred at (54, 44), so the wider image loses its side edges.
     */
    private fun toCircularBitmap(bitmap: Bitmap): Bitmap {
        val borderwidth: Float = (SelriVioApplication.instance.applicationContext
                .resources.getDimension(R.dimen.padding_1))
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height
        val imageRadius = Math.min(imageHeight / 2, imageWidth / 2)
        val convertedBitmap = Bitmap.createBitmap((imageWidth + 2 * borderwidth).toInt(), (imageHeight + 2 * borderwidth).toInt(), BITMAP_CONFIG)
        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(convertedBitmap)
        canvas.drawARGB(0, 0, 0, 0)
        paint.style=Paint.Style.FILL
        canvas.drawCircle(imageWidth / 2.toFloat() + borderwidth, imageHeight / 2.toFloat() + borderwidth, imageRadius.toFloat(), paint)
        // SRC_IN keeps image pixels only where the filled circle was drawn, which produces the
        // crop; the mode is cleared afterwards so the ring draws normally.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, borderwidth, borderwidth, paint)
        paint.xfermode = null
        paint.color = SelriVioApplication.instance.applicationContext.resources
                .getColor(com.selrivio.dominoes.R.color.red_dark)
        paint.style=Paint.Style.STROKE
        paint.strokeWidth = SelriVioApplication.instance.applicationContext.
                resources.getDimension(R.dimen.padding_05)
        // The ring uses the same radius as the crop, so the stroke straddles the image's edge.
        canvas.drawCircle(imageWidth / 2.toFloat() + borderwidth, imageHeight / 2.toFloat() + borderwidth, imageRadius.toFloat(), paint)

        return convertedBitmap
    }

    /**
     * Writes under the derived cache name and replaces any earlier file; a null url or null bitmap
     * writes nothing.
     */
    private fun saveBitmapToCache(bitmap: Bitmap?, url: String?) {
        if (url == null) {
            return
        }
        val context = SelriVioApplication.instance.applicationContext
        val urlBitmap = "images_" + if (url.contains("/")) url.replace("/", "") else url
        val foStream: FileOutputStream
        try {
            if (context.filesDir != null) {
                if (bitmap != null) {
                    foStream = context.openFileOutput(urlBitmap, Context.MODE_PRIVATE)
                    // Everything after the last dot counts as the extension. Only an exact "png"
                    // in any case is saved as PNG; everything else is saved as JPEG at quality 70.
                    val extension = urlBitmap.substring(urlBitmap.lastIndexOf(".") + 1)
                    if (extension.equals("png", ignoreCase = true)) {
                        // PNG is lossless, so the quality value 70 has no effect here.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, foStream)
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, foStream)
                    }
                    foStream.close()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError(this.javaClass.simpleName, e)
        }
    }

    /**
     * Returns the cached image, circular unless isToMakeCircular is false, or null for a null url,
     * a missing file or a failed decode; a missing file is still logged.
     */
    fun loadCachedBitmap(url: String?, isToMakeCircular: Boolean = true): Bitmap? {
        if (url == null) {
            return null
        }
        val urlWithoutSlash = url.replace("/", "")
        val context = SelriVioApplication.instance.applicationContext
        val urlBitmap = "images_" + urlWithoutSlash
        var bitmap: Bitmap? = null
        try {
            val options = BitmapFactory.Options()
            options.inDither = false
            options.inPurgeable = true
            options.inInputShareable = true
            options.inMutable = true
            var inputFile: FileInputStream? = null
            try {
                inputFile = context.openFileInput(urlBitmap)
            } catch (e: FileNotFoundException) {
                ErrorLogger.logError(this@ImageLoader.javaClass.simpleName, e)
                return null
            }

            if (inputFile != null) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(inputFile.fd, null, options)
                    // Returning here still runs the finally block, which closes the file.
                    return if (bitmap != null && isToMakeCircular) toCircularBitmap(bitmap) else bitmap
                } catch (e: IOException) {
                    ErrorLogger.logError(this@ImageLoader.javaClass.simpleName, e)
                } finally {
                    try {
                        inputFile.close()
                    } catch (e: IOException) {
                        ErrorLogger.logError(this@ImageLoader.javaClass.simpleName, e)
                    }

                }
            }
        } catch (ome: OutOfMemoryError) {
            // OutOfMemoryError is not an Exception, so it is wrapped for logError; any bitmap
            // decoded before the error is returned below without the crop.
            ErrorLogger.logError(this.javaClass.simpleName,Exception (ome))
        }
        return bitmap
    }

    /**
     * execute() blocks the calling thread, so this must not run on Android's main thread. Every
     * non-null result comes from loadCachedBitmap and is therefore circular; a download that could
     * not be cached yields null.
     */
    fun downloadBitmap(url: String): Bitmap? {
        var bitmap: Bitmap?
        var response: Response? = null
        try {
            loadCachedBitmap(url)?.let { return it }

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = createHttpClient()

            response = client.newCall(request).execute()
            // A null response counts as 404, and only status 200 is decoded and cached.
            val serverResponse = response?.code() ?: 404
            if (serverResponse == 200) {
                val options = BitmapFactory.Options()
                options.inDither = false
                options.inPurgeable = true
                options.inInputShareable = true
                options.inMutable = true
                val inputStream = response!!.body().byteStream()
                bitmap = BitmapFactory.decodeStream(inputStream, null, options)

                // The bitmap is not returned directly: it is stored and read back below, so the
                // result is cropped the same way as a cache hit.
                saveBitmapToCache(bitmap, url)
            }
        } catch (ose: Exception) {
            ErrorLogger.logError(this.javaClass.simpleName, ose)
        } finally {
            try {
                response?.let { it.body().close() }
            } catch (ose: Exception) {
                ErrorLogger.logError(this.javaClass.simpleName, ose)
            }

        }
        bitmap = loadCachedBitmap(url)
        return bitmap
    }

    /**
     * True only for an active network in the CONNECTED state; if the lookup throws, the error is
     * logged and true is returned.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            return (activeNetworkInfo != null
                    && activeNetworkInfo.state == NetworkInfo.State.CONNECTED)
        } catch (e: Exception) {
            ErrorLogger.logError(this@ImageLoader.javaClass.simpleName, e)
            return true
        }
    }

    /**
     * Only checks that the file exists in filesDir, where openFileOutput writes; nothing is
     * decoded, and a null url or any exception gives false.
     */
    fun isBitmapCached(url: String?): Boolean {
        if (url == null) {
            return false
        }
        try {
            val context = SelriVioApplication.instance.applicationContext
            val filesDir = context.filesDir.path

            val urlBitmap = "images_" + if (url.contains("/")) url.replace("/", "") else url
            val file = File(filesDir, urlBitmap)
            return file.exists()


        } catch (e: Exception) {
            ErrorLogger.logError(this.javaClass.simpleName, e);
        }

        return false
    }
}
