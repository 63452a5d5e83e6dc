/*
 * Answers who is signed in by combining three sources: the last Google sign-in account, the
 * Firebase current user, and the SDK's stored user with its player type. It also builds the Google
 * sign-in client and logs Play Services availability to analytics. It generates unique player
 * names within remote-config length limits and maps icon indexes to asset paths.
 */
package com.selrivio.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;
import java.util.Random;

public class GameServiceUtils {

    /**
     * An ID token is requested only when a web client id is configured; with a null or empty id
     * the client asks just for email and profile.
     */
    public static GoogleSignInClient googleApiClient(Context context) {
        if(SelriVioSDK.getInstance().getWebClientId() == null || SelriVioSDK.getInstance().getWebClientId().isEmpty()){
            return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build());
        } else {
            return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(SelriVioSDK.getInstance().getWebClientId())
                    .requestEmail()
                    .requestProfile()
                    .build());
        }
    }

    /**
     * Looks only at player type 1 on the SDK user and ignores Firebase, unlike isGuestLoggedIn.
     */
    public static boolean isDeprecatedGuestLoggedIn() {
        return SelriVioSDK.getInstance().getUser() != null && SelriVioSDK.getInstance().getUser().getPlayerType() == 1;
    }

    /**
     * With no Firebase user this requires player type 1. With a Firebase user it requires isAnonymous() on
     * that user and player type 2.
     */
    public static boolean isGuestLoggedIn() {
        FirebaseUser user = firebaseUser();
        return user == null ? SelriVioSDK.getInstance().getUser() != null && SelriVioSDK.getInstance().getUser().getPlayerType() == 1 : SelriVioSDK.getInstance().getUser() != null && user.isAnonymous() && SelriVioSDK.getInstance().getUser().getPlayerType() == 2;
    }


    public static GoogleSignInAccount signInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * True for either permanent check or a guest login; isPermanentLoggedIn leaves out the guest
     * case.
     */
    public static boolean isLoggedIn(Context context) {
        return isGoogleLoggedIn(context) || isFBLoggedIn(context) || isGuestLoggedIn();
    }

    public static boolean isPermanentLoggedIn(Context context) {
        return isGoogleLoggedIn(context) || isFBLoggedIn(context);
    }

    /**
     * Needs all three sources at once: a last Google account, a Firebase user and a stored user
     * from SignInHelper.getUser(context, 0). isFBLoggedIn skips the Google account and uses
     * getUser(context, 3) instead.
     */
    public static boolean isGoogleLoggedIn(Context context) {
        return signInAccount(context) != null && firebaseUser() != null && SignInHelper.getUser(context, 0) != null;
    }
    public static boolean isFBLoggedIn(Context context) {
        return firebaseUser() != null && SignInHelper.getUser(context, 3) != null;
    }

    public static FirebaseUser firebaseUser() {
        return SelriVioSDK.getInstance().mAuth() != null ? SelriVioSDK.getInstance().mAuth().getCurrentUser() : null;
    }

    public static void logGooglePlayServicesAvailable(Activity context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(context);
        // Only non-zero codes are logged. The event name depends on isUserResolvableError(code), and both names
        // include the code.
        if(code != 0){
            if(api.isUserResolvableError(code)){
                SDKAnalyticsCommon.sendEvent(context, "isUserResolvableError", "isUserResolvableError", "isUserResolvableError_" + code);
            }else {
                SDKAnalyticsCommon.sendEvent(context, "UserUnResolvableError", "UserUnResolvableError", "UserUnResolvableError_" + code);
            }
        }
    }

    public static String generatePlayerName(String email, List<String> players){
        int min = SDKRemoteConfigHelper.playerNameMinLength();
        int max = SDKRemoteConfigHelper.playerNameMaxLength();
        if(email == null)
            email = "P@g";
        if(email.indexOf("@") != -1)
            email = email.substring(0, email.indexOf("@")).replaceAll("[^a-zA-Z0-9]", "");
        else
            email = email.replaceAll("[^a-zA-Z0-9]", "");

        if(email.length() > max)
            email = email.substring(0, max);
        else if(email.length() < min){
            while (email.length() < min){
                email += new Random().nextInt(10);
            }
        }

        if(players.size() == 0) {
            if(email.length() >= min + 2)
                email = email.substring(0, email.length() - 3);
            else
                email = email.substring(0, min);
            email += new Random().nextInt(900) + 100;
            return email;
        } else {
            // With existing players the stem loses four characters, or is cut to min, and gets a
            // four-digit number from 1000 to 9999, drawn again until the name is not in players.
            if(email.length() >= min + 3)
                email = email.substring(0, email.length() - 4);
            else
                email = email.substring(0, min);
            int random = new Random().nextInt(9000);
            while (true){
                int number = random + 1000;
                if(!players.contains(email + number)){
                    return email + number;
                } else {
                    random = new Random().nextInt(9000);
                }
            }
        }
    }

    /**
     * Index 0 maps to "player_icons/icon1.png": indexes start at zero and file numbers at one.
     */
    public static String getPlayerImage(int index) {
        return "player_icons/icon" + (index + 1) + ".png";
    }
}
