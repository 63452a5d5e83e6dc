/*
 * Implements the account side of the SDK client: it checks for a cached Google account, builds a
 * PlayerInfo snapshot from the stored user and three leaderboard records, opens the profile and
 * sign-in screens, signs out, and signs in silently through Firebase. handleSDKUpdate checks the
 * stored player name after an update. A name with characters other than ASCII letters and digits,
 * or one longer than the remote-config limit, is replaced by a generated one. updatePlayerName
 * checks each candidate against the remote players table and regenerates until one is free.
 * Otherwise the user is stamped with the current SDK version and saved both locally and remotely.
 */
package com.selrivio.sdk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.callback.SignInCallback;
import com.selrivio.sdk.client.profile.ProfileActivity;
import com.selrivio.sdk.client.signin.SignInActivity;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class UserClient implements Client {
    /**
     * Kept for the object's lifetime and used for account lookups, intents, preferences and
     * analytics events.
     */
    private Context context;

    public UserClient(Context context) {
        this.context = context;
    }

    //region Public Methods
    @Override
    public boolean canSilentSignIn() {
        // True only when GameServiceUtils finds a signed-in Google account for this context.
        GoogleSignInAccount account = GameServiceUtils.signInAccount(context);
        return account != null;
    }

    /**
     * Each leaderboard record is fetched with the first flag set to true. A missing record falls
     * back to 0 for score and win, draw and loss counts, and to the client's initialElo for both
     * Elo values. The user is read without a null check, so a signed-in user is needed here.
     */
    @Override
    public PlayerInfo getPlayerInfo(int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        LeaderBoardData leaderBoardData = SelriVioSDK.getInstance()
                .leaderboardClient(context)
                .leaderBoardData(true, gameVariant);
        EloLeaderBoard eloLeaderBoard = SelriVioSDK.getInstance()
                .leaderboardClient(context)
                .eloLeaderBoard(true, gameVariant);
        GlobalEloLeaderBoard globalEloLeaderBoard = SelriVioSDK.getInstance()
                .leaderboardClient(context)
                .globalEloLeaderBoard(true, gameVariant);
        return new PlayerInfo.Builder()
                .uid(user.getUid())
                .playerName(user.getPlayerName())
                .imgUri(user.getPlayerImg())
                .avatarId(user.getAvatarId())
                .score(leaderBoardData != null ? leaderBoardData.getScore() : 0)
                .wCnt(leaderBoardData != null ? leaderBoardData.getwCnt() : 0)
                .dCnt(leaderBoardData != null ? leaderBoardData.getdCnt() : 0)
                .lCnt(leaderBoardData != null ? leaderBoardData.getlCnt() : 0)
                .elo(eloLeaderBoard != null ? eloLeaderBoard.getScore() : SelriVioSDK
                        .getInstance().getClient().initialElo())
                .gElo(globalEloLeaderBoard != null ? globalEloLeaderBoard.getScore() : SelriVioSDK
                        .getInstance().getClient().initialElo())
                .playerType(user.getPlayerType())
                .fcmToken(user.getFcmToken())
                .sdkVersion(67)
                .build();
    }

    @Override
    public Intent getProfileEditIntent() {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    @Override
    public void handleSDKUpdate() {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }
        // Removes every character that is not an ASCII letter or digit. For example, "Ann_99"
        // strips to "Ann99", which differs, so the name is regenerated. "Ann99" itself passes as
        // long as it is within the length limit.
        String strippedName = user.getPlayerName().replaceAll("[^a-zA-Z0-9]", "");
        if (!strippedName.equals(user.getPlayerName())
                || user.getPlayerName().length() > SDKRemoteConfigHelper.playerNameMaxLength()) {
            SDKAnalyticsCommon.sendCustomEvent(context,
                    "SpecialPlayerNameFound",
                    "AppUpdate",
                    "AppUpdate",
                    "SpecialPlayerNameFound_" + user.getEmailId());
                // Generation starts with an empty list of rejected names, which updatePlayerName
                // then grows with each candidate it tries.
                String playerName = GameServiceUtils
                        .generatePlayerName(user.getEmailId(), new ArrayList<>());
                updatePlayerName(user, playerName, new ArrayList<>());
        } else {
            // A valid name is kept. Only the SDK version and image are refreshed before the whole
            // user record is saved locally and written to its remote player record.
            user.setSdkVersion(67);
            SignInHelper.prePopulatePlayerImg(user);
            SignInHelper.saveUser(context, user);
            SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
        }
    }

    @Override
    public void signOut() {
        // The steps run in order: Google sign-out, Firebase sign-out, clearing the stored user
        // under pref_user_data, then notifying the host. An exception stops the remaining steps
        // and is only logged, so a failure in an early step leaves the later ones undone.
        try {
            GameServiceUtils.googleApiClient(context).signOut();
            SelriVioSDK.getInstance().mAuth().signOut();
            PrefDao.saveStringVal(context, "pref_user_data", null);
            SelriVioSDK.getInstance().getClientCallback().onSignOut();
        } catch (Exception exception) {
            SDKLoggingHelper.logException(SelriVioSDK.class.getSimpleName(), exception);
        }
    }

    @Override
    public void silentSignIn(Activity activity, SignInCallback callback) {
        // With no cached Google account nothing happens, and the callback is called for neither
        // success nor failure.
        GoogleSignInAccount account = GameServiceUtils.signInAccount(activity);
        if (account != null) {
            SignInHelper.firebaseAuthWithGoogle(account, activity, new SignInHelper.SignInCallback() {
                @Override
                public void onSignInFailure() {
                    if (callback != null) {
                        callback.onSignInFailure();
                    }
                }

                @Override
                public void onSignInSuccess(boolean newUser) {
                    // The host's ClientCallback is told first, with the new-user flag; the
                    // caller's callback may be null and then receives nothing.
                    SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(newUser);
                    if (callback != null) {
                        callback.onSignInSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void updateServerTime() {
        SDKRemoteDatabaseHelper.getServerTime(new ServerTimeCallback() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(long timestamp) {

            }
        });
    }
    //endregion

    //region Private Methods
    private void updatePlayerName(User user, String playerName, ArrayList<String> prevPlayerNames) {
        // Players are matched by searchKey against the lowercased candidate, so the comparison
        // ignores case. A failed query ends the chain with the user left unchanged and nothing
        // saved.
        SDKRemoteDatabaseHelper.playersTable()
                .whereEqualTo("searchKey", playerName.toLowerCase()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot queryDocumentSnapshots = task.getResult();
                            if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                                // A taken name is added to the list and a new candidate is
                                // generated from that list, then queried again. For example, if
                                // "abc12" is taken, the list becomes [abc12], the event reports
                                // attempt_1 and the next candidate is checked.
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(context, "SpecialPlayerNameFound_Regenerate",
                                        "AppUpdate",
                                        "AppUpdate",
                                        "SpecialPlayerNameFound_Regenerate_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                String newPlayerName = GameServiceUtils
                                        .generatePlayerName(user.getEmailId(), prevPlayerNames);
                                updatePlayerName(user, newPlayerName, prevPlayerNames);
                            } else {
                                // The accepted name is counted too, so a first candidate that is
                                // free reports attempt_1.
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(context, "SpecialPlayerNameFoundGenerated",
                                        "AppUpdate",
                                        "AppUpdate",
                                        "SpecialPlayerNameFoundGenerated_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                // The free name is applied with a lowercased search key and the
                                // current SDK version, saved locally, then written remotely.
                                user.setSdkVersion(67);
                                user.setSearchKey(playerName.toLowerCase());
                                user.setPlayerName(playerName);
                                SignInHelper.prePopulatePlayerImg(user);
                                SignInHelper.saveUser(context, user);
                                SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
                            }
                        }
                    }
                });
    }
    //endregion
}
