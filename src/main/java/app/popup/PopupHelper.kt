/*
 * Decides when to show, and then builds and shows, the game's popups: the rate prompt (either the
 * Play in-app review flow or a custom rate/feedback card), a rotating "more games" card, and an
 * app-update card. A dismiss routine closes them. Rate flow: prefetchReviewInfo requests review
 * info ahead of time, then maybeShowRatePopup either launches that review or shows the custom
 * card. The card's buttons write flags through PrefDao, log analytics and hand control back
 * through the caller's Callback. Feedback text is written to Firebase on a pool thread. Review
 * state lives in two fields of this singleton; the popups' memory lives in PrefDao keys read by
 * the gating checks.
 */
package app.popup

import analytics.AnalyticsTracker
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.audio.DateHelper
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.audio.ImageLoader
import app.audio.StoreHelper
import app.storage.PrefDao
import com.selrivio.dominoes.R
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper
import com.selrivio.dominoes.model.AppUpdateSection
import com.selrivio.dominoes.model.Callback
import com.selrivio.dominoes.model.FeedbackData
import com.selrivio.dominoes.model.MoreGameHolder
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.entity.LeaderBoardData
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.database.FirebaseDatabase
import app.stats.GameStats
import java.util.Calendar

/**
 * Singleton, so reviewInfo and reviewRequested are shared by every caller for the life of the
 * process.
 */
object PopupHelper {
    private fun onReviewInfoLoaded(task: Task<ReviewInfo>) {
        // The request flag is cleared however the task ended. reviewInfo is only replaced when
        // task.isSuccessful holds, so an earlier value survives otherwise.
        reviewRequested = false
        if (task.isSuccessful) {
            reviewInfo = task.result
        }
    }

    /**
     * Last successful review request result. Only onReviewInfoLoaded sets it, and nothing clears
     * it, so one result can back several launches.
     */
    private var reviewInfo: ReviewInfo? = null
    /**
     * True from the start of a request in prefetchReviewInfo until its completion. It lets
     * maybeShowRatePopup take the in-app review path even before reviewInfo exists.
     */
    private var reviewRequested: Boolean = false

    private fun launchInAppReview(activity: Activity) {
        // With no loaded info, for example while a request is pending or after a failed one,
        // nothing launches; maybeShowRatePopup has already committed to returning false, so no
        // popup appears at all that time.
        val reviewInfo = reviewInfo ?: return
        val reviewManager = ReviewManagerFactory.create(activity)
        // The completion listener does not inspect the task, so the rating is recorded whether or
        // not the flow succeeded.
        reviewManager.launchReviewFlow(activity, reviewInfo)
            .addOnCompleteListener { task ->
                markRateGiven(activity, task)
            }
    }

    private fun markRateGiven(
        activity: Activity,
        task: Task<Void>
    ) {
        // Both timestamps below come from the same moment. Resetting PREF_IN_APP_RATE_GIVEN_TIME
        // restarts the day count in shouldShowRatePopup. Resetting PREF_RATE_POPUP_SHOW_TIME
        // restarts the custom popup's cut-off in maybeShowRatePopup.
        PrefDao.putBoolean(activity, "PREF_RATE_GIVEN", true)
        PrefDao.putLong(
            activity,
            "PREF_IN_APP_RATE_GIVEN_TIME",
            Calendar.getInstance().timeInMillis
        )
        PrefDao.putLong(
            activity,
            "PREF_RATE_POPUP_SHOW_TIME",
            Calendar.getInstance().timeInMillis
        )
    }

    /**
     * Opens this app's own store page, then closes via the callback. It sets PREF_RATE_GIVEN,
     * which later turns the feedback button into "already rated" and raises maybeShowRatePopup's
     * wait from 2 to 7 days. With source "default" the event is AppRateNudgeClick_default.
     */
    private fun onRateNowClicked(
        context: Context,
        callback: Callback,
        source: String,
        view: View?
    ) {
        StoreHelper.openPlayStore(context, context.packageName)
        callback.call(0)
        PrefDao.putBoolean(context, "PREF_RATE_GIVEN", true)
        AnalyticsTracker.logEventWithCategory(
            "AppRateNudgeClick_$source",
            "AppRateNudgeClick_$source",
            "AppRateNudgeClick_$source",
            "AppRateNudgeClick_$source",
        )
    }

    private fun onAlreadyRatedClicked(
        callback: Callback,
        context: Context,
        source: String,
        view: View?
    ) {
        callback.call(0)
        // Once set, every later maybeShowRatePopup call stops before any day or score check.
        PrefDao.putBoolean(context, "PREF_ALREADY_RATED", true)
        AnalyticsTracker.logEventWithCategory(
            "AppRateNudgeAlreadyRatedClick_$source",
            "AppRateNudgeAlreadyRatedClick_$source",
            "AppRateNudgeAlreadyRatedClick_$source",
            "AppRateNudgeAlreadyRatedClick_$source",
        )
    }

    /**
     * Swaps the rate panel for the feedback panel inside the same popup. The callback is not
     * called, so the popup stays open for typing. INVISIBLE keeps clRate's layout space, so the
     * card keeps its size.
     */
    private fun onFeedbackClicked(
        view: View,
        source: String,
        sender: View?
    ) {
        view.findViewById<ConstraintLayout>(R.id.clFeedback).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.clRate).visibility = View.INVISIBLE
        AnalyticsTracker.logEventWithCategory(
            "AppRateNudgeFeedbackClick_$source",
            "AppRateNudgeFeedbackClick_$source",
            "AppRateNudgeFeedbackClick_$source",
            "AppRateNudgeFeedbackClick_$source",
        )
    }

    private fun onFeedbackSubmitClicked(
        feedbackField: EditText,
        email: String?,
        emailView: EditText,
        callback: Callback,
        source: String,
        context: Context,
        view: View?
    ) {
        // Blank feedback only shows a toast: nothing is sent, no flag is set and the callback is
        // not called, so the user stays on the form.
        if (feedbackField.text != null && feedbackField.text.toString().isNotEmpty()) {
            // email is always non-null here because showRatePopup passes "" when there is no
            // address. Only an empty account email falls back to the text typed in etEmail.
            val currentEmail: String =
                if (email!!.isEmpty() && emailView.text != null) emailView.text.toString() else email
            val feedbackData =
                FeedbackData(currentEmail, feedbackField.text.toString())
            // Submission is asynchronous, so the callback and the PREF_FEEDBACK_GIVEN flag run
            // before the database write happens.
            submitFeedback(feedbackData)
            callback.call(0)
            AnalyticsTracker.logEventWithCategory(
                "AppRateNudgeFeedbackSubmitClick_$source",
                "AppRateNudgeFeedbackSubmitClick_$source",
                "AppRateNudgeFeedbackSubmitClick_$source",
                "AppRateNudgeFeedbackSubmitClick_$source",
            )
            // This flag lengthens the custom popup's re-show wait in maybeShowRatePopup from 2 to
            // 7 days.
            PrefDao.putBoolean(context, "PREF_FEEDBACK_GIVEN", true)
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.input_your_feedback),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun onRateCloseClicked(
        callback: Callback,
        source: String,
        view: View?
    ) {
        callback.call(0)
        AnalyticsTracker.logEventWithCategory(
            "AppRateNudgeCloseClick_$source",
            "AppRateNudgeCloseClick_$source",
            "AppRateNudgeCloseClick_$source",
            "AppRateNudgeCloseClick_$source",
        )
    }

    private fun onAskMeLaterClicked(
        callback: Callback,
        source: String,
        view: View?
    ) {
        callback.call(0)
        AnalyticsTracker.logEventWithCategory(
            "AppRateNudgeAskMeLaterClick_$source",
            "AppRateNudgeAskMeLaterClick_$source",
            "AppRateNudgeAskMeLaterClick_$source",
            "AppRateNudgeAskMeLaterClick_$source",
        )
    }

    private fun animateCardIn(cardView: CardView) {
        // Starts one card height below its final spot and slides up to 0 in 300 ms. If the card
        // had not been laid out, height would be 0 and no slide would show, hence the view.post in
        // showRatePopup.
        cardView.translationY = cardView.height.toFloat()
        cardView.visibility = View.VISIBLE
        val anim = ObjectAnimator.ofFloat(
            cardView,
            "translationY",
            cardView.height.toFloat(),
            0f
        )
        anim.duration = 300
        anim.start()
    }

    /**
     * Returns at once; the Firebase write runs on the shared pool from CustomThreadPoolExecutor.
     */
    private fun submitFeedback(feedbackData: FeedbackData) {
        val executor =
            CustomThreadPoolExecutor.threadPoolExecutor
        executor.execute(Runnable {
            saveFeedbackToDatabase(
                feedbackData
            )
        })
    }

    private fun saveFeedbackToDatabase(feedbackData: FeedbackData) {
        try {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val databasereference =
                firebaseDatabase.getReference("feedback_data")
            // push() creates a new unique child key under feedback_data, so separate submissions
            // never overwrite one another.
            val pushId = databasereference.push().key
            // setValue's result is not awaited. The analytics event logs once the write is issued,
            // not when the server confirms it. Any exception here, including a null key, is caught
            // and logged instead of crashing the pool thread.
            databasereference.child(pushId!!).setValue(feedbackData)
            val params = Bundle()
            params.putString("feedback_key", pushId)
            AnalyticsTracker.logEvent("AppRateFeedbackSubmitted", params)
        } catch (exception: java.lang.Exception) {
            ErrorLogger.logError(PopupHelper::class.java.simpleName, exception)
        }
    }

    /**
     * Returns true only when in-app review is enabled, the days since the stored in-app rate time
     * reach the remote cut-off (a user who never rated counts from 1970), and at least one of
     * these holds: 3 or more play days, or enough single-player wins, or enough online points.
     */
    private fun shouldShowRatePopup(context: Context): Boolean {
        if (RemoteConfigHelper.isInAppReviewEnabled()) {
            val rateGivenTime: Long = PrefDao.getLong(
                context, "PREF_IN_APP_RATE_GIVEN_TIME"
            )
            val startDate = DateHelper.calendarFromMillis(rateGivenTime)
            val endDate = Calendar.getInstance()
            val numberOfDays = DateHelper.daysBetween(startDate, endDate)
            // Example: with a cut-off of 30, a user whose in-app rate time is 10 days old gets
            // false, regardless of the play conditions.
            if (numberOfDays >= RemoteConfigHelper.inAppReviewCutOffDays()) {
                val holder =
                    SelriVioSDK.getInstance().leaderboardClient(context).leaderBoardData(true)
                val singlePlayerWins: Int = GameStats.singlePlayerWins()
                if (PrefDao.getInt(context, "PREF_USER_PLAY_DAYS_COUNT", 0) >= 3
                    || singlePlayerWins > RemoteConfigHelper.getInt(
                        "rate_popup_single_player_wins"
                    ) || (holder != null
                            && holder.getScore() > RemoteConfigHelper.getInt(
                        "rate_popup_online_points"
                    ))
                ) return true
            }
        }
        return false
    }

    /**
     * Call before maybeShowRatePopup. When in-app review is enabled, that method shows nothing
     * unless this has set reviewRequested or loaded reviewInfo. When not eligible, the flag is
     * cleared but any earlier reviewInfo is kept.
     */
    fun prefetchReviewInfo(context: Context) {
        if (!shouldShowRatePopup(context)) {
            reviewRequested = false
            return
        }

        // Set before the request starts, so a maybeShowRatePopup call during the request already
        // routes to the in-app review.
        reviewRequested = true
        val reviewManager = ReviewManagerFactory.create(context)
        reviewManager.requestReviewFlow()
            .addOnCompleteListener { task ->
                onReviewInfoLoaded(task)
            }
    }

    private fun onMoreGameCtaClicked(
        holder: MoreGameHolder,
        callback: Callback,
        context: Context,
        view: View?
    ) {
        // The label uses the last dot-separated segment of the package name; for
        // "com.example.solitaire" it is MGCTAClick_solitaire. A null packageName throws here.
        AnalyticsTracker.logSelectContent(
            "MoreGamePopUp",
            "MoreGameCTAClicked",
            "MGCTAClick_${holder.packageName!!.split(".").last()}"
        )
        AnalyticsTracker.logEventWithCategory(
            "MGCTAClick_${holder.packageName!!.split(".").last()}",
            "MGCTAClick_${holder.packageName!!.split(".").last()}",
            "MGCTAClick_${holder.packageName!!.split(".").last()}",
            "MGCTAClick_${holder.packageName!!.split(".").last()}"
        )
        // The popup is handed back through the callback before the store opens.
        callback.call(0)
        StoreHelper.openPlayStore(context, holder.packageName)
    }

    private fun onMoreGameCloseClicked(
        holder: MoreGameHolder,
        callback: Callback,
        view: View?
    ) {
        // Close changes no PrefDao keys; the rotation index and show time were already saved when
        // the popup was shown.
        AnalyticsTracker.logSelectContent(
            "MoreGamePopUp",
            "MoreGameCloseClicked",
            "MGCloseClick_${holder.packageName!!.split(".").last()}"
        )
        AnalyticsTracker.logEventWithCategory(
            "MGCloseClick_${holder.packageName!!.split(".").last()}",
            "MGCloseClick_${holder.packageName!!.split(".").last()}",
            "MGCloseClick_${holder.packageName!!.split(".").last()}",
            "MGCloseClick_${holder.packageName!!.split(".").last()}"
        )
        callback.call(0)
    }

    fun slideInPopup(popupView: View) {
        // Starts one own height below and animates to a padding_16 offset, not to 0, over 600 ms.
        // View.animate() reuses one animator per view, so setListener(null) stops a
        // HideOnEndListener left by dismissPopup from clearing the new popup.
        popupView.translationY = popupView.height.toFloat()
        popupView.visibility = View.VISIBLE
        popupView
            .animate()
            .translationY(
                popupView.resources.getDimension(R.dimen.padding_16)
            )
            .setDuration(600)
            .setListener(null)
    }

    fun zoomInPopup(popupView: View) {
        // Grows from 30% to full size in 200 ms, the reverse of dismissPopup's shrink. The
        // listener is cleared for the same reason as in slideInPopup.
        popupView.scaleX = 0.3f
        popupView.scaleY = 0.3f
        popupView.visibility = View.VISIBLE
        popupView
            .animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(200)
            .setListener(null)
    }

    /**
     * Returns true only when a card was added to popupView. Every false path leaves popupView
     * untouched, though skipped candidates may still update the stored rotation index.
     */
    fun showMoreGamesPopup(context: Context, popupView: ViewGroup, callback: Callback): Boolean {
        val cal: Calendar = Calendar.getInstance()
        val currentTime: Long = cal.timeInMillis
        // Stored times are epoch milliseconds, like timeInMillis, so both offsets added below are
        // in milliseconds.
        val firstAppOpenTime: Long =
            PrefDao.getLong(context, "PREF_FIRST_APP_OPEN_TIME")
        // Minimum time since the first app open before the popup may appear
        if (currentTime > firstAppOpenTime + 432000) {
            // Reads the same Calendar as the outer currentTime, so it holds the same value.
            val currentTime = cal.timeInMillis
            val lastShowTime: Long =
                PrefDao.getLong(context, "MORE_GAMES_POPUP_SHOWN_TIME")
            // Minimum gap since the popup was last shown
            if (currentTime > lastShowTime + 540000) {
                // A missing or empty map or order list returns false without writing any PrefDao
                // key.
                val moreGames = RemoteConfigHelper.getMoreGamesMap()
                if (moreGames == null || moreGames.isEmpty()) {
                    return false
                }
                val gameOrderList: List<Int>? =
                    RemoteConfigHelper.getMoreGamesOrder()
                if (gameOrderList == null || gameOrderList.isEmpty()) {
                    return false
                }
                // The index points into the order list, not the map. Default -1 makes a fresh
                // install start at 0. Example: 4 entries with stored 2 start at 3; stored 3 wraps
                // to 0.
                val lastAppIndex: Int =
                    PrefDao.getInt(context, "MORE_GAMES_LAST_INDEX", -1)
                var index: Int = (lastAppIndex + 1) % gameOrderList.size
                // The scan runs from the start index to the end of the list and does not wrap.
                // Example: starting at 3 of 4, only entry 3 is tried this call.
                while (index < gameOrderList.size) {
                    val holder = moreGames[gameOrderList[index]]
                    // To show, an entry needs a map holder, a cached icon and a package not
                    // installed on the device. An icon that is only cached, never fetched, keeps
                    // the popup from appearing.
                    if (holder != null
                        && ImageLoader.isBitmapCached(holder.url)
                        && !StoreHelper.isPackageInstalled(
                            context,
                            holder.packageName!!
                        )
                    ) {
                        //Found app
                        PrefDao.putInt(
                            context,
                            "MORE_GAMES_LAST_INDEX",
                            index
                        )
                        // Saving index and time before the view is built means the next call
                        // starts after this entry and waits out the show gap, even if the user
                        // never taps it.
                        PrefDao.putLong(
                            context,
                            "MORE_GAMES_POPUP_SHOWN_TIME",
                            Calendar.getInstance().timeInMillis
                        )
                        val inflater =
                            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        // Inflated against popupView for layout params but not attached; addView
                        // below does the attaching.
                        val moreGamesView =
                            inflater.inflate(R.layout.more_games_view, popupView, false)
                        moreGamesView.findViewById<ImageView>(R.id.ivMoreGamesIcon)
                            .setImageBitmap(
                                ImageLoader.loadCachedBitmap(
                                    holder.url,
                                    false
                                )
                            )
                        val tvTitle: TextView =
                            moreGamesView.findViewById<TextView>(R.id.tvMoreGamesTitle)
                        FontHelper.applyBoldTextView(tvTitle, context)
                        // Remote titleV2 and descV2 win when non-empty; otherwise the original
                        // title and desc are used.
                        if (holder.titleV2 == null || holder.titleV2!!.length == 0) {
                            tvTitle.text = holder.title
                        } else {
                            tvTitle.text = holder.titleV2
                        }
                        val tvDesc: TextView =
                            moreGamesView.findViewById<TextView>(R.id.tvMoreGamesDesc)
                        FontHelper.applyBoldTextView(tvDesc, context)
                        if (holder.descV2 == null || holder.descV2!!.length == 0) {
                            tvDesc.text = holder.desc
                        } else {
                            tvDesc.text = holder.descV2
                        }
                        val tvCTA: TextView =
                            moreGamesView.findViewById<TextView>(R.id.tvMoreGamesCTA)
                        FontHelper.applyBoldTextView(tvCTA, context)
                        FontHelper.applyBoldTextView(
                            moreGamesView.findViewById<TextView>(R.id.tvMoreGamesTitle), context
                        )
                        FontHelper.applyBoldTextView(
                            moreGamesView.findViewById<TextView>(R.id.tvMoreGamesDesc), context
                        )
                        tvCTA.text = holder.cta
                        tvCTA.setOnClickListener { v: View? ->
                            onMoreGameCtaClicked(
                                holder, callback, context, v
                            )
                        }
                        moreGamesView.findViewById<ImageView>(R.id.ivMoreGamesClose)
                            .setOnClickListener { v: View? ->
                                onMoreGameCloseClicked(
                                    holder, callback, v
                                )
                            }
                        popupView.addView(moreGamesView)
                        val moreGamesRootView: ConstraintLayout =
                            moreGamesView.findViewById<ConstraintLayout>(R.id.clMoreGamesRoot)
                        // Zooms the inner clMoreGamesRoot. dismissPopup looks for this same id to
                        // animate the close.
                        PopupHelper.zoomInPopup(moreGamesRootView)
                        popupView.visibility = View.VISIBLE
                        AnalyticsTracker.logSelectContent(
                            "MoreGamePopUp",
                            "MoreGamePopupShown",
                            "MGPopupShow_${holder.packageName!!.split(".").last()}"
                        )
                        AnalyticsTracker.logEventWithCategory(
                            "MGPopupShow_${holder.packageName!!.split(".").last()}",
                            "MGPopupShow_${holder.packageName!!.split(".").last()}",
                            "MGPopupShow_${holder.packageName!!.split(".").last()}",
                            "MGPopupShow_${holder.packageName!!.split(".").last()}"
                        )
                        return true
                    } else if (holder != null && StoreHelper.isPackageInstalled(
                            context,
                            holder.packageName!!
                        )
                    ) {
                        // An installed app still advances the saved index, so later calls skip
                        // past it. No show time is written, and the loop goes on to the next
                        // entry.
                        PrefDao.putInt(
                            context,
                            "MORE_GAMES_LAST_INDEX",
                            index
                        )
                        AnalyticsTracker.logSelectContent(
                            "MoreGamePopUp",
                            "MoreGameAppExists",
                            "MGAppInstalled_${holder.packageName!!.split(".").last()}"
                        )
                        AnalyticsTracker.logEventWithCategory(
                            "MGAppInstalled_${holder.packageName!!.split(".").last()}",
                            "MGAppInstalled_${holder.packageName!!.split(".").last()}",
                            "MGAppInstalled_${holder.packageName!!.split(".").last()}",
                            "MGAppInstalled_${holder.packageName!!.split(".").last()}"
                        )
                    } else {
                        // Only an uncached icon, with an uninstalled app, updates the index here.
                        // A null holder is skipped without saving anything.
                        if (holder != null && !ImageLoader.isBitmapCached(holder.url)) {
                            //Update index as app image not cached
                            PrefDao.putInt(context, "MORE_GAMES_LAST_INDEX", index)
                            AnalyticsTracker.logEventWithCategory(
                                "MGAppIconMissing_${holder.packageName!!.split(".").last()}",
                                "MGAppIconMissing_${holder.packageName!!.split(".").last()}",
                                "MGAppIconMissing_${holder.packageName!!.split(".").last()}",
                                "MGAppIconMissing_${holder.packageName!!.split(".").last()}"
                            )
                        }
                    }
                    index++
                }
            }
        }
        // Reached when a time gate fails or no entry from the start index onward qualifies.
        return false
    }

    /**
     * Shows when either this section's value or the APP entry's value is above 15. A null map
     * returns false and leaves rootView alone.
     */
    fun showAppUpdatePopup(section: AppUpdateSection, context: Context, rootView: ViewGroup): Boolean {
        val versionMap: Map<Int, Int>? = RemoteConfigHelper.getMinSupportedAppVersionMap()
        if (versionMap != null) {
            // Shown when the value for this section, or else for the whole app, is above 15
            if (!(versionMap.containsKey(section.id()) && versionMap.get(section.id())!! > 15) && !(versionMap.containsKey(
                    AppUpdateSection.APP.id()
                ) && versionMap.get(AppUpdateSection.APP.id())!! > 15)
            ) return false

            // Anything already in rootView is replaced, so only one popup lives in the container.
            rootView.removeAllViews()
            rootView.visibility = View.VISIBLE
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.app_update_popup, rootView, false)

            FontHelper.applyBoldTextView(view.findViewById<TextView>(R.id.tvAppUpdateTitle), context)
            FontHelper.applyBoldTextView(view.findViewById<TextView>(R.id.tvAppUpdateDesc1), context)

            FontHelper.applyBoldTextView(view.findViewById<TextView>(R.id.tvAppUpdateCTA), context)
            // Taps reach onAppUpdateCtaClicked and onAppUpdateCloseClicked, which pass the buttons
            // to PopupButtonBinder.
            view.findViewById<TextView>(R.id.tvAppUpdateCTA)
                .setOnClickListener { v: View? ->
                    onAppUpdateCtaClicked(
                        view, context, rootView, v
                    )
                }

            view.findViewById<ImageView>(R.id.ivAppUpdateClose).setOnClickListener { v: View? ->
                onAppUpdateCloseClicked(
                    view, context, rootView, v
                )
            }

            rootView.addView(view)

            val appUpdateRootView: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.clAppUpdateRoot)
            PopupHelper.zoomInPopup(appUpdateRootView)

            AnalyticsTracker.logSelectContent(
                "PopupAppUpdateShown",
                "PopupAppUpdateShown", "PopupAppUpdateShown"
            )
            return true
        }
        return false
    }

    /**
     * Registers the real action through PopupButtonBinder.bindClick on the same CTA view. The
     * analytics, dismissPopup and store opening run only when that binder invokes the Callback.
     */
    private fun onAppUpdateCtaClicked(popupView: View, context: Context, rootView: ViewGroup, sender: View?) {
        val tvAppUpdateCTA = popupView.findViewById<TextView>(R.id.tvAppUpdateCTA)
        PopupButtonBinder.bindClick(tvAppUpdateCTA, context, object : Callback {
            override fun call(vararg objects: Any?) {
                AnalyticsTracker.logSelectContent(
                    "PopupAppUpdateCTAClick",
                    "PopupAppUpdateCTAClick", "PopupAppUpdateCTAClick"
                )
                dismissPopup(rootView)
                StoreHelper.openPlayStore(context, context.packageName)
            }
        })
    }

    /**
     * Same pattern as the CTA handler: the dismissal runs only through the Callback given to
     * PopupButtonBinder.
     */
    private fun onAppUpdateCloseClicked(popupView: View, context: Context, rootView: ViewGroup, sender: View?) {
        val ivAppUpdateClose = popupView.findViewById<ImageView>(R.id.ivAppUpdateClose)
        PopupButtonBinder.bindClick(ivAppUpdateClose, context, object : Callback {
            override fun call(vararg objects: Any?) {
                AnalyticsTracker.logSelectContent(
                    "PopupAppUpdateDismissClick",
                    "PopupAppUpdateDismissClick", "PopupAppUpdateDismissClick"
                )
                dismissPopup(rootView)
            }
        })
    }

    /**
     * Shows the custom card with no gating of its own; maybeShowRatePopup does the eligibility
     * checks and records the show. The shown event is logged before any view work.
     */
    fun showRatePopup(context: Context, rootView: ViewGroup, source: String, callback: Callback) {
        AnalyticsTracker.logEventWithCategory(
            "AppRatePopupShown_$source",
            "AppRatePopupShown_$source",
            "AppRatePopupShown_$source",
            "AppRatePopupShown_$source",
        )
        val user = SelriVioSDK.getInstance().user
        // "" when there is no SDK user or the user has no email; onFeedbackSubmitClicked depends
        // on this value being non-null.
        val email = if (user != null && user.emailId != null) user.emailId else ""
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and attached to rootView further down.
        val view: View = inflater.inflate(R.layout.rate_popup, null)
        view.findViewById<EditText>(R.id.etEmail).visibility = View.GONE
        val cvRatePopup: CardView = view.findViewById<CardView>(R.id.cvRatePopup)
        // INVISIBLE rather than GONE, so the card is still measured and animateCardIn gets a real
        // height.
        cvRatePopup.visibility = View.INVISIBLE
        view.findViewById<ConstraintLayout>(R.id.clRate).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.clFeedback).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.tvRateUsCTA).setOnClickListener({ vu ->
            onRateNowClicked(
                context,
                callback,
                source,
                vu
            )
        })
        // Example: after rating, a popup with source "default" shows "already rated" on the second
        // button, but source "btnRate" always keeps the feedback path.
        if (PrefDao.getBoolean(context, "PREF_RATE_GIVEN") && source != "btnRate") {
            view.findViewById<TextView>(R.id.tvFeedbackUsCTA).text =
                context.getResources().getString(R.string.rate_btn_no_already)
            view.findViewById<TextView>(R.id.tvFeedbackUsCTA).setOnClickListener({ vu ->
                onAlreadyRatedClicked(
                    callback,
                    context,
                    source,
                    vu
                )
            })
        } else {
            view.findViewById<TextView>(R.id.tvFeedbackUsCTA).setOnClickListener({ vu ->
                onFeedbackClicked(
                    view,
                    source,
                    vu
                )
            })
        }
        val etFeedback: EditText = view.findViewById<EditText>(R.id.etFeedback)
        val etEmail: EditText = view.findViewById<EditText>(R.id.etEmail)
        // Wired up now, though clFeedback stays hidden until onFeedbackClicked shows it.
        view.findViewById<TextView>(R.id.tvFeedbackCTA).setOnClickListener({ vu ->
            onFeedbackSubmitClicked(
                etFeedback,
                email,
                etEmail,
                callback,
                source,
                context,
                vu
            )
        })
        view.findViewById<ImageView>(R.id.ivRateClose).setOnClickListener({ vu ->
            onRateCloseClicked(
                callback,
                source,
                vu
            )
        })
        view.findViewById<TextView>(R.id.tvAskMeLaterCTA).setOnClickListener({ vu ->
            onAskMeLaterClicked(
                callback,
                source,
                vu
            )
        })
        // Replaces any earlier popup in the container before showing this one.
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        rootView.addView(view)
        // post runs after the layout pass, once cvRatePopup has its measured height.
        view.post({ animateCardIn(cvRatePopup) })
    }

    /**
     * Looks for the first known popup root id in a fixed order and shrinks it before emptying
     * popupView. With animate = false, or with none of the ids present, popupView is emptied and
     * hidden at once.
     */
    fun dismissPopup(popupView: ViewGroup, animate: Boolean = true) {
        var rootView: ViewGroup? = null

        if (popupView.findViewById<View?>(R.id.clConnectionLostPopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clAppUpdateRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clAppUpdateRoot)
        } else if (popupView.findViewById<View?>(R.id.clSettingsPopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clSettingsPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clMoreGamesRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clMoreGamesRoot)
        } else if (popupView.findViewById<View?>(R.id.clActionPopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clActionPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clResultPopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clResultPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clDrawPopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clDrawPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clRulesPopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clRulesPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clResumePopupRoot) != null) {
            rootView = popupView.findViewById<ConstraintLayout>(R.id.clResumePopupRoot)
        }

        if (rootView != null && animate) {
            rootView.scaleX = 1f
            rootView.scaleY = 1f
            rootView.visibility = View.VISIBLE
            // Shrinks from full size to 30% in 150 ms; HideOnEndListener clears the container when
            // it ends.
            rootView
                .animate()
                .scaleX(0.3f)
                .scaleY(0.3f)
                .setDuration(150)
                .setListener(HideOnEndListener(popupView))
        } else {
            popupView.removeAllViews()
            popupView.visibility = View.INVISIBLE
        }
    }

    /**
     * Clears and hides the container when the shrink finishes; its other callbacks are empty.
     */
    private class HideOnEndListener(var popupView: ViewGroup) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            popupView.removeAllViews()
            popupView.visibility = View.INVISIBLE
        }

        override fun onAnimationStart(animation: Animator) {
            // no-op
        }

        override fun onAnimationCancel(animation: Animator) {
            // no-op
        }

        override fun onAnimationRepeat(animation: Animator) {
            // no-op
        }
    }

    /**
     * Returns true only when the custom card was shown. It also returns false when the in-app
     * review was launched instead, so callers can't tell that case from "nothing shown".
     */
    fun maybeShowRatePopup(activity: Activity, rootView: ViewGroup, callback: Callback): Boolean {
        // Needs eligibility plus either loaded review info or a pending request from
        // prefetchReviewInfo.
        if (shouldShowRatePopup(activity) && (reviewInfo != null || reviewRequested)) {
            launchInAppReview(activity)
            return false
        }
        // With in-app review enabled, the custom card is never shown, even when the user was not
        // eligible above.
        if (RemoteConfigHelper.isInAppReviewEnabled()) {
            return false
        } else if (PrefDao.getBoolean(activity, "PREF_ALREADY_RATED")) {
            return false
        }
        val rateShowTime: Long = PrefDao.getLong(
            activity, "PREF_RATE_POPUP_SHOW_TIME"
        )
        // A stored 0 shows at once, and a negative value never shows. Example: shown 3 days ago
        // with no rating or feedback: 3 > 2 shows. After a rating the wait is 7, so 8 days are
        // needed.
        var show = (rateShowTime == 0L)
        if (rateShowTime > 0) {
            val startDate: Calendar = DateHelper.calendarFromMillis(rateShowTime)
            val endDate: Calendar = Calendar.getInstance()
            val numberOfDays: Long = DateHelper.daysBetween(startDate, endDate)
            var cutOffSet = 2
            if (PrefDao.getBoolean(activity, "PREF_FEEDBACK_GIVEN")
                || PrefDao.getBoolean(activity, "PREF_RATE_GIVEN")) {
                cutOffSet = 7
            }
            if (numberOfDays > cutOffSet) {
                show = true
            }
        }
        if (!show) {
            return false
        }
        val holder: LeaderBoardData? =
            SelriVioSDK.getInstance().leaderboardClient(activity)
                .leaderBoardData(true)

        var inAppConditionOnline: Boolean
        val inAppConditionScore =
            GameStats.singlePlayerWins() > RemoteConfigHelper.getInt(
                "rate_popup_single_player_wins"
            )
        // Starts equal to the wins check, so the leaderboard score is read only when the wins
        // check fails and leaderboard data exists.
        inAppConditionOnline = inAppConditionScore
        if (holder != null && !inAppConditionOnline) {
            inAppConditionOnline = holder.getScore() > RemoteConfigHelper.getInt(
                "rate_popup_online_points"
            )
        }
        // The custom card needs 2 play days, while shouldShowRatePopup needs 3. Any one of the
        // three conditions is enough.
        val inAppConditionBase: Boolean =
            PrefDao.getInt(activity, "PREF_USER_PLAY_DAYS_COUNT", 0) >= 2
        if (!inAppConditionBase && !inAppConditionScore && !inAppConditionOnline) {
            return false
        }

        showRatePopup(activity, rootView, "default", callback)
        // The show time is recorded after showing and restarts the 2 or 7 day wait. The display
        // count is written here but not read in this object.
        PrefDao.putLong(
            activity, "PREF_RATE_POPUP_SHOW_TIME",
            Calendar.getInstance().timeInMillis
        )
        PrefDao.putInt(
            activity, "PREF_RATE_POPUP_DISPLAY_COUNT",
            PrefDao.getInt(activity, "PREF_RATE_POPUP_DISPLAY_COUNT", 0) + 1
        )
        return true
    }
}
