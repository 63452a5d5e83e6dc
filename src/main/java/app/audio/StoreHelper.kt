package app.audio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.selrivio.dominoes.SelriVioApplication

internal object StoreHelper {

    /*
     * Returns the MCC (Mobile Country Code) taken from the current network operator,
     * or "310" when no network operator is available.
     */
    val mobileCountryCode: String
        get() {
            // A null manager or an empty operator, as with no SIM, keeps the "310" default.
            val manager = SelriVioApplication.instance
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            var tmcc = "310"
            // networkOperator is the MCC followed by the MNC, so "310260" yields "310".
            var mcc = manager?.networkOperator

            if (!TextUtils.isEmpty(mcc)) {
                // A non-empty operator string is taken to hold at least three characters.
                tmcc = mcc!!.substring(0, 3)
            }
            return tmcc
        }

    // Checks if it can launch the package. A package that can be launched is a package that is installed.
    // You can use this method to check if the package installed.
    fun isPackageInstalled(context: Context, packageName: String): Boolean {

        val packageManager = context.packageManager
        // Returns null for a package with no launcher activity, so such an installed package
        // reports false.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        return if (intent == null) {
            false
        } else {
            true
        }
    }

    fun openPlayStore(context: Context, packName: String?) {
        try {
            val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com" +
                    "/store/apps/details?id=" + packName + "&referrer" +
                    "=utm_source" + "%3Ddominoes" + "%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"))
            // Pinning the package targets the Play Store app. If it is not installed,
            // startActivity throws and the fallback below runs.
            playStoreIntent.`package` = "com.android.vending"
            context.startActivity(playStoreIntent)
        } catch (e1: Exception) {
            ErrorLogger.logError(this::class.java.simpleName, e1)

            try {
                // Same URL with no package set, so any app that handles the link, such as a
                // browser, can open it.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                        ".com/store/apps/details?id=" + packName + "&referrer" +
                        "=utm_source" + "%3Ddominoes" + "%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames")))
            } catch (e: Exception) {
                ErrorLogger.logError(this.javaClass.simpleName, e)
            }

        }
    }
}
