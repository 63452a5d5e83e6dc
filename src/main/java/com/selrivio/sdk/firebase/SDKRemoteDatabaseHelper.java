package com.selrivio.sdk.firebase;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.utils.PrefDao;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableReference;

/**
 * Where the SDK's records live remotely. Firestore: players/{uid} (with friends/{id}),
 * guest_players/{uid}, counters/last_guest_id, and leaderboards/{board}/records/{uid}, where a
 * weekly or monthly board is named {id}_{year}_{week or month}. The Realtime Database gives the
 * server time.
 */
public class SDKRemoteDatabaseHelper {
    public static final String PREF_SERVER_TIME = "pref_server_time";

    public static FirebaseFirestore firestoreDbInstance() {
        return FirebaseFirestore.getInstance();
    }

    public static CollectionReference playersTable() {
        return firestoreDbInstance().collection("players");
    }

    public static DocumentReference playerRecord(String uid) {
        return playersTable().document(uid);
    }

    public static DocumentReference deprecatedGuestPlayerRecord(String uid) {
        return firestoreDbInstance().collection("guest_players").document(uid);
    }

    public static DocumentReference lastGuestId() {
        return firestoreDbInstance().collection("counters").document("last_guest_id");
    }

    public static CollectionReference friendsListRecord(String uid) {
        return playerRecord(uid).collection("friends");
    }

    public static DocumentReference leaderBoardRecord(String leaderboardId, String uid) {
        return boardRecords(leaderboardId).document(uid);
    }

    public static DocumentReference eloLeaderBoardRecord(String leaderboardId, String uid) {
        return boardRecords(leaderboardId).document(uid);
    }

    public static DocumentReference globalEloLeaderBoardRecord(String leaderboardId, String uid) {
        return boardRecords(leaderboardId).document(uid);
    }

    public static DocumentReference weeklyLeaderBoardRecord(String leaderboardId, String uid, int weekNum, int year) {
        return boardRecords(leaderboardId + "_" + year + "_" + weekNum).document(uid);
    }

    public static DocumentReference monthlyLeaderBoardRecord(String leaderboardId, String uid, int month, int year) {
        return boardRecords(leaderboardId + "_" + year + "_" + month).document(uid);
    }

    private static CollectionReference boardRecords(String board) {
        return firestoreDbInstance().collection("leaderboards").document(board).collection("records");
    }

    /**
     * The callable that ranks a leaderboard's records, one page at a time (LeadersRequest in,
     * LeadersResponse out, both as JSON).
     */
    public static HttpsCallableReference leadersRecord() {
        return FirebaseFunctions.getInstance().getHttpsCallable("leadersRecord");
    }

    /**
     * Writes the server's timestamp to a fresh node, reads it back, saves it for
     * SelriVioSDK.serverTime() and hands it to the callback.
     */
    public static void getServerTime(final ServerTimeCallback callback) {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("server_time").push();
        ref.setValue(ServerValue.TIMESTAMP);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Long time = snapshot.getValue(Long.class);
                ref.removeValue();
                if (time == null) {
                    callback.onFailed();
                    return;
                }
                PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), PREF_SERVER_TIME, time);
                callback.onSuccess(time);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onFailed();
            }
        });
    }
}
