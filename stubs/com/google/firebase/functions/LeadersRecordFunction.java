/*
 * Stand-in (not the product's server code): the server side of the "leadersRecord" callable. It
 * ranks the Firestore stand-in's records under leaderboards/{leaderboardId}/records by score
 * (equal scores share a rank), names each row from players/{uid}, and answers one page of 20
 * rows as JSON; on page 1 the caller's own row comes first.
 */
package com.google.firebase.functions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class LeadersRecordFunction implements FirebaseFunctions.Function {
    static final int PAGE_SIZE = 20;

    @Override
    public Object call(Object data) throws Exception {
        JSONObject request = new JSONObject(String.valueOf(data));
        int page = request.optInt("page", 1);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        List<DocumentSnapshot> records = db.collection("leaderboards").document(request.getString("leaderboardId"))
                .collection("records").orderBy("score", Query.Direction.DESCENDING).get().getResult().getDocuments();
        FirebaseUser caller = FirebaseAuth.getInstance().getCurrentUser();
        JSONArray players = new JSONArray();
        JSONObject own = null;
        long rank = 0;
        Long previousScore = null;
        for (int i = 0; i < records.size(); i++) {
            DocumentSnapshot record = records.get(i);
            long score = record.getLong("score");
            if (previousScore == null || score != previousScore) {
                rank = i + 1;
            }
            previousScore = score;
            JSONObject row = row(db, record, rank);
            if (page == 1 && caller != null && caller.getUid().equals(record.getId())) {
                own = row;
            }
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                players.put(row);
            }
        }
        if (own != null) {
            JSONArray withOwn = new JSONArray().put(own);
            for (int i = 0; i < players.length(); i++) {
                withOwn.put(players.get(i));
            }
            players = withOwn;
        }
        return new JSONObject().put("success", true).put("message", "").put("players", players).toString();
    }

    private static JSONObject row(FirebaseFirestore db, DocumentSnapshot record, long rank) throws Exception {
        DocumentSnapshot player = db.collection("players").document(record.getId()).get().getResult();
        return new JSONObject()
                .put("uId", record.getId())
                .put("pName", player.getString("playerName"))
                .put("img", player.getString("playerImg"))
                .put("avatarId", player.getString("avatarId"))
                .put("score", record.getLong("score"))
                .put("rank", rank);
    }
}
