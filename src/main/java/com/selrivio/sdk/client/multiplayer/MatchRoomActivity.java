/*
 * Drives matchmaking in one of three modes, chosen by an intent extra, once a player is signed in.
 * Quick and rematch flows may try several rooms in turn. Every path ends either in matched, which
 * runs once thanks to the matched flag, or in unavailable/cancel, which take back any room this
 * screen opened. join claims an existing room inside a Realtime Database transaction. openRoom
 * writes a room owned by us and listens to it for a joiner or an invitation answer. The
 * main-thread handler holds the quick-match timeout and the delayed finish, and both teardown
 * paths clear it.
 */
package com.selrivio.sdk.client.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.GameRoomV2;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.NotificationData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.notification.SDKNotificationChannel;
import com.selrivio.sdk.utils.MatchMakingLoaderView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the opponent of a match, behind the matchmaking loader, and finishes with RESULT_OK and
 * the room (MultiplayerClient.EXTRA_ROOM_ID, EXTRA_GAME_VARIANT) once a second player is in it.
 * Quick: joins a room waiting in quick_match/{variant}, else opens one there and waits a while.
 * Friends: opens a room, shows its code to share and invites a player by name (or, for a rematch,
 * the last opponent). Join: joins the room with the given id. The player who joins writes the
 * game room.
 */
public class MatchRoomActivity extends SDKActivity {
    static final int MODE_QUICK = 1;
    static final int MODE_FRIENDS = 2;
    static final int MODE_JOIN = 3;
    static final String EXTRA_MODE = "match_mode";
    static final String EXTRA_VARIANT = "game_variant";
    static final String EXTRA_JOIN_ROOM_ID = "join_room_id";
    static final String EXTRA_REMATCH_ROOM_ID = "rematch_room_id";
    static final String EXTRA_REQUEST_CODE = "request_code";
    /**
     * One minute, in milliseconds, that an opened quick-match room waits before the search gives
     * up.
     */
    static final long QUICK_MATCH_WAITING_TIME = 60000;
    /**
     * How long the match-found loader shows the opponent before the screen returns its result.
     */
    private static final long MATCH_FOUND_DELAY = 1500;

    /**
     * One handler holds both the timeout and the delayed finish, so
     * removeCallbacksAndMessages(null) cancels both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode;
    private int gameVariant;
    /**
     * Our player info for the chosen variant. join replaces it with the info for the joined room's
     * variant.
     */
    private PlayerInfo me;
    /**
     * Set only when we open a room ourselves; cancel uses it to know what to take back.
     */
    private MatchRoom room;
    private ValueEventListener roomListener;
    /**
     * The invited player last seen in the room, kept so that a later clearing of the invitation
     * can be reported as a decline.
     */
    private PlayerInfo offeredTo;
    /**
     * Set once, on the first match. It makes matched run once and stops unavailable and cancel
     * from undoing a match.
     */
    private boolean matched;

    /**
     * The request code and the room ids are not set here; callers add them.
     */
    static Intent intent(Context context, int mode, int gameVariant) {
        return new Intent(context, MatchRoomActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_VARIANT, gameVariant);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up when validate fails.
        if (!validate()) {
            return;
        }
        setContentView(R.layout.activity_match_room);
        findViewById(R.id.sdkMatchRoomRoot).setBackgroundResource(theme.getScreenBG());
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_QUICK);
        gameVariant = getIntent().getIntExtra(EXTRA_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
        findViewById(R.id.btnCancelMatch).setOnClickListener(v -> cancel());
        // Matchmaking needs our uid, so it starts only in onSignInSuccess.
        if (SelriVioSDK.getInstance().getUser() == null) {
            showSignInOptionPopup(true);
        } else {
            onSignInSuccess();
        }
    }

    @Override
    public void onSignInSuccess() {
        // Join mode needs no me up front, because the transaction sets it for the room's own
        // variant.
        if (mode == MODE_JOIN) {
            status(getString(R.string.sdk_joining_room));
            join(getIntent().getStringExtra(EXTRA_JOIN_ROOM_ID), () -> unavailable(R.string.sdk_room_not_available));
            return;
        }
        me = playerInfo(gameVariant);
        if (mode == MODE_QUICK) {
            status(getString(R.string.sdk_finding_opponent));
            // The queue is read once. Our own rooms are skipped, and the others are tried in the
            // order they are read.
            SDKRemoteDatabaseHelper.quickMatchQueue(gameVariant).get().addOnSuccessListener(this, snapshot -> {
                List<String> roomIds = new ArrayList<>();
                for (DataSnapshot waiting : snapshot.getChildren()) {
                    MatchRoom waitingRoom = waiting.getValue(MatchRoom.class);
                    if (!me.getUid().equals(waitingRoom.getOwnerPlayerInfo().getUid())) {
                        roomIds.add(waiting.getKey());
                    }
                }
                joinQuickMatch(roomIds);
            });
            return;
        }
        findViewById(R.id.llFriendsRoom).setVisibility(View.VISIBLE);
        findViewById(R.id.btnInviteOpponent).setOnClickListener(v -> inviteByName());
        // matchedRoom looks up the earlier room by the rematch id. Without one, this is a plain
        // friends room.
        MatchRoom lastRoom = MultiplayerClient.matchedRoom(getIntent().getStringExtra(EXTRA_REMATCH_ROOM_ID));
        if (lastRoom == null) {
            openRoom();
            return;
        }
        // The opponent is whichever side of the last room we were not.
        PlayerInfo opponent = me.getUid().equals(lastRoom.getOwnerPlayerInfo().getUid()) ? lastRoom.getJoinerPlayerInfo() : lastRoom.getOwnerPlayerInfo();
        // When the opponent asked for the rematch first, their invitation is the rematch.
        SDKRemoteDatabaseHelper.invitationsRecord(me.getUid()).child(opponent.getUid()).get().addOnSuccessListener(this, snapshot -> {
            MatchRoom offered = snapshot.getValue(MatchRoom.class);
            // Their invitation is removed whether or not its room can still be joined.
            snapshot.getRef().removeValue();
            Runnable invite = () -> {
                openRoom();
                invite(opponent);
            };
            // If their room is gone or already taken, join falls back to opening our own room and
            // inviting them.
            if (offered != null) {
                join(offered.getRoomId(), invite);
            } else {
                invite.run();
            }
        });
    }

    private PlayerInfo playerInfo(int variant) {
        return SelriVioSDK.getInstance().userClient(this).getPlayerInfo(variant);
    }

    /**
     * Tries queued rooms one at a time. Each is removed from the queue before joining, and a
     * failed join moves on to the next. Example: with [a, b], a is already taken, so the
     * transaction aborts and b is tried. An empty list opens our own room and starts the timeout.
     */
    private void joinQuickMatch(List<String> roomIds) {
        if (roomIds.isEmpty()) {
            openRoom();
            // The timeout does nothing once a match has been made: matched clears the handler and
            // unavailable checks the flag.
            handler.postDelayed(() -> unavailable(R.string.sdk_no_opponent_found), QUICK_MATCH_WAITING_TIME);
            return;
        }
        String roomId = roomIds.remove(0);
        SDKRemoteDatabaseHelper.quickMatchQueue(gameVariant).child(roomId).removeValue();
        join(roomId, () -> joinQuickMatch(roomIds));
    }

    /**
     * Takes the joiner's place in an open room, then writes the game room; runs unavailable when
     * the room is gone, taken or our own.
     */
    private void join(String roomId, Runnable unavailable) {
        // A missing room id, for example with no join extra, is treated like a room that cannot be
        // joined.
        if (roomId == null) {
            unavailable.run();
            return;
        }
        // The transaction lets only one joiner commit; a competing joiner finds the place filled
        // and aborts.
        SDKRemoteDatabaseHelper.matchRoomRecord(roomId).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                MatchRoom open = currentData.getValue(MatchRoom.class);
                User user = SelriVioSDK.getInstance().getUser();
                if (open == null || open.getJoinerPlayerInfo() != null || user.getUid().equals(open.getOwnerPlayerInfo().getUid())) {
                    return Transaction.abort();
                }
                // Our info is taken for the room's own variant, which the owner chose.
                me = playerInfo(open.getGameVariant());
                open.setJoinerPlayerInfo(me);
                // Clearing the pending invitee, with the joiner now set, makes the owner's
                // listener report a match.
                open.setToBeJoiner(null);
                currentData.setValue(open);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                if (!committed) {
                    unavailable.run();
                    return;
                }
                MatchRoom joined = currentData.getValue(MatchRoom.class);
                // The joiner writes the game room under the same id as the match room, with the
                // owner and joiner taken from the committed data.
                SDKRemoteDatabaseHelper.gameRoomRecord(roomId).setValue(new GameRoomV2(joined.getOwnerPlayerInfo(), joined.getJoinerPlayerInfo()));
                matched(joined);
            }
        });
    }

    /**
     * Opens a room of our own and waits for its joiner (and, when invited, for the answer).
     */
    private void openRoom() {
        // push() makes a unique key, which serves as both the room id and the code that is shared.
        String roomId = SDKRemoteDatabaseHelper.matchRooms().push().getKey();
        Client client = SelriVioSDK.getInstance().getClient();
        room = new MatchRoom(me, roomId, client.name(), gameVariant, null);
        // The owner always takes the first turn.
        room.decideTurn(MatchRoom.FIRST_TURN_OWNER);
        SDKRemoteDatabaseHelper.matchRoomRecord(roomId).setValue(room);
        if (mode == MODE_QUICK) {
            // Quick rooms are also listed in the variant's queue so that other players can find
            // them.
            SDKRemoteDatabaseHelper.quickMatchQueue(gameVariant).child(roomId).setValue(room);
        } else {
            status(getString(R.string.sdk_waiting_for_friend));
            ((TextView) findViewById(R.id.tvRoomCode)).setText(getString(R.string.sdk_room_code, roomId));
            findViewById(R.id.btnShareRoom).setOnClickListener(v -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, client.roomShareText(gameVariant) + " " + client.sharableRoomUrl(gameVariant, roomId)), null)));
        }
        // The joiner check comes first. When a joiner is set, the pending invitee is also cleared,
        // and that must not be read as a decline. A pending invitee is remembered, including the
        // echo of our own invite write. An invitee who disappears while remembered means the
        // invitation was declined.
        roomListener = SDKRemoteDatabaseHelper.matchRoomRecord(roomId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                MatchRoom now = snapshot.getValue(MatchRoom.class);
                if (now == null) {
                    return;
                }
                if (now.getJoinerPlayerInfo() != null) {
                    matched(now);
                } else if (now.getToBeJoiner() != null) {
                    offeredTo = now.getToBeJoiner();
                } else if (offeredTo != null) {
                    Toast.makeText(MatchRoomActivity.this, getString(R.string.sdk_invitation_declined, offeredTo.getPlayerName()), Toast.LENGTH_LONG).show();
                    offeredTo = null;
                    // Clearing it on our copy too stops cancel from removing an invitation that no
                    // longer exists.
                    room.setToBeJoiner(null);
                    status(getString(R.string.sdk_waiting_for_friend));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // If the listener is cancelled, the screen closes as if the room were gone.
                unavailable(R.string.sdk_room_not_available);
            }
        });
    }

    private void inviteByName() {
        // The name is trimmed and lower-cased before it is compared with the players' searchKey
        // field; the first match found is used.
        String name = ((EditText) findViewById(R.id.etOpponentName)).getText().toString().trim().toLowerCase();
        if (name.isEmpty()) {
            return;
        }
        SDKRemoteDatabaseHelper.playersTable().whereEqualTo("searchKey", name).get().addOnCompleteListener(this, task -> {
            User friend = task.isSuccessful() && !task.getResult().isEmpty() ? task.getResult().getDocuments().get(0).toObject(User.class) : null;
            // A failed query, no match, or our own name all count as player not found.
            if (friend == null || friend.getUid().equals(me.getUid())) {
                Toast.makeText(this, R.string.sdk_player_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            invite(new PlayerInfo.Builder().uid(friend.getUid()).playerName(friend.getPlayerName()).imgUri(friend.getPlayerImg())
                    .avatarId(friend.getAvatarId()).playerType(friend.getPlayerType()).fcmToken(friend.getFcmToken()).build());
        });
    }

    /**
     * Offers our room to the opponent: into their invitations, with the notification they see.
     */
    private void invite(PlayerInfo opponent) {
        // These extras give the notification our uid and the room id.
        Map<String, Object> extras = new HashMap<>();
        extras.put("opponent_uid", me.getUid());
        extras.put("rid", room.getRoomId());
        room.addRequester(me);
        room.setToBeJoiner(opponent);
        room.setNotificationData(new NotificationData(getString(R.string.sdk_invitation_title),
                getString(R.string.sdk_invitation_body, me.getPlayerName()), "onlineinvite", SDKNotificationChannel.ONLINE_INVITE.name(), extras));
        // The full room is written both to the match room and under the opponent's invitations,
        // keyed by our uid. A repeat invite from us therefore replaces the earlier one.
        SDKRemoteDatabaseHelper.matchRoomRecord(room.getRoomId()).setValue(room);
        SDKRemoteDatabaseHelper.invitationsRecord(opponent.getUid()).child(me.getUid()).setValue(room);
        status(getString(R.string.sdk_waiting_for, opponent.getPlayerName()));
    }

    /**
     * Both the join transaction and the room listener can call this; only the first call takes
     * effect.
     */
    private void matched(MatchRoom matchedRoom) {
        if (matched) {
            return;
        }
        matched = true;
        // Cancels the quick-match timeout.
        handler.removeCallbacksAndMessages(null);
        stopListening();
        MultiplayerClient.roomMatched(matchedRoom);
        PlayerInfo opponent = me.getUid().equals(matchedRoom.getOwnerPlayerInfo().getUid()) ? matchedRoom.getJoinerPlayerInfo() : matchedRoom.getOwnerPlayerInfo();
        status(getString(R.string.sdk_match_found, opponent.getPlayerName()));
        ((MatchMakingLoaderView) findViewById(R.id.mmLoader)).onMatchFound(opponent.getImgUri());
        handler.postDelayed(() -> {
            // The request code is passed back from the launching intent, or 0 when it is absent.
            setResult(RESULT_OK, new Intent()
                    .putExtra(MultiplayerClient.EXTRA_ROOM_ID, matchedRoom.getRoomId())
                    .putExtra(MultiplayerClient.EXTRA_GAME_VARIANT, matchedRoom.getOpponentGameVariant())
                    .putExtra(EXTRA_REQUEST_CODE, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0)));
            finish();
        }, MATCH_FOUND_DELAY);
    }

    private void unavailable(int message) {
        // Once a match has been made, late failures and timeouts are ignored.
        if (matched) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        cancel();
    }

    /**
     * Closes the screen; a room of ours that nobody joined is taken back.
     */
    private void cancel() {
        // Takes back the room record, its quick-match queue entry (absent for friends rooms) and
        // any pending invitation. Setting room to null stops onDestroy from doing this again.
        handler.removeCallbacksAndMessages(null);
        stopListening();
        if (room != null && !matched) {
            SDKRemoteDatabaseHelper.matchRoomRecord(room.getRoomId()).removeValue();
            SDKRemoteDatabaseHelper.quickMatchQueue(gameVariant).child(room.getRoomId()).removeValue();
            if (room.getToBeJoiner() != null) {
                SDKRemoteDatabaseHelper.invitationsRecord(room.getToBeJoiner().getUid()).child(me.getUid()).removeValue();
            }
            room = null;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * roomListener is set only in openRoom, after room is assigned, so room is non-null whenever
     * this branch runs.
     */
    private void stopListening() {
        if (roomListener != null) {
            SDKRemoteDatabaseHelper.matchRoomRecord(room.getRoomId()).removeEventListener(roomListener);
            roomListener = null;
        }
    }

    private void status(String text) {
        ((TextView) findViewById(R.id.tvMatchStatus)).setText(text);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the Cancel button, so an unjoined room is taken back.
        cancel();
    }

    @Override
    protected void onDestroy() {
        // This catches a finish that went through neither cancel nor a match while we still own a
        // room.
        if (isFinishing() && !matched && room != null) {
            cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
