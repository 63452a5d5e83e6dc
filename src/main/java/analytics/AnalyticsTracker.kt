/*
 * Sends analytics events and one user property to Firebase Analytics through a single
 * FirebaseAnalytics instance that the object creates on first use from the application context,
 * and passes boolean flags straight through to PrefDao. Each logging method creates the instance
 * if needed, builds or forwards a Bundle, and sends it. Any exception is handed to ErrorLogger
 * instead of being thrown, so callers never see analytics failures. The four event methods are
 * synchronized on the object so that creation and logging do not interleave across threads;
 * setEmailId carries no such lock.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.audio.ErrorLogger
import app.storage.PrefDao
import com.selrivio.dominoes.SelriVioApplication
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsTracker {

    /**
     * Null until the first logging call creates it; after that the same instance is reused by
     * every method.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null


    /**
     * Result comes entirely from PrefDao.getBoolean, including whatever value it returns for a key
     * never written.
     */
    fun readFlag(context: Context, key: String): Boolean {
        return PrefDao.getBoolean(context, key)
    }

    @Synchronized
    fun logEvent(eventLabel: String, bundle: Bundle) {
        // The caller's bundle is sent unchanged under the caller's event name.
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            firebaseAnalytics!!.logEvent(eventLabel, bundle)
        } catch (e: Exception) {
            ErrorLogger.logError(AnalyticsTracker::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun logEventWithCategory(event: String, eventCategory: String,
                             eventAction: String, eventLable: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            val bundle = Bundle()
            // Custom keys "Category", "Action" and "Label" are shared with logSelectContent, so
            // both methods produce bundles of the same shape.
            bundle.putString("Category", eventCategory)
            bundle.putString("Action", eventAction)
            bundle.putString("Label", eventLable)
            firebaseAnalytics!!.logEvent(event, bundle)
        } catch (e: Exception) {
            ErrorLogger.logError(AnalyticsTracker::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun logSelectContent(eventCategory: String, eventAction: String, eventLable: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            val bundle = Bundle()
            bundle.putString("Category", eventCategory)
            bundle.putString("Action", eventAction)
            bundle.putString("Label", eventLable)
            // Unlike logEventWithCategory, the event name is fixed to the standard SELECT_CONTENT
            // event, and only the three parameters vary.
            firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        } catch (e: Exception) {
            ErrorLogger.logError(AnalyticsTracker::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun logSelectItem(eventLable: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            val bundle = Bundle()
            // The same label is stored twice, under the standard ITEM_NAME parameter and under the
            // custom "EVENT_LABEL" key.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLable)
            bundle.putString("EVENT_LABEL", eventLable)
            firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        } catch (e: Exception) {
            ErrorLogger.logError(AnalyticsTracker::class.java.simpleName, e)
        }
    }

    fun writeFlag(context: Context, key: String, flag: Boolean) {
        PrefDao.putBoolean(context, key, flag)
    }

    fun setEmailId(emailId: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            // Sets the user property "email_id" rather than logging an event, so it attaches to
            // the user's later events.
            firebaseAnalytics!!.setUserProperty("email_id", emailId)
        } catch (e: Exception) {
            ErrorLogger.logError(AnalyticsTracker::class.java.simpleName, e)
        }
    }
}
