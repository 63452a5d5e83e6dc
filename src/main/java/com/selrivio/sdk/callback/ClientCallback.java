/*
 * Declares the hooks through which the SDK calls back into the host app: deep-link parsing, avatar
 * lookup, per-variant images and titles, sign-in and sign-out events, ad settings, exception
 * logging, theming and notification icons. UserClient reports sign-in success and sign-out through
 * it, and the leaderboard screen reads its theme.
 */
package com.selrivio.sdk.callback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

public interface ClientCallback {
    TaskStackBuilder parseDeeplink(PushNotification notification, Bundle args);
    AvatarData getAvatarById(String id);
    int gameVariantImage(int index);
    String gameVariantTitle(int index);
    /**
     * UserClient.silentSignIn calls this before the caller's own SignInCallback, passing whether
     * the signed-in account is new.
     */
    void onSignInSuccess(boolean newUser);
    void onSignOut();
    List<AvatarData> getAvatarList(boolean silent);
    boolean canShowAds();
    void logException(String tag, Exception exception);
    boolean debugMode();
    String appShareText();
    LoginRewardData loginRewardData();
    void onAvatarPurchaseClick(String avatarId, Activity activity, ViewGroup rootView,
                               CommonCallback callback);
    boolean handleBackPressInPurchaseFlow(View view);
    boolean showAdaptiveBannerAd();
    /**
     * Returns a drawable resource id chosen by notification type; the annotation lets lint check
     * that callers treat it as one.
     */
    @DrawableRes
    int notificationIconId(String type);
    @DrawableRes
    int notificationSmallIconId(String type);
    SDKTheme sdkTheme();
}
