/*
 * Signs a player in through an anonymous guest account, a Google account or a Facebook account
 * with Firebase Authentication, then writes the matching player document to Firestore and caches
 * it as JSON in shared preferences. Guest sign-in numbers the player from a shared counter inside
 * a Firestore transaction. Google and Facebook sign-in first try to link the credential to a
 * signed-in anonymous user, fall back to a plain sign-in when the account is already taken, and
 * then either refresh the stored player document or create one under a player name whose lowercase
 * search key no other player holds. After a Google or Facebook document is written,
 * onSignInSuccess moves a locally cached guest's leaderboard rows (and, for a type-2 guest, its
 * friends) to the new account and flags each configured leaderboard for a forced sync. All work
 * runs in Firebase and Graph listeners, so outcomes reach the caller only through the SDK client
 * callback and the caller's SignInCallback.
 */
package com.selrivio.sdk.client.signin;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache;
import com.selrivio.sdk.dao.ScoreManagerDao;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.Friend;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.fcm.FcmHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.CustomThreadPoolExecutor;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKNetworkHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds no fields; every method is static, and all state lives in Firebase Auth, Firestore, shared
 * preferences, the local score store and the SDK singleton.
 */
public class SignInHelper {

    /**
     * Implemented by the caller to learn how a sign-in attempt ended; the helper invokes it later
     * from task or Graph listeners, after the Firestore write succeeds or a step fails.
     */
    public interface SignInCallback {
        /**
         * @param isNewUser true when a new player record was created
         */
        void onSignInSuccess(boolean isNewUser);

        /**
         * Reached when a step fails: anonymous or credential sign-in, the guest counter
         * transaction, the player read or write, the unique-name search running out of attempts,
         * or the Facebook Graph request.
         */
        void onSignInFailure();
    }

    /**
     * Creates an anonymous Firebase account, reserves the next guest number in a Firestore
     * counter, and writes a type-2 player document named after that number, reporting success with
     * isNewUser true.
     */
    public static void guestLogin(final Activity activity, final SignInCallback callback) {
        SelriVioSDK.getInstance().mAuth().signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On failure nothing is written to Firestore or preferences; the else
                        // branch only logs and reports.
                        if (task.isSuccessful()) {
                            // Read right after the anonymous sign-in completes, so this is the
                            // account that sign-in just created and its uid becomes the document
                            // id below.
                            final FirebaseUser firebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                            // Type 2 is the value that getUser and saveUser map to the
                            // pref_guest_user_data_v2 key; the name guest is only a placeholder
                            // that the transaction below replaces with a numbered name.
                            final User user = new User.Builder()
                                    .uid(firebaseUser.getUid())
                                    .playerName("guest")
                                    .sdkVersion(67)
                                    .searchKey("guest".toLowerCase())
                                    .fcmToken(FcmHelper.fcmToken(activity))
                                    .playerType(2)
                                    .build();
                            // Runs before the write so the stored document already carries an
                            // avatar or an icon path.
                            prePopulatePlayerImg(user);
                            // The counter is read and bumped inside one Firestore transaction so
                            // concurrent guest sign-ins each get a distinct number; Firestore can
                            // rerun apply on contention, and each rerun simply sets the name again
                            // from the newer number.
                            SDKRemoteDatabaseHelper.firestoreDbInstance().runTransaction(new Transaction.Function<Void>() {
                                @Override
                                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                    DocumentReference guestIdRef = SDKRemoteDatabaseHelper.lastGuestId();
                                    DocumentSnapshot snapshot = transaction.get(guestIdRef);
                                    final long index;
                                    // Next number is the stored value plus one, so a counter
                                    // holding 41 gives guest42 and the counter is updated to 42.
                                    if (snapshot.exists()) {
                                        index = snapshot.getLong("gid") + 1;
                                        transaction.update(guestIdRef, "gid", index);
                                    } else {
                                        // No counter document yet: it is created with gid 1 and
                                        // this player becomes guest1.
                                        index = 1;
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("gid", index);
                                        transaction.set(guestIdRef, map);
                                    }
                                    // The same text serves as player name, user name and search
                                    // key, e.g. guest42 for all three, matching the lowercase
                                    // searchKey used by the name-clash query in createNewUser.
                                    final String name = "guest" + index;
                                    user.setPlayerName(name);
                                    user.setUserName(name);
                                    user.setSearchKey(name.toLowerCase());
                                    return null;
                                }
                            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The player document is written only after the transaction
                                    // commits, so the stored name carries the number the committed
                                    // transaction reserved.
                                    SDKRemoteDatabaseHelper.playerRecord(firebaseUser.getUid())
                                            .set(user)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // Cached under pref_guest_user_data_v2 because the
                                                    // user's type is 2; onSignInSuccess later reads it
                                                    // back to find this guest.
                                                    saveUser(activity, user);
                                                    // On this path only the global Elo leaderboards are
                                                    // flagged for a forced sync, and the SDK client
                                                    // callback is called directly rather than through
                                                    // onSignInSuccess, so no guest migration runs here.
                                                    for (String leaderBoardId : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                                                        PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                                "pref_force_sync_leaderboard_" + leaderBoardId, true);
                                                    }
                                                    // The SDK-level client callback fires before the
                                                    // caller's callback, both with isNewUser true.
                                                    SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(true);
                                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninSuccess", "GuestLogin", "FireStore_SetUser", "FireStore_SetUser_Success_2");
                                                    callback.onSignInSuccess(true);
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), e);
                                            // The player document write failed after the counter
                                            // was already bumped, so that guest number stays
                                            // consumed.
                                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "GuestLogin", "FS_SU_Fail", "FS_SU_Fails_2");
                                            callback.onSignInFailure();
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // The counter transaction failed, so no player document was
                                    // written.
                                    SelriVioSDK.getInstance().getClientCallback().logException(SignInHelper.class.getSimpleName(), e);
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "GuestLogin", "FS_GGI_Fail", "FS_GGI_Fail");
                                    callback.onSignInFailure();
                                }
                            });
                        } else {
                            // Anonymous sign-in itself failed; no counter or player document was
                            // touched.
                            SelriVioSDK.getInstance().getClientCallback().logException(SignInHelper.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "GuestLogin", "signInAnonymously", "signInAnonymously");
                            callback.onSignInFailure();
                        }
                    }
                });
    }

    /**
     * Public Google entry point; it always starts with isFirstAttempt true so a signed-in
     * anonymous user is first offered for linking.
     */
    public static void firebaseAuthWithGoogle(GoogleSignInAccount acct, Activity activity, SignInCallback callback) {
        firebaseAuthWithGoogle(acct, activity, callback, true);
    }

    /**
     * Signs in with a Google ID token and ends in either createNewUser or pushUserToServer;
     * isFirstAttempt false forces the plain sign-in branch and is used only for the retry after a
     * link collision.
     */
    private static void firebaseAuthWithGoogle(final GoogleSignInAccount acct, final Activity activity, final SignInCallback callback, boolean isFirstAttempt) {
        // Only the Google ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        final FirebaseUser firebaseUserAnonymous = GameServiceUtils.firebaseUser();
        // Linking is tried only for a signed-in anonymous user on the first attempt; a successful
        // link keeps the anonymous uid, so the guest's player document id and local data stay with
        // the account.
        if (firebaseUserAnonymous != null && firebaseUserAnonymous.isAnonymous() && isFirstAttempt) {
            SelriVioSDK.getInstance().mAuth().getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // After a successful link the user is always treated as new: a
                                // name is generated from the Google email with an empty list of
                                // tried names, and the new Google record is written over the
                                // document under the same uid.
                                FirebaseUser firebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                                createNewUser(GameServiceUtils.generatePlayerName(acct.getEmail(), new ArrayList<String>()), new ArrayList<String>(), acct, firebaseUser, activity, callback);
                            } else {
                                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                // A collision means the Google account already belongs to another
                                // Firebase user; retrying with isFirstAttempt false skips linking
                                // and signs into that account, and the false flag stops any
                                // further recursion.
                                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "LinkWithCredential", "Login", "LinkWithCredential_Failed", "LinkWithCredentialGo_Failed");
                                    firebaseAuthWithGoogle(acct, activity, callback, false);
                                } else {
                                    // Any other link error ends the attempt without trying a plain
                                    // sign-in.
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthGO_Failed");
                                    callback.onSignInFailure();
                                }
                            }
                        }
                    });
        } else {
            // Plain sign-in path, taken when no anonymous user is signed in or after a link
            // collision; the listener is bound to the activity.
            SelriVioSDK.getInstance().mAuth().signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        final FirebaseUser firebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                        // The player document is read from the server, not the local cache, so an
                        // offline device fails here rather than treating a cache miss as a missing
                        // player and creating a new one.
                        SDKRemoteDatabaseHelper.playerRecord(firebaseUser.getUid()).get(Source.SERVER)
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            DocumentSnapshot documentSnapshot = task.getResult();
                                            User user;
                                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                                user = documentSnapshot.toObject(User.class);
                                            } else {
                                                user = null;
                                            }
                                            // An existing player keeps its player name and search
                                            // key; only a missing email is filled in, while the
                                            // account's display name and photo overwrite the
                                            // stored ones when present.
                                            if (user != null) {
                                                if (user.getEmailId() == null) {
                                                    user.setEmailId(firebaseUser.getEmail());
                                                }
                                                if (!SDKUiUtils.isEmpty(firebaseUser.getDisplayName())) {
                                                    user.setUserName(firebaseUser.getDisplayName());
                                                }
                                                if (firebaseUser.getPhotoUrl() != null) {
                                                    user.setUserImageUrl(firebaseUser.getPhotoUrl().toString());
                                                }
                                                // Has no effect once the stored user already has an
                                                // avatar id.
                                                prePopulatePlayerImg(user);
                                                // The push token and SDK version are refreshed on
                                                // every sign-in so the rewritten document carries
                                                // current values.
                                                user.setFcmToken(FcmHelper.fcmToken(activity));
                                                user.setSdkVersion(67);
                                                // isNewUser false tells both callbacks this player
                                                // record already existed.
                                                pushUserToServer(user, false, activity, callback);
                                            } else {
                                                // A successful read with no document means this uid
                                                // has no player yet, so a new record is built with a
                                                // fresh name.
                                                createNewUser(GameServiceUtils.generatePlayerName(acct.getEmail(), new ArrayList<String>()), new ArrayList<String>(), acct, firebaseUser, activity, callback);
                                            }
                                        } else {
                                            // The reachability check runs on a pool thread and
                                            // only chooses which analytics event name to send; the
                                            // failure callback below does not wait for it.
                                            CustomThreadPoolExecutor.threadPoolExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (SDKNetworkHelper.isGoogleAvailable()) {
                                                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailedGoogleAvailable", "Login", "FS_UID_Fail", "FS_UID_FailGO_" + firebaseUser.getEmail());
                                                    } else {
                                                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailedGoogleNotAvailable", "Login", "FS_UID_Fail", "FS_UID_FailGO_" + firebaseUser.getEmail());
                                                    }
                                                }
                                            });
                                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "FS_UID_Fail", "FS_UID_FailGO_" + firebaseUser.getEmail());
                                            callback.onSignInFailure();
                                        }
                                    }
                                });
                    } else {
                        // If sign in fails, display a message to the user.
                        SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                        // Only this branch shows a toast; the Firestore read failure above fails
                        // silently apart from logging and the callback.
                        Toast.makeText(activity, activity.getResources().getString(R.string.mauth_login_error), Toast.LENGTH_SHORT).show();
                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthGO_Failed");
                        callback.onSignInFailure();
                    }
                }
            });
        }
    }

    /**
     * Facebook counterpart of the Google flow; it is public with isFirstAttempt exposed, so
     * callers pass true to allow linking a signed-in anonymous user and false to skip straight to
     * plain sign-in.
     */
    public static void firebaseAuthWithFB(final AccessToken accessToken, final Activity activity, final SignInCallback callback, boolean isFirstAttempt) {
        // The credential is built from the Facebook access token string.
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        final FirebaseUser firebaseUserAnonymous = GameServiceUtils.firebaseUser();
        if (firebaseUserAnonymous != null && firebaseUserAnonymous.isAnonymous() && isFirstAttempt) {
            SelriVioSDK.getInstance().mAuth().getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser firebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();
                                // The first name is generated from getEmail, which prefers an
                                // email found in the provider profiles over the account's own
                                // email.
                                createNewUserFromFB(GameServiceUtils.generatePlayerName(getEmail(firebaseUser), new ArrayList<String>()), new ArrayList<String>(), firebaseUser, activity, callback);
                            } else {
                                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                // On a collision the same token is retried with isFirstAttempt
                                // false, which signs into the existing Facebook-linked account and
                                // cannot recurse again.
                                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "LinkWithCredential", "Login", "LinkWithCredential_Failed", "LinkWithCredentialFB_Failed");
                                    firebaseAuthWithFB(accessToken, activity, callback, false);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthFB_Failed");
                                    callback.onSignInFailure();
                                }
                            }
                        }
                    });
        } else {
            SelriVioSDK.getInstance().mAuth().signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        final FirebaseUser firebaseUser = SelriVioSDK.getInstance().mAuth().getCurrentUser();

                        // Same server-only read as the Google path, so an offline failure never
                        // leads to creating a duplicate player.
                        SDKRemoteDatabaseHelper.playerRecord(firebaseUser.getUid())
                                .get(Source.SERVER)
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            DocumentSnapshot documentSnapshot = task.getResult();
                                            User user;
                                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                                user = documentSnapshot.toObject(User.class);
                                            } else {
                                                user = null;
                                            }
                                            if (user != null) {
                                                // Fields come from the provider-profile helpers
                                                // below rather than the account's own getters.
                                                if (user.getEmailId() == null) {
                                                    user.setEmailId(getEmail(firebaseUser));
                                                }
                                                // getDisplayName falls back to the text FB User, so
                                                // when no name exists anywhere that text replaces
                                                // the stored user name.
                                                if (!SDKUiUtils.isEmpty(getDisplayName(firebaseUser))) {
                                                    user.setUserName(getDisplayName(firebaseUser));
                                                }
                                                // getPhotoUrl returns an empty string when no photo
                                                // exists, so the stored image URL is then kept.
                                                if (!SDKUiUtils.isEmpty(getPhotoUrl(firebaseUser))) {
                                                    user.setUserImageUrl(getPhotoUrl(firebaseUser));
                                                }
                                                prePopulatePlayerImg(user);
                                                user.setFcmToken(FcmHelper.fcmToken(activity));
                                                user.setSdkVersion(67);
                                                // Existing Facebook players are pushed with
                                                // isNewUser false.
                                                pushUserToServer(user, false, activity, callback);
                                            } else {
                                                // No document for this uid, so a new Facebook player
                                                // is created; the Graph request inside it runs only
                                                // after a free name is found.
                                                createNewUserFromFB(GameServiceUtils.generatePlayerName(getEmail(firebaseUser), new ArrayList<String>()), new ArrayList<String>(), firebaseUser, activity, callback);
                                            }
                                        } else {
                                            CustomThreadPoolExecutor.threadPoolExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (SDKNetworkHelper.isGoogleAvailable()) {
                                                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailedGoogleAvailable", "Login", "FS_UID_Fail", "FS_UID_FailFB_" + firebaseUser.getEmail());
                                                    } else {
                                                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailedGoogleNotAvailable", "Login", "FS_UID_Fail", "FS_UID_FailFB_" + firebaseUser.getEmail());
                                                    }
                                                }
                                            });
                                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "FS_UID_Fail", "FS_UID_FailFB_" + firebaseUser.getEmail());
                                            callback.onSignInFailure();
                                        }
                                    }
                                });
                    } else {
                        // If sign in fails, display a message to the user.
                        SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                        Toast.makeText(activity, activity.getResources().getString(R.string.mauth_login_error), Toast.LENGTH_SHORT).show();
                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "MAuth_Failed", "MAuthFB_Failed");
                        callback.onSignInFailure();
                    }
                }
            });
        }
    }

    /**
     * Builds a type-0 Google player and accepts playerName only if no player document has the same
     * lowercase search key; on a clash the name is added to prevPlayerNames and another is
     * generated that avoids all of them, recursing until a free name is found or the remote-config
     * limit is passed.
     */
    private static void createNewUser(final String playerName,
                                      final List<String> prevPlayerNames,
                                      final GoogleSignInAccount signInAccount,
                                      final FirebaseUser firebaseUser,
                                      final Activity activity,
                                      final SignInCallback callback) {

        // gid holds the Google account id, and a missing photo is stored as an empty image URL
        // rather than null.
        final User user = new User.Builder()
                .uid(firebaseUser.getUid())
                .gid(signInAccount.getId())
                .playerName(playerName)
                .sdkVersion(67)
                .searchKey(playerName.toLowerCase())
                .fcmToken(FcmHelper.fcmToken(activity))
                .userName(firebaseUser.getDisplayName())
                .emailId(firebaseUser.getEmail())
                .playerType(0)
                .userImageUrl(firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "")
                .build();
        prePopulatePlayerImg(user);
        // Matching on the lowercase searchKey means names that differ only in case count as taken.
        SDKRemoteDatabaseHelper.playersTable()
                .whereEqualTo("searchKey", playerName.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = task.getResult();
                            if (snapshot != null && !snapshot.isEmpty()) {
                                // The list is shared across recursive calls, so its size counts
                                // how many names were tried so far.
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateReAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateReAttemptGO_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());

                                // With a limit of 3, clashes on the first three names leave sizes
                                // 1, 2 and 3 and each triggers a retry; a clash on the fourth name
                                // makes the size 4, which exceeds 3, so sign-in fails.
                                if (prevPlayerNames.size() <= SDKRemoteConfigHelper.playerNameGenerateMaxAttempts()) {
                                    createNewUser(GameServiceUtils.generatePlayerName(signInAccount.getEmail(), prevPlayerNames),
                                            prevPlayerNames,
                                            signInAccount,
                                            firebaseUser,
                                            activity,
                                            callback);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateMaxAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateMaxAttemptGO_" + user.getEmailId());
                                    callback.onSignInFailure();
                                }
                            } else {
                                // The free name is added only so the analytics event reports the
                                // attempt number, e.g. attempt_1 when the first name was free.
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerated", "Login", "CreateNewUser", "UniquePlayerIdGeneratedGO_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());
                                // New Google players are pushed with isNewUser true.
                                pushUserToServer(user, true, activity, callback);
                            }
                        } else {
                            // A failed name query ends sign-in; it is not retried.
                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "CreateNewUser", "CreateNewUserGO_" + user.getEmailId());
                            callback.onSignInFailure();
                        }
                    }
                });
    }

    /**
     * Facebook version of createNewUser: builds a type-3 player without a gid, runs the same
     * search-key clash loop, and once a free name is found fetches the Facebook id and name
     * through the Graph API before pushing.
     */
    private static void createNewUserFromFB(final String playerName,
                                            final List<String> prevPlayerNames,
                                            final FirebaseUser firebaseUser,
                                            final Activity activity,
                                            final SignInCallback callback) {

        final User user = new User.Builder()
                .uid(firebaseUser.getUid())
                .playerName(playerName)
                .sdkVersion(67)
                .searchKey(playerName.toLowerCase())
                .fcmToken(FcmHelper.fcmToken(activity))
                .userName(getDisplayName(firebaseUser))
                .emailId(getEmail(firebaseUser))
                .playerType(3)
                .userImageUrl(getPhotoUrl(firebaseUser))
                .build();
        // Avatar or icon is assigned before the clash check, so it is reassigned on each retry
        // because each call builds a new user.
        prePopulatePlayerImg(user);

        SDKRemoteDatabaseHelper.playersTable()
                .whereEqualTo("searchKey", playerName.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = task.getResult();
                            if (snapshot != null && !snapshot.isEmpty()) {
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateReAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateReAttemptFB_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());

                                // Same limit rule as the Google loop: a clash that makes the
                                // tried-name count exceed the configured maximum fails sign-in.
                                if (prevPlayerNames.size() <= SDKRemoteConfigHelper.playerNameGenerateMaxAttempts()) {
                                    // Retries generate names from the account's own getEmail,
                                    // whereas the first name came from the provider-profile helper
                                    // getEmail.
                                    createNewUserFromFB(GameServiceUtils.generatePlayerName(firebaseUser.getEmail(), prevPlayerNames),
                                            prevPlayerNames,
                                            firebaseUser,
                                            activity,
                                            callback);
                                } else {
                                    SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerateMaxAttempt", "Login", "CreateNewUser", "UniquePlayerIdGenerateMaxAttemptFB_" + user.getEmailId());
                                    callback.onSignInFailure();
                                }
                            } else {
                                prevPlayerNames.add(playerName);
                                SDKAnalyticsCommon.sendCustomEvent(activity, "UniquePlayerIdGenerated", "Login", "CreateNewUser", "UniquePlayerIdGeneratedFB_" + user.getEmailId() + "_attempt_" + prevPlayerNames.size());

                                // Uses the Facebook SDK's current access token, not the token
                                // passed to firebaseAuthWithFB, to ask for the signed-in user's
                                // profile.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    // If the Graph call failed, object is null or lacks
                                                    // a field, and the resulting exception is caught
                                                    // below and reported as a sign-in failure.
                                                    user.setFid(object.getString("id"));
                                                    user.setFbName(object.getString("name"));
                                                    // The user is cached under pref_user_data before the
                                                    // push; saveUser writes the same key again once the
                                                    // Firestore write succeeds.
                                                    PrefDao.saveStringVal(activity, "pref_user_data", new Gson().toJson(user));
                                                    pushUserToServer(user, true, activity, callback);
                                                } catch (Exception e) {
                                                    SelriVioSDK.getInstance().getClientCallback().logException(SignInHelper.class.getSimpleName(), e);
                                                    SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "GraphRequest", "GraphRequest_" + user.getEmailId());
                                                    callback.onSignInFailure();
                                                }
                                            }
                                        }
                                );
                                Bundle parameters = new Bundle();
                                // Restricts the Graph response to the id and name fields read in
                                // the callback above.
                                parameters.putString("fields", "id,name");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }
                        } else {
                            SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "CreateNewUser", "CreateNewUserFB_" + user.getEmailId());
                            callback.onSignInFailure();
                        }
                    }
                });
    }

    /**
     * Returns the first non-null display name among the provider profiles in the order
     * getProviderData lists them, then the account's own name, then the text FB User, so it never
     * returns null.
     */
    public static String getDisplayName(FirebaseUser firebaseUser) {
        for (UserInfo profile : firebaseUser.getProviderData()) {
            if (profile.getDisplayName() != null) {
                return profile.getDisplayName();
            }
        }
        return firebaseUser.getDisplayName() != null ? firebaseUser.getDisplayName() : "FB User";
    }

    /**
     * Same lookup order as getDisplayName but for email; unlike the other helpers it can return
     * null when no email exists anywhere.
     */
    public static String getEmail(FirebaseUser firebaseUser) {
        for (UserInfo profile : firebaseUser.getProviderData()) {
            if (profile.getEmail() != null) {
                return profile.getEmail();
            }
        }
        return firebaseUser.getEmail() != null ? firebaseUser.getEmail() : null;
    }

    /**
     * Same lookup order for the photo URL, returned as a string; an empty string is returned when
     * none exists, never null.
     */
    public static String getPhotoUrl(FirebaseUser firebaseUser) {
        for (UserInfo profile : firebaseUser.getProviderData()) {
            if (profile.getPhotoUrl() != null) {
                return profile.getPhotoUrl().toString();
            }
        }
        return firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "";
    }

    /**
     * Replaces the whole player document under the user's uid; only after that write succeeds is
     * the user cached locally, the guest migration in onSignInSuccess run, and both callbacks told
     * the outcome.
     */
    private static void pushUserToServer(final User user, final boolean isNewUser, final Activity activity, final SignInCallback callback) {
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Caching comes first, so the preference for this player's type is already
                        // up to date when onSignInSuccess reads the SDK's current user and the
                        // cached guest records.
                        saveUser(activity, user);
                        onSignInSuccess(isNewUser);
                        // The analytics label ends with the player type, e.g.
                        // FireStore_SetUser_Success_0 for a Google player.
                        SDKAnalyticsCommon.sendCustomEvent(activity, "SigninSuccess", "Login", "FireStore_SetUser", "FireStore_SetUser_Success_" + user.getPlayerType());
                        // The SDK client callback is invoked inside onSignInSuccess above, so it
                        // fires before the caller's callback.
                        callback.onSignInSuccess(isNewUser);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                SDKLoggingHelper.logException(SignInHelper.class.getSimpleName(), e);
                // The failure label joins the player type and email with no separator.
                SDKAnalyticsCommon.sendCustomEvent(activity, "SigninFailed", "Login", "FS_SU_Fail", "FS_SU_Fail_" + user.getPlayerType() + user.getEmailId());
                callback.onSignInFailure();
            }
        });
    }

    /**
     * Decides what to do with a cached guest after a Google or Facebook sign-in: no cached guest
     * just flags every leaderboard for a forced sync; a guest with the same uid was linked, so
     * only its cache entry is dropped; a guest with another uid has its local leaderboard rows
     * marked for migration and its server copies, player document and cache removed.
     */
    private static void onSignInSuccess(boolean isNewUser) {
        User currentUser = SelriVioSDK.getInstance().getUser();
        // The newer type-2 guest cache is checked first and the older type-1 cache only if it is
        // empty; getUser returns null when the stored JSON's type does not match the key.
        User guestUser = getUser(SelriVioSDK.getInstance().getAppContext(), 2);
        if (guestUser == null) {
            guestUser = getUser(SelriVioSDK.getInstance().getAppContext(), 1);
        }
        if (guestUser != null) {
            // Equal uids mean the anonymous account was linked in place, so its records already
            // belong to the signed-in user and no migration is needed.
            if (guestUser.getUid().equals(currentUser.getUid())) {
                // Clears the v2 guest key even when the guest came from the type-1 key.
                PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_guest_user_data_v2", null);
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
            } else {
                // For each lifetime leaderboard the guest's local row is flagged for migration and
                // stored again, its server record under the guest uid is deleted, and the
                // force-sync flag is set whether or not a row existed.
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
                    LeaderBoardData leaderBoardData = ScoreManagerDao.getLeaderBoardData(guestUser.getUid(), leaderBoardId);
                    if (leaderBoardData != null) {
                        leaderBoardData.setGuestRecordToMigrate(true);
                        // The null first argument is passed the same way to every insert in this
                        // method.
                        ScoreManagerDao.insertLeaderBoardData(null, leaderBoardData);
                        SDKRemoteDatabaseHelper.leaderBoardRecord(leaderBoardData.getId(), leaderBoardData.getuId()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
                    // Only the most recent weekly row is migrated; its server record is addressed
                    // by guest uid, week number and year.
                    WeeklyLeaderBoard weeklyLeaderBoard = ScoreManagerDao.getRecentWeeklyLeaderBoard(guestUser.getUid(), leaderBoardId);
                    if (weeklyLeaderBoard != null) {
                        weeklyLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertWeeklyLeaderBoard(null, weeklyLeaderBoard);
                        SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(weeklyLeaderBoard.getId(), guestUser.getUid(), weeklyLeaderBoard.getWeekNum(), weeklyLeaderBoard.getYear()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
                    // Likewise only the most recent monthly row, whose server record is addressed
                    // by guest uid, month and year.
                    MonthlyLeaderBoard monthlyLeaderBoard = ScoreManagerDao.getRecentMonthlyLeaderBoard(guestUser.getUid(), leaderBoardId);
                    if (monthlyLeaderBoard != null) {
                        monthlyLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertMonthlyLeaderBoard(null, monthlyLeaderBoard);
                        SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(monthlyLeaderBoard.getId(), guestUser.getUid(), monthlyLeaderBoard.getMonth(), monthlyLeaderBoard.getYear()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
                    // Elo rows follow the lifetime pattern, with the server record addressed by
                    // the row's own uid.
                    EloLeaderBoard eloLeaderBoard = ScoreManagerDao.getEloLeaderBoard(guestUser.getUid(), leaderBoardId);
                    if (eloLeaderBoard != null) {
                        eloLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertEloLeaderBoard(null, eloLeaderBoard);
                        SDKRemoteDatabaseHelper.eloLeaderBoardRecord(eloLeaderBoard.getId(), eloLeaderBoard.getuId()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                for (String leaderBoardId : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                    // Global Elo rows are handled the same way as the Elo rows above.
                    GlobalEloLeaderBoard globalEloLeaderBoard = ScoreManagerDao.getGlobalEloLeaderBoard(guestUser.getUid(), leaderBoardId);
                    if (globalEloLeaderBoard != null) {
                        globalEloLeaderBoard.setGuestRecordToMigrate(true);
                        ScoreManagerDao.insertGlobalEloLeaderBoard(null, globalEloLeaderBoard);
                        SDKRemoteDatabaseHelper.globalEloLeaderBoardRecord(globalEloLeaderBoard.getId(), globalEloLeaderBoard.getuId()).delete();
                    }
                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                            "pref_force_sync_leaderboard_" + leaderBoardId, true);
                }
                // Type-2 guests own a player document under their uid, which is deleted here along
                // with the v2 cache and the in-memory friends cache.
                if (guestUser.getPlayerType() == 2) {
                    SDKRemoteDatabaseHelper.playerRecord(guestUser.getUid()).delete();
                    PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_guest_user_data_v2", null);
                    PlayWithFriendsCache.getInstance().clearCache();
                    // The guest's friends are copied newest-first under the signed-in uid, each
                    // keyed by the friend's id, so an entry with the same id already there is
                    // replaced; a failed or empty read copies nothing and reports nothing.
                    SDKRemoteDatabaseHelper.friendsListRecord(guestUser.getUid())
                            .orderBy("lastModificationTime", Query.Direction.DESCENDING)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        QuerySnapshot querySnapshot = task.getResult();
                                        if (querySnapshot != null && !querySnapshot.isEmpty()) {
                                            for (DocumentSnapshot snapshot : querySnapshot.getDocuments()) {
                                                Friend friend = snapshot.toObject(Friend.class);
                                                if (friend != null) {
                                                    // currentUser was read at the start of the method,
                                                    // so friends land under the account that was signed
                                                    // in when onSignInSuccess ran.
                                                    SDKRemoteDatabaseHelper.friendsListRecord(currentUser.getUid())
                                                            .document(friend.getId())
                                                            .set(friend);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // Type-1 guests live in a separate guest collection and the older preference
                    // key, so both are cleared instead.
                    SDKRemoteDatabaseHelper.deprecatedGuestPlayerRecord(guestUser.getUid()).delete();
                    PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_guest_user_data", null);
                }
            }
        } else {
            // No cached guest of either type: only the force-sync flags are set for every
            // leaderboard id.
            for (String leaderBoardId : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                        "pref_force_sync_leaderboard_" + leaderBoardId, true);
            }
            for (String leaderBoardId : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                        "pref_force_sync_leaderboard_" + leaderBoardId, true);
            }
            for (String leaderBoardId : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                        "pref_force_sync_leaderboard_" + leaderBoardId, true);
            }
            for (String leaderBoardId : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                        "pref_force_sync_leaderboard_" + leaderBoardId, true);
            }
            for (String leaderBoardId : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
                PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                        "pref_force_sync_leaderboard_" + leaderBoardId, true);
            }
        }
        // Fires once the synchronous steps finish; the server deletes and the friends copy started
        // above may still be in flight.
        SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(isNewUser);
    }

    /**
     * Reads a cached user by type: 1 maps to pref_guest_user_data, 2 to pref_guest_user_data_v2,
     * any other value to pref_user_data. A user is returned only when the stored type equals the
     * requested one, so a Google player (type 0) cached under pref_user_data is returned for 0 but
     * gives null for 3. A missing or empty value also gives null.
     */
    public static User getUser(Context context, int userType) {
        String userJson;
        if (userType == 1) {
            userJson = PrefDao.getStringVal(context, "pref_guest_user_data");
        } else if (userType == 2) {
            userJson = PrefDao.getStringVal(context, "pref_guest_user_data_v2");
        } else {
            userJson = PrefDao.getStringVal(context, "pref_user_data");
        }
        if (userJson != null && !userJson.isEmpty()) {
            Gson gsonParser = new Gson();
            User user = gsonParser.fromJson(userJson, User.class);
            if (user.getPlayerType() == userType) {
                return user;
            }
        }
        return null;
    }

    /**
     * Writes the user as JSON under the key its type maps to; types 0 and 3 share pref_user_data,
     * so the latest saved signed-in account replaces the earlier one.
     */
    public static void saveUser(Context context, User user) {
        String userJson = new Gson().toJson(user);
        if (user.getPlayerType() == 1) {
            PrefDao.saveStringVal(context, "pref_guest_user_data", userJson);
        } else if (user.getPlayerType() == 2) {
            PrefDao.saveStringVal(context, "pref_guest_user_data_v2", userJson);
        } else {
            PrefDao.saveStringVal(context, "pref_user_data", userJson);
        }
    }

    /**
     * Gives a user a picture when it has none. With avatars supported and no avatar id, an empty
     * image gets a random avatar's icon and id, while an existing image is matched to its avatar
     * id. Without avatar support an empty image gets a random bundled icon path. A user that
     * already has an avatar id, or an empty avatar list, is left unchanged.
     */
    public static void prePopulatePlayerImg(User user) {
        if (SelriVioSDK.getInstance().getClient().isAvatarSupported()) {
            if (user.getAvatarId() == null) {
                List<AvatarData> avatarList = SelriVioSDK.getInstance().getClientCallback().getAvatarList(true);
                // An empty avatar list leaves the user without an avatar id and, when no image is
                // set, without any image.
                if (!avatarList.isEmpty()) {
                    if (SDKUiUtils.isEmpty(user.getPlayerImg())) {
                        // nextInt over the list size picks each avatar with equal chance, e.g.
                        // index 0 to 9 for ten avatars.
                        AvatarData data = avatarList.get(new Random().nextInt(avatarList.size()));
                        user.setPlayerImg(data.getOldIconImg());
                        user.setAvatarId(data.getAvatarId());
                    } else {
                        // The first avatar whose icon equals the stored image supplies the id;
                        // with no match the avatar id stays null and the image is kept.
                        for (AvatarData data : avatarList) {
                            if (SDKUiUtils.isNotEmpty(data.getOldIconImg())) {
                                if (data.getOldIconImg().equals(user.getPlayerImg())) {
                                    user.setAvatarId(data.getAvatarId());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (SDKUiUtils.isEmpty(user.getPlayerImg())) {
                // nextInt(24) yields 0 to 23, so adding 1 gives icon1.png through icon24.png, e.g.
                // a draw of 6 gives player_icons/icon7.png.
                user.setPlayerImg("player_icons/icon" + (new Random().nextInt(24) + 1) + ".png");
            }
        }
    }
}
