/*
 * Two sign-in outcomes reported to the host, with no user or error attached.
 */
package com.selrivio.sdk.callback;

/**
 * The host's view of a sign-in. SignInHelper.SignInCallback is the SDK's own, which also tells
 * whether the player is new.
 */
public interface SignInCallback {
    void onSignInSuccess();

    void onSignInFailure();
}
