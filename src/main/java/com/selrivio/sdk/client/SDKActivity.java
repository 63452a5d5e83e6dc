package com.selrivio.sdk.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.SDKTheme;

/**
 * Base of the SDK's screens that show inside activity_sdk: the host's theme, the check that the
 * SDK is running, and sign-in when the screen needs a player.
 */
public abstract class SDKActivity extends AppCompatActivity {
    private static final int REQUEST_SIGN_IN = 9100;

    protected SDKTheme theme;
    private boolean finishWithoutSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SelriVioSDK.getInstance() != null) {
            theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        }
    }

    /**
     * False, and the screen closes, when the host has not started the SDK.
     */
    protected boolean validate() {
        if (SelriVioSDK.getInstance() == null) {
            finish();
            return false;
        }
        return true;
    }

    protected ViewGroup rootView() {
        return findViewById(R.id.sdkRoot);
    }

    /**
     * Opens sign-in; onSignInSuccess follows a sign-in. Without one, the screen closes when
     * finishWithoutSignIn.
     */
    protected void showSignInOptionPopup(boolean finishWithoutSignIn) {
        this.finishWithoutSignIn = finishWithoutSignIn;
        startActivityForResult(SelriVioSDK.getInstance().userClient(this).getSignInIntent(), REQUEST_SIGN_IN);
    }

    public abstract void onSignInSuccess();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                onSignInSuccess();
            } else if (finishWithoutSignIn) {
                finish();
            }
        }
    }
}
