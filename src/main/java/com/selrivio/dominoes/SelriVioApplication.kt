/*
 * Starts the app process. It applies the locale and sets up crash, push and analytics helpers,
 * then starts the main SDK. That SDK is given a ClientCallback that supplies app-specific text,
 * images, deeplinks, avatar lists, ad decisions, login rewards and a full UI theme. The market SDK
 * starts next, using the user state the main SDK has just set up. After that the code fetches
 * remote config, updates a counter of consecutive play days in preferences, loads sounds, and
 * registers with the process lifecycle to pause and resume music. The companion `instance` is
 * assigned first because the theme callback reads it, and test runs stop right after that
 * assignment.
 */
package com.selrivio.dominoes

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.selrivio.dominoes.model.Deeplink
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.view.activity.DashboardActivity
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.ui.store.IAMView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ClientCallback
import com.selrivio.sdk.callback.CommonCallback
import com.selrivio.sdk.entity.AvatarData
import com.selrivio.sdk.entity.Client
import com.selrivio.sdk.entity.LoginRewardData
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.sdk.entity.SDKTheme
import com.google.firebase.crashlytics.FirebaseCrashlytics
import analytics.AnalyticsTracker
import iam.IamHelper
import locale.AppLocale
import match.FireMatchHandler
import push.PushHelper
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper
import startup.AppInstances
import app.stats.GameStats
import app.storage.DatabaseHelper
import app.storage.PrefDao
import app.audio.DateHelper
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.audio.SoundManager
import java.util.ArrayList
import java.util.Calendar

class SelriVioApplication : Application(), LifecycleObserver {

    /**
     * AppLocale.initialize runs here, before onCreate, and again inside onCreate after the test
     * check.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppLocale.initialize(this)
    }

    override fun onCreate() {
        super.onCreate()
        // This is assigned before the test check, so `instance` is set even in test runs where
        // everything below is skipped.
        SelriVioApplication.instance = this

        // In test runs the method returns here, so no SDK, preference, sound or lifecycle setup
        // happens.
        if (AppInstances.getInstance(this).isRunningTest()) {
            return
        }
        GameStats.createInstance()
        DatabaseHelper.preload()

        AppLocale.initialize(this)
        
        // Forces the light theme whatever the device's night-mode setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        PushHelper.getInstance().init(applicationContext, "YOUR_APP_GUID")

        // The main SDK gets two string resources, the callback object below, the application and
        // its client type; the code after this reads the SDK's user state.
        SelriVioSDK.initSDK(
            resources.getString(R.string.web_client_id),
            resources.getString(R.string.banner_ad_unit_id),
            object : ClientCallback {
                override fun appShareText(): String {
                    return resources.getString(R.string.share_text)
                }

                override fun gameVariantTitle(variantId: Int): String {
                    // An unknown variant id gives an empty title instead of failing.
                    return GameVariant.valueOf(variantId)?.displayName() ?: ""
                }

                override fun gameVariantImage(variantId: Int): Int {
                    // An unknown variant id gives 0 as the image resource.
                    return GameVariant.valueOf(variantId)?.variantImg() ?: 0
                }

                override fun getAvatarById(avatarId: String): AvatarData? {
                    return IamHelper.findAvatarData(avatarId)
                }

                override fun parseDeeplink(
                    pushNotification: PushNotification,
                    bundle: Bundle
                ): TaskStackBuilder? {
                    // Deeplink.parseDeeplink works from the notification's path, extras and id; a
                    // null result means it built no task stack.
                    var taskStackBuilder: TaskStackBuilder? = Deeplink.parseDeeplink(
                        this@SelriVioApplication, pushNotification.path, bundle,
                        pushNotification.notificationId
                    )
                    // If the deeplink gives nothing, a stack containing only the dashboard is
                    // built, so this method never returns null.
                    if (taskStackBuilder == null) {
                        taskStackBuilder = TaskStackBuilder.create(this@SelriVioApplication)
                        val intent = Intent(this@SelriVioApplication, DashboardActivity::class.java)
                        // CLEAR_TOP together with NEW_TASK opens the dashboard as a new task, or
                        // brings back an existing one, because a notification launch has no
                        // calling activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        taskStackBuilder.addNextIntent(intent)
                    }
                    return taskStackBuilder
                }

                override fun showAdaptiveBannerAd(): Boolean {
                    return RemoteConfigHelper.canShowAdaptiveBannerAd()
                }

                override fun onSignOut() {
                    FireMatchHandler.clearMatchListener(applicationContext)
                }

                override fun onSignInSuccess(newUser: Boolean) {
                    // The email goes to analytics only for users whose playerType is neither 1 nor
                    // 2, and only if the email is non-blank; the `!!` depends on that check.
                    if (SelriVioSDK.getInstance().user.playerType != 2 &&
                        SelriVioSDK.getInstance().user.playerType != 1
                    ) {
                        if (!SelriVioSDK.getInstance().user.emailId.isNullOrBlank()) {
                            AnalyticsTracker.setEmailId(SelriVioSDK.getInstance().user.emailId!!)
                        }
                    }
                    // The leaderboard sync check runs on every successful sign-in, whatever the
                    // player type.
                    SelriVioSDK.getInstance().leaderboardClient(applicationContext)
                        .checkForLeaderboardUpSyncDownSync()
                    // The market learns of a permanent sign-in here: login reward and wallet sync.
                    if (SelriVioSDK.getInstance().isPermanentUser) {
                        SelriVioIAMSDK.getInstance()
                            ?.onUserLoggedIn(newUser, SelriVioSDK.getInstance().user.uid)
                    }
                }

                // The error is logged only when both the tag and the exception are non-null;
                // otherwise it is silently dropped.
                override fun logException(tag: String?, exception: Exception?) {
                    if (tag != null && exception != null)
                        ErrorLogger.logError(tag, exception)
                }

                override fun debugMode(): Boolean {
                    return false
                }

                // Ads are allowed unless the remove-ads product has been purchased.
                override fun canShowAds(): Boolean {
                    return !IamHelper.isRemoveAdsPurchased()
                }

                // Every active or purchased avatar product is turned into AvatarData.
                override fun getAvatarList(onlyWithIcon: Boolean): List<AvatarData> {
                    var avatarWrapperList: MutableList<AvatarData> = ArrayList()
                    val productList =
                        IamHelper.getActiveOrPurchasedProducts(IAMProductType.AVATARS)

                    for (product in productList) {
                        avatarWrapperList.add(IamHelper.toAvatarData(product))
                    }
                    // With onlyWithIcon, only purchased avatars with a non-empty oldIconImg are
                    // kept; for example, three products of which one is purchased with an icon
                    // give a list of one.
                    if (onlyWithIcon) {
                        val avatarWrapper: MutableList<AvatarData> = ArrayList()
                        for (data in avatarWrapperList)
                            if (data.isPurchased && !data.oldIconImg.isNullOrEmpty())
                                avatarWrapper.add(data)

                        avatarWrapperList = avatarWrapper
                    }
                    return avatarWrapperList
                }

                // Both notification icons are the launcher icon, whatever the path.
                override fun notificationIconId(path: String): Int {
                    return R.mipmap.ic_launcher
                }

                override fun notificationSmallIconId(path: String): Int {
                    return R.mipmap.ic_launcher
                }

                // The market SDK instance may be null, and then so is the result; the quantity
                // reported is quantity plus extraQuantity, so 50 plus 10 gives 60.
                override fun loginRewardData(): LoginRewardData? {
                    val loginRewardProduct = SelriVioIAMSDK.getInstance()?.userLoginRewardProduct()
                    return if (loginRewardProduct != null) LoginRewardData(
                        IAMProductImageDrawable.drawableId(loginRewardProduct.imageDrawable),
                        loginRewardProduct.quantity + loginRewardProduct.extraQuantity
                    )
                    else null
                }

                // The SDK's callback is wrapped in AvatarPurchaseCallback, so it is called when
                // the inventory popup closes.
                override fun onAvatarPurchaseClick(
                    avatarId: String,
                    activity: Activity,
                    rootView: ViewGroup,
                    callback: CommonCallback
                ) {
                    IamHelper.showInventoryPopup(
                        avatarId, activity, rootView, AvatarPurchaseCallback(callback)
                    )
                }

                // Returns true only for an IAMView, after passing it the back press; for any other
                // view it returns false, leaving the caller to handle back.
                override fun handleBackPressInPurchaseFlow(purchaseView: View): Boolean {
                    return if (purchaseView is IAMView) {
                        purchaseView.onBackPressed()
                        true
                    } else false
                }

                // A new theme is built on each call; the bold typeface is loaded through the
                // companion `instance` set at the start of onCreate.
                override fun sdkTheme(): SDKTheme {
                    return SDKTheme.Builder()
                        .screenBG(R.drawable.app_bg)
                        .iconBGColor(R.color.white)
                        .tabSelectedBG(R.drawable.tab_bg_selected)
                        .tabDisabledBG(R.drawable.tab_bg_disabled)
                        .tabSelectedTextColor(R.color.maroon)
                        .tabDisabledTextColor(R.color.light_black)
                        .toolbarTitlePrimaryColor(R.color.dark_orange)
                        .toolbarTitleSecondaryColor(R.color.dark_orange)
                        .toolbarBG(R.drawable.toolbar_bg)
                        .toolbarBGSmall(R.drawable.toolbar_bg)
                        .listContainerBG(R.drawable.rounded_bg_grey_yellow_4)
                        .listContainerNoteTextColor(R.color.maroon)
                        .containerListItemBG(R.drawable.rounded_bg_green_yellow_2)
                        .containerListItemPrimaryTextColor(R.color.white)
                        .containerListItemSecondaryTextColor(R.color.white)
                        .containerListItemPrimaryBtnBG(R.drawable.primary_btn_bg)
                        .containerListItemPrimaryBtnTextColor(R.color.maroon)
                        .containerListItemSecondaryBtnBG(R.drawable.rounded_bg_grey_6)
                        .containerListItemSecondaryBtnTextColor(R.color.maroon)
                        .gridItemBG(R.drawable.popup_bg)
                        .gridItemFG(R.drawable.popup_fg)
                        .gridItemClose(R.drawable.close_icon)
                        .gridItemTextColor(R.color.white)
                        .gridItemBtnBG(R.drawable.primary_btn_bg)
                        .gridItemBtnTextColor(R.color.maroon)
                        .waitingRoomPrimaryCardBG(R.drawable.rounded_bg_grey_yellow_2)
                        .waitingRoomPrimaryCardTextColor(R.color.maroon)
                        .waitingRoomPrimaryCardSecondaryTextColor(R.color.maroon)
                        .waitingRoomShareCardBG(R.drawable.rounded_bg_green_grey_2)
                        .waitingRoomShareCardTextColor(R.color.white)
                        .waitingRoomWhatsAppShare(R.drawable.ic_whatsapp)
                        .waitingRoomOtherShare(R.drawable.ic_share)
                        .waitingRoomCircleVSBG(R.drawable.circle_solid_grey_stroke_yellow)
                        .waitingRoomCircleVSTextColor(R.color.maroon)
                        .leaderBoardFirstRankBG(R.drawable.bg_rank_one)
                        .leaderBoardFirstRankPrimaryTextColor(R.color.gold)
                        .leaderBoardFirstRankSecondaryTextColor(R.color.gold)
                        .leaderBoardSecondRankBG(R.drawable.bg_rank_two)
                        .leaderBoardSecondRankPrimaryTextColor(R.color.silver)
                        .leaderBoardSecondRankSecondaryTextColor(R.color.silver)
                        .leaderBoardThirdRankBG(R.drawable.bg_rank_third)
                        .leaderBoardThirdRankPrimaryTextColor(R.color.bronze)
                        .leaderBoardThirdRankSecondaryTextColor(R.color.bronze)
                        .popupBG(R.drawable.popup_bg)
                        .popupFG(R.drawable.popup_fg)
                        .popupPrimaryTextColor(R.color.white)
                        .popupHighlightTextColor(R.color.dark_orange)
                        .popupInputBG(R.drawable.rounded_bg_grey_yellow_2)
                        .popupInputTextColor(R.color.maroon)
                        .popupInputHintColor(R.color.maroon_light)
                        .popupInputCursorDrawable(R.drawable.maroon)
                        .popupBtnBG(R.drawable.primary_btn_bg)
                        .popupBtnTextColor(R.color.maroon)
                        .btnClose(R.drawable.close_circle_icon)
                        .fontTypeface(FontHelper.getBoldTypeface(instance))
                        .primaryTextColor(R.color.white)
                        .primaryButtonBG(R.drawable.primary_btn_bg)
                        .disabledButtonBG(R.drawable.rounded_bg_grey_6)
                        .disabledButtonTextColor(R.color.maroon)
                        .primaryButtonTextColor(R.color.maroon)
                        .primaryLoaderColor(R.color.white)
                        .bottomSheetBG(R.drawable.rounded_bg_bottomsheet_yellow_top)
                        .bottomSheetPrimaryColor(R.color.maroon)
                        .bottomSheetPrimaryButtonBG(R.drawable.primary_btn_bg)
                        .bottomSheetInputBG(R.drawable.rounded_bg_green_yellow_2)
                        .bottomSheetInputTextColor(R.color.white)
                        .bottomSheetInputHintColor(R.color.grey_d7d7d7)
                        .bottomSheetInputCursorDrawable(R.drawable.white)
                        .bottomSheetSecondaryButtonBG(R.drawable.rounded_bg_grey_6)
                        .bottomSheetPrimaryButtonTextColor(R.color.maroon)
                        .bottomSheetSecondaryButtonTextColor(R.color.maroon)
                        .greenTextColor(R.color.theme_green_2)
                        .build()
                }
            },
            this,
            Client.DOMINOES
        )

        //Set crashlytics user id
        val user = SelriVioSDK.getInstance().user
        // The Crashlytics user id is set only when the SDK reports a user.
        if (user != null) {
            FirebaseCrashlytics.getInstance().setUserId(user.uid)
        }

        //Initialize in-app market SDK
        val uid = if (SelriVioSDK.getInstance().isPermanentUser) user.uid else null
        // This must follow SelriVioSDK.initSDK, because uid comes from that SDK's user state.
        SelriVioIAMSDK.initSDK(
            this,
            IAMClient.DOMINOES,
            IamHelper.createClientCallback(),
            uid,
            resources.getString(R.string.licensng_key_purchase)
        )

        // Remote config is fetched only after both SDKs have been started.
        RemoteConfigHelper.fetchConfig()

        // A stored value of 0 means no play date was ever recorded.
        val lastPlayDateMillis =
            PrefDao.getLong(applicationContext, "PREF_USER_LAST_PLAY_DATE")
        // First recorded launch: the current time is stored and the day count starts at 1.
        if (lastPlayDateMillis == 0L) {
            PrefDao.putLong(
                applicationContext, "PREF_USER_LAST_PLAY_DATE",
                Calendar.getInstance().timeInMillis
            )
            PrefDao.putInt(applicationContext, "PREF_USER_PLAY_DAYS_COUNT", 1)
        } else {
            // The stored millis are turned back into a Calendar so DateHelper can compare them
            // with now.
            val lastPlayDate = Calendar.getInstance()
            lastPlayDate.timeInMillis = lastPlayDateMillis
            val currentDate = Calendar.getInstance()

            //Updating day count if not already played today
            var daysCount = PrefDao.getInt(applicationContext, "PREF_USER_PLAY_DAYS_COUNT", 0)
            // For example, a last play yesterday gives 1, and a last play three days ago gives 3.
            val daysDiff = DateHelper.daysBetween(lastPlayDate, currentDate)

            // When the difference is 0 (same day), nothing is written, so the stored date stays at
            // the last launch that changed the count.
            if (daysDiff >= 1) {
                //One day difference
                if (daysDiff == 1L)
                    // Playing on the next day extends the streak, for example from 4 to 5; a gap
                    // of two or more days resets it to 1.
                    daysCount++
                else
                    daysCount = 1 //Reset daysCount

                // The count and the date are written together, so the next launch measures from
                // this day.
                PrefDao.putInt(
                    applicationContext, "PREF_USER_PLAY_DAYS_COUNT", daysCount
                )
                PrefDao.putLong(
                    applicationContext, "PREF_USER_LAST_PLAY_DATE",
                    Calendar.getInstance().timeInMillis
                )
            }
        }

        // Sounds are loaded last, after preferences and SDKs are set up.
        SoundManager.loadSounds()

        // Observing ProcessLifecycleOwner sends ON_START and ON_STOP for the whole app, not for
        // each activity, so moving between activities does not stop the music.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Music stops when the app as a whole goes to the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnteredBackground() {
        SoundManager.stopMusic()
    }

    /**
     * Music resumes when the app returns to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnteredForeground() {
        SoundManager.resumeMusic()
    }

    companion object {
        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: SelriVioApplication
    }
}
