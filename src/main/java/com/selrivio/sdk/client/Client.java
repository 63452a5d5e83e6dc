/*
 * Sign-in, profile and server-time operations for the current player: silent sign-in answers on
 * SignInCallback, while the sign-in and profile-edit screens come back as intents for the caller
 * to start.
 */
package com.selrivio.sdk.client;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.sdk.callback.SignInCallback;
import com.selrivio.sdk.entity.PlayerInfo;

/**
 * The user operations the host reaches through SelriVioSDK.userClient() (not entity.Client, the
 * game's settings).
 */
public interface Client {
    boolean canSilentSignIn();

    PlayerInfo getPlayerInfo(int gameVariant);

    Intent getProfileEditIntent();

    Intent getSignInIntent();

    void handleSDKUpdate();

    void signOut();

    void silentSignIn(Activity activity, SignInCallback callback);

    void updateServerTime();
}
