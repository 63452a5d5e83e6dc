/*
 * Loads the signed-in player into the form and lets a tap on the picture cycle through the player
 * icons. On save the name is checked against letters and digits and the length bounds from remote
 * config. A name whose lower case equals the current search key is saved at once; any other is
 * first looked up by searchKey in the players table and saved only if no player has it. Saving
 * writes the whole user to its player record, then stores it on the device and finishes; without a
 * player the screen closes at once.
 */
package com.selrivio.sdk.client.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

/**
 * Edits the signed-in player's name (letters and digits, unique among players) and picture (a
 * tap shows the next player icon). Finishes with RESULT_PROFILE_UPDATED once saved.
 */
public class ProfileActivity extends AppCompatActivity {
    public static final int RESULT_PROFILE_UPDATED = 103;
    private static final int PLAYER_ICON_COUNT = 24;

    private User user;
    /**
     * Starts at -1 so the first tap shows icon 0.
     */
    private int iconIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_profile);
        findViewById(R.id.sdkProfileRoot).setBackgroundResource(SelriVioSDK.getInstance().getClientCallback().sdkTheme().getScreenBG());
        final ImageView ivPlayer = findViewById(R.id.ivProfilePlayer);
        SDKUiUtils.loadUserImage(ivPlayer, this, user);
        ivPlayer.setOnClickListener(v -> {
            // Wraps after the last icon: index 23 goes back to 0.
            iconIndex = (iconIndex + 1) % PLAYER_ICON_COUNT;
            // The user object changes at once, but it reaches the server only through a later
            // save.
            user.setPlayerImg(GameServiceUtils.getPlayerImage(iconIndex));
            SDKUiUtils.loadUserImage(ivPlayer, this, user);
        });
        ((EditText) findViewById(R.id.etPlayerName)).setText(user.getPlayerName());
        findViewById(R.id.btnProfileSave).setOnClickListener(v -> save());
    }

    private void save() {
        // Spaces around the name are trimmed before any check.
        final String name = ((EditText) findViewById(R.id.etPlayerName)).getText().toString().trim();
        int min = SDKRemoteConfigHelper.playerNameMinLength();
        int max = SDKRemoteConfigHelper.playerNameMaxLength();
        // Example with min 3 and max 12: "Ab1" passes, "ab" is too short, and "a b" fails the
        // pattern.
        if (!name.matches("[a-zA-Z0-9]+") || name.length() < min || name.length() > max) {
            showError(getString(R.string.sdk_player_name_invalid, min, max));
            return;
        }
        // The same name in other case, such as "Bob" to "BOB", keeps its search key, so no
        // uniqueness lookup is needed.
        if (name.toLowerCase().equals(user.getSearchKey())) {
            user.setPlayerName(name);
            push();
            return;
        }
        SDKRemoteDatabaseHelper.playersTable().whereEqualTo("searchKey", name.toLowerCase()).get()
                .addOnCompleteListener(this, task -> {
                    if (!task.isSuccessful()) {
                        SDKLoggingHelper.logException(ProfileActivity.class.getSimpleName(), task.getException());
                        Toast.makeText(this, R.string.mauth_login_error, Toast.LENGTH_SHORT).show();
                    } else if (!task.getResult().isEmpty()) {
                        showError(getString(R.string.sdk_player_name_taken));
                    } else {
                        user.setPlayerName(name);
                        user.setSearchKey(name.toLowerCase());
                        push();
                    }
                });
    }

    /**
     * As at sign-in: the player record is written, then the user saved on the device.
     */
    private void push() {
        // set replaces the whole player record with the user, including the search key just
        // changed.
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user)
                .addOnSuccessListener(this, unused -> {
                    SignInHelper.saveUser(this, user);
                    // The device copy is saved only after the server write succeeds; on failure
                    // the form stays open for another try.
                    setResult(RESULT_PROFILE_UPDATED);
                    finish();
                })
                .addOnFailureListener(this, e -> {
                    SDKLoggingHelper.logException(ProfileActivity.class.getSimpleName(), e);
                    Toast.makeText(this, R.string.mauth_login_error, Toast.LENGTH_SHORT).show();
                });
    }

    private void showError(String message) {
        TextView tvError = findViewById(R.id.tvProfileError);
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }
}
