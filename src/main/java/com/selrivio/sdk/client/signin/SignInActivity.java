/*
 * Offers Google, Facebook and guest sign-in. Each path hands its credential to SignInHelper with
 * one shared callback, which finishes with RESULT_OK on success and hides the progress on failure.
 * Google goes through its sign-in intent and returns in onActivityResult; Facebook uses only a
 * token already present and unexpired; guest needs no credential. The Facebook button is hidden
 * unless the client enables it.
 */
package com.selrivio.sdk.client.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

/**
 * Sign-in choices: Google, Facebook (when the client allows it) and guest. Finishes with
 * RESULT_OK once the player is signed in and saved.
 */
public class SignInActivity extends AppCompatActivity {
    private static final int REQUEST_GOOGLE_SIGN_IN = 9101;

    /**
     * Shared by all three paths; the isNewUser flag is not used here.
     */
    private final SignInHelper.SignInCallback signInCallback = new SignInHelper.SignInCallback() {
        @Override
        public void onSignInSuccess(boolean isNewUser) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onSignInFailure() {
            // Failure re-enables the buttons so another option can be tried.
            showProgress(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        findViewById(R.id.sdkSignInRoot).setBackgroundResource(SelriVioSDK.getInstance().getClientCallback().sdkTheme().getScreenBG());
        findViewById(R.id.btnGoogleSignIn).setOnClickListener(v ->
                startActivityForResult(GameServiceUtils.googleApiClient(this).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN));
        findViewById(R.id.btnFacebookSignIn).setVisibility(SelriVioSDK.getInstance().getClient().isFBLoginEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnFacebookSignIn).setOnClickListener(v -> {
            // The Facebook app's own login leaves its token here.
            AccessToken token = AccessToken.getCurrentAccessToken();
            // Without a valid token no sign-in is tried, only an error toast.
            if (token != null && !token.isExpired()) {
                showProgress(true);
                SignInHelper.firebaseAuthWithFB(token, this, signInCallback, true);
            } else {
                Toast.makeText(this, R.string.mauth_login_error, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btnGuestSignIn).setOnClickListener(v -> {
            showProgress(true);
            SignInHelper.guestLogin(this, signInCallback);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled, so
                // the progress shows only for a real account.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                showProgress(true);
                SignInHelper.firebaseAuthWithGoogle(account, this, signInCallback);
            } catch (ApiException e) {
                SDKLoggingHelper.logException(SignInActivity.class.getSimpleName(), e);
                Toast.makeText(this, R.string.mauth_login_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgress(boolean show) {
        findViewById(R.id.pbSignIn).setVisibility(show ? View.VISIBLE : View.GONE);
        // All buttons stay disabled while a sign-in runs, so a second one cannot start.
        findViewById(R.id.btnGoogleSignIn).setEnabled(!show);
        findViewById(R.id.btnFacebookSignIn).setEnabled(!show);
        findViewById(R.id.btnGuestSignIn).setEnabled(!show);
    }
}
