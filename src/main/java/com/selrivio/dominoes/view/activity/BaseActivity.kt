/*
 * Base activity for the game's screens: it locks portrait, hides the navigation bar, forwards ad
 * lifecycle calls and logs notification or deeplink launches. Unless the screen is
 * OnlineGamePlayActivity, onCreate takes the SDK's invitation receiver. onResume then registers
 * the invitation callback and onPause unregisters it, so invitations arrive only while the screen
 * is in the foreground. Each invitation is shown as an indefinite Snackbar with a custom layout.
 * Its accept button opens DashboardActivity, and its dismiss button rejects the invitation through
 * the SDK.
 */
package com.selrivio.dominoes.view.activity

import ads.AdManager
import analytics.AnalyticsTracker
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.audio.FontHelper
import app.audio.SoundManager
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.SoundType
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationCallback
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationReceiver
import com.selrivio.sdk.entity.PushNotification
import com.google.android.material.snackbar.Snackbar

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts true so the first focus gain always hides the system bars, whatever systemUiPending
     * holds.
     */
    private var firstFocus = true
    /**
     * Cleared by every hideSystemUI call and read only by onWindowFocusChanged.
     */
    private var systemUiPending = false
    /**
     * Set once in onCreate. It decides whether accepting an invitation finishes this screen or
     * only dismisses the Snackbar.
     */
    private var isGameScreen = false
    /**
     * Stays null for OnlineGamePlayActivity, so the register and unregister calls there do
     * nothing.
     */
    private var invitationReceiver: InvitationReceiver? = null
    private var snackbar: Snackbar? = null
    lateinit var adManager: AdManager

    private val invitationCallback = InvitationCallback { notification ->
        showInvitationSnackbar(notification)
    }

    /**
     * Builds the Snackbar with empty text and hides the default message view. It then inserts the
     * inflated invitation layout, so only the custom buttons and message show.
     */
    private fun showInvitationSnackbar(notification: PushNotification) {
        val mainView = findViewById<View>(android.R.id.content)
        snackbar = Snackbar.make(mainView, "", Snackbar.LENGTH_INDEFINITE)
        // Safe to cast right after Snackbar.make assigned the field; it replaces any earlier
        // Snackbar reference.
        val snackbarLayout = snackbar?.view as Snackbar.SnackbarLayout
        val snackBarView = snackbarLayout.findViewById<TextView>(R.id.snackbar_text)
        snackBarView.visibility = View.INVISIBLE

        //inflate invitation view
        val inflater: LayoutInflater = layoutInflater
        val customView: View = inflater.inflate(R.layout.invitation_view, null)
        FontHelper.applyBoldTextView(customView.findViewById<TextView>(R.id.tvInvitationMessage), this)
        FontHelper.applyBoldTextView(customView.findViewById<TextView>(R.id.tvInvitationPlayCTA), this)
        FontHelper.applyBoldTextView(customView.findViewById<TextView>(R.id.tvInvitationDismissCTA), this)

        // Accepting sends deeplink extra 1 to DashboardActivity and then logs the acceptance.
        customView.findViewById<TextView>(R.id.tvInvitationPlayCTA).setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.putExtra("deeplink", 1)
            startActivity(intent)
            // Single-player and mode-selection screens are closed outright; other screens stay
            // open, so only the Snackbar goes away.
            if (isGameScreen) {
                finish()
            } else {
                snackbar?.dismiss()
            }
            AnalyticsTracker.logEventWithCategory(
                "OnlineGameInvitationAccepted", "OnlineGameInvitationAccepted",
                "OnlineGameInvitationAccepted", "OnlineGameInvitationAccepted"
            )
        }

        customView.findViewById<TextView>(R.id.tvInvitationDismissCTA).setOnClickListener {
            // Rejects through the SDK only when extras holds "opponent_uid", whose value is cast
            // to String. Otherwise the Snackbar just closes.
            if (notification.extras != null && notification.extras.containsKey("opponent_uid")) {
                SelriVioSDK.getInstance().multiplayerClient(this).rejectInvitation(notification.extras["opponent_uid"] as String)
            }
            snackbar?.dismiss()
            AnalyticsTracker.logEventWithCategory(
                "OnlineGameInvitationRejected", "OnlineGameInvitationRejected",
                "OnlineGameInvitationRejected", "OnlineGameInvitationRejected"
            )
        }

        customView.findViewById<TextView>(R.id.tvInvitationMessage).text = notification.body
        // Set padding to "0"
        snackbarLayout.setPadding(0, 0, 0, 0)

        // Add the custom view to the Snackbar's layout
        snackbarLayout.addView(customView, 0)

        snackbar?.show()
        SoundManager.playSound(SoundType.CHAT)
    }

    fun hideSystemUI() {
        // Set the sticky immersive flag.
        window.decorView.run {
            // Sticky immersive means a swipe shows the navigation bar only briefly before it hides
            // again.
            systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) // change it to sticky immersive
        }
        systemUiPending = false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the screen is created in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        adManager = AdManager.getInstance()
        SelriVioSDK.getInstance().clearNotifications()
        hideSystemUI()
        isGameScreen = this is SinglePlayerGamePlayActivity
                || this is GameModeSelectionActivity

        if (this !is OnlineGamePlayActivity) {
            invitationReceiver = SelriVioSDK.getInstance().invitationReceiver()
            invitationReceiver?.resetListener()
        }
        // A launch with "notification_id" 7 logs NotificationClicked_7. A missing or -1 value
        // inside that extra is logged as deeplinkClicked.
        if (intent.hasExtra("notification_id")) {
            val notificationId = intent.getIntExtra("notification_id", -1)
            if (notificationId != -1) {
                AnalyticsTracker.logSelectContent("NotificationClicked_$notificationId","NotificationClicked_$notificationId","NotificationClicked_$notificationId",)
                AnalyticsTracker.logEventWithCategory(
                    "NotificationClicked", "NotificationClicked",
                    "NotificationClicked_$notificationId",
                    "NotificationClicked_$notificationId"
                )
            } else {
                AnalyticsTracker.logSelectContent("deeplinkClicked","deeplinkClicked","deeplinkClicked",)
                AnalyticsTracker.logEventWithCategory(
                    "deeplinkClicked", "deeplinkClicked",
                    "deeplinkClicked",
                    "deeplinkClicked"
                )
            }
        }
    }

    override fun onDestroy() {
        adManager.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adManager.pause()
        super.onPause()
        // Unregistered after ads pause, so no Snackbar is built while the screen is not resumed.
        invitationReceiver?.unregisterInvitationCallback(invitationCallback)
    }

    override fun onResume() {
        super.onResume()
        adManager.resume()
        invitationReceiver?.registerInvitationCallback(invitationCallback)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Hide the system bars again when the window gains focus.
        if (hasFocus && (firstFocus || !systemUiPending)) {
            if (firstFocus) {
                firstFocus = false
                hideSystemUI()
            } else {
                hideSystemUI()
            }
        }
    }
}
