/*
 * Routes a notification or link path to one of three targets, each building a TaskStackBuilder
 * that opens DashboardActivity with extras. parseDeeplink picks the constant whose description
 * equals the path and asks it for the stack. parseOptions turns a URI's query string into the
 * Bundle that those builders copy into the dashboard intent. The companion's id map turns stored
 * ids back into constants.
 */
package com.selrivio.dominoes.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import com.selrivio.dominoes.view.activity.DashboardActivity
import com.selrivio.sdk.utils.SDKUiUtils

enum class Deeplink(private val id: Int, private val description: String) {

    INVITATION_INBOX(1, "onlineinvite") {
        override fun intent(
            context: Context,
            bundle: Bundle,
            notificationId: Int
        ): TaskStackBuilder {
            val taskBuilder = TaskStackBuilder.create(context)
            val intentDashboard = Intent(context, DashboardActivity::class.java)
            // Query extras are copied before the fixed keys below, so a query parameter named
            // deeplink or notification_id is overwritten by the code's own value.
            if (bundle.isEmpty.not()) {
                intentDashboard.putExtras(bundle)
            }
            intentDashboard.putExtra("deeplink", INVITATION_INBOX.id)
            intentDashboard.putExtra("notification_id", notificationId)

            taskBuilder.addNextIntent(intentDashboard)
            return taskBuilder
        }
    },

    DASHBOARD(2, "dashboard") {
        override fun intent(
            context: Context,
            bundle: Bundle,
            notificationId: Int
        ): TaskStackBuilder {
            val taskBuilder = TaskStackBuilder.create(context)
            val intentDashboard = Intent(context, DashboardActivity::class.java).apply {
                // Assigning flags replaces any set so far, so FLAG_ACTIVITY_NEW_TASK is added
                // afterwards; unlike the other targets, no deeplink extra is set here.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (bundle.isEmpty.not()) {
                intentDashboard.putExtras(bundle)
            }
            intentDashboard.putExtra("notification_id", notificationId)

            taskBuilder.addNextIntent(intentDashboard)
            return taskBuilder
        }
    },

    SHARED_ROOM(3, "join") {
        override fun intent(
            context: Context,
            bundle: Bundle,
            notificationId: Int
        ): TaskStackBuilder {
            val taskBuilder = TaskStackBuilder.create(context)
            val intentDashboard = Intent(context, DashboardActivity::class.java)
            if (bundle.isEmpty.not()) {
                intentDashboard.putExtras(bundle)
            }
            intentDashboard.putExtra("deeplink", 2)
            intentDashboard.putExtra("notification_id", notificationId)

            taskBuilder.addNextIntent(intentDashboard)
            return taskBuilder
        }
    };

    fun id() = id

    fun description() = description

    abstract fun intent(context: Context, bundle: Bundle, notificationId: Int): TaskStackBuilder

    companion object {
        private val deeplinks = HashMap<Int, Deeplink>()

        init {
            values().forEach {
                deeplinks[it.id] = it
            }
        }

        /**
         * Unknown ids throw through the not-null assertion rather than returning null.
         */
        fun valueOf(id: Int) = deeplinks[id]!!

        // Parameters without a value are kept with a null value
        private fun getQueryParameters(uri: Uri): Map<String?, String?> {
            // Splits the still-encoded query on & and =, and decodes each name and value only
            // after splitting, so encoded separators inside them survive. For a=1&a=2&b the map
            // holds a to 1 and b to null, because only the first occurrence of a name is kept; for
            // c=1=2 only the part before the second = is kept, giving c to 1.
            val params: MutableMap<String?, String?> = HashMap()
            val query = uri.encodedQuery
            if (SDKUiUtils.isEmpty(query).not()) {
                val pairs = query!!.split("&").toTypedArray()
                for (pair in pairs) {
                    val parts = pair.split("=").toTypedArray()
                    val name: String? = if (parts.isNotEmpty()) {
                        Uri.decode(parts[0])
                    } else {
                        null
                    }

                    val value: String? = if (parts.size >= 2) {
                        Uri.decode(parts[1])
                    } else {
                        null
                    }

                    if (SDKUiUtils.isNotEmpty(name) && params.containsKey(name).not()) {
                        params[name] = value
                    }
                }
            }
            return params
        }

        fun parseDeeplink(
            context: Context,
            path: String,
            bundle: Bundle,
            notificationId: Int
        ): TaskStackBuilder? {
            // Matching is exact and case-sensitive, checked against each description in
            // declaration order; a path with no match returns null.
            for (deeplink in Deeplink.values()) {
                if (path == deeplink.description) {
                    return deeplink.intent(context, bundle, notificationId)
                }
            }
            return null
        }

        fun parseOptions(uri: Uri?): Bundle {
            val bundle = Bundle()
            // A null URI yields an empty Bundle, and keys without a value are stored as null
            // strings.
            val params = if (uri != null) getQueryParameters(uri) else null
            if (params == null) return bundle

            params.keys.forEach {
                bundle.putString(it, params[it])
            }

            return bundle
        }
    }
}
