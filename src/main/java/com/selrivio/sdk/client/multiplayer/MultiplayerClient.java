/*
 * Gives the game the intents for the match screens, and keeps in one process-wide map the rooms
 * those screens matched, so that startGame can turn a room id returned by a screen into a live
 * GamePlayManager. The map lives only in memory, so the id must reach startGame in the same
 * process that recorded the room. The play-again, match-again and startGame paths cast the context
 * to Activity, so the client must be built with an Activity for them.
 */
package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationInboxActivity;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Online matches: the screens that find an opponent (each finishes with RESULT_OK and the extras
 * "match_room_id" and "match_game_variant"), the answers to invitations, and the live match of a
 * room found here.
 */
public class MultiplayerClient {
    public static final String EXTRA_ROOM_ID = "match_room_id";
    public static final String EXTRA_GAME_VARIANT = "match_game_variant";

    /** The rooms matched while the app runs, by room id: startGame plays these. */
    private static final Map<String, MatchRoom> MATCHED_ROOMS = new HashMap<>();

    private final Context context;

    public MultiplayerClient(Context context) {
        this.context = context;
    }

    /**
     * Package-private, so only this package records rooms. A room whose id is already present
     * replaces the earlier entry, and nothing in this class ever removes one.
     */
    static void roomMatched(MatchRoom room) {
        MATCHED_ROOMS.put(room.getRoomId(), room);
    }

    static MatchRoom matchedRoom(String roomId) {
        // A null id yields null at once rather than looking up the null key.
        return roomId == null ? null : MATCHED_ROOMS.get(roomId);
    }

    public Intent getQuickMatchRoomIntent(int gameVariant) {
        return MatchRoomActivity.intent(context, MatchRoomActivity.MODE_QUICK, gameVariant);
    }

    public Intent getSelectOpponentsIntent(int gameVariant) {
        return MatchRoomActivity.intent(context, MatchRoomActivity.MODE_FRIENDS, gameVariant);
    }

    public Intent getInvitationInboxIntent() {
        return new Intent(context, InvitationInboxActivity.class);
    }

    /**
     * Joins the room with this id (a shared link); requestCode comes back in the result.
     */
    public Intent getJoinRoomIntent(int requestCode, String roomId) {
        // Join mode passes variant 0; the room to join and the request code travel as extras
        // instead.
        return MatchRoomActivity.intent(context, MatchRoomActivity.MODE_JOIN, 0)
                .putExtra(MatchRoomActivity.EXTRA_JOIN_ROOM_ID, roomId)
                .putExtra(MatchRoomActivity.EXTRA_REQUEST_CODE, requestCode);
    }

    /**
     * Play again (result 104 of the game screen, data its intent): the same opponent is invited
     * to a new room, through the play-with-friends screen (request 9001).
     */
    public void resolvePlayAgainRequest(Intent data, int gameVariant) {
        Intent intent = getSelectOpponentsIntent(gameVariant);
        // Without data the screen opens as a plain friends search with no rematch room.
        if (data != null) {
            intent.putExtra(MatchRoomActivity.EXTRA_REMATCH_ROOM_ID, data.getStringExtra(EXTRA_ROOM_ID));
        }
        ((Activity) context).startActivityForResult(intent, 9001);
    }

    /**
     * New match (result 106 of a quick game): another quick match (request 9002).
     */
    public void resolveMatchAgainRequest(Intent data, int gameVariant) {
        ((Activity) context).startActivityForResult(getQuickMatchRoomIntent(gameVariant), 9002);
    }

    /**
     * Refuses the invitation this opponent sent: it leaves the inbox, and the room is no longer
     * offered, which the opponent's waiting screen shows.
     */
    public void rejectInvitation(String opponentUid) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null || opponentUid == null) {
            return;
        }
        // Reads the room the opponent left under this player's invitations, clears that room's
        // toBeJoiner field, then deletes the invitation. When no invitation is there the room is
        // null, so only the removal of the empty record runs.
        SDKRemoteDatabaseHelper.invitationsRecord(user.getUid()).child(opponentUid).get().addOnSuccessListener(snapshot -> {
            MatchRoom room = snapshot.getValue(MatchRoom.class);
            if (room != null) {
                SDKRemoteDatabaseHelper.matchRoomRecord(room.getRoomId()).child("toBeJoiner").removeValue();
            }
            snapshot.getRef().removeValue();
        });
    }

    /**
     * The live match of a room matched here, or null when there is no such room.
     */
    public GamePlayManager startGame(String matchRoomId, GamePlayCallback callback) {
        MatchRoom room = matchedRoom(matchRoomId);
        User user = SelriVioSDK.getInstance().getUser();
        // A room without joiner info has no opponent, so no match is built and the caller gets
        // null.
        if (room == null || user == null || room.getJoinerPlayerInfo() == null) {
            return null;
        }
        return new GamePlayManager((Activity) context, room, user.getUid(), callback);
    }
}
