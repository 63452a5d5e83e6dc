/*
 * Listens to the whole game room, and on each change compares the numbered currentMove and
 * currentChat with the highest numbers already read, so only the opponent's new ones reach the
 * callback. Our sends carry their own counters and overwrite the same two fields. The first time
 * both player infos appear the match is ready and the first clock starts: ours for the owner, the
 * opponent's for the joiner. Each clock start stops both, so at most one runs. onDestroy must be
 * called to detach the room listener, the network callback and the clocks.
 */
package com.selrivio.sdk.client.multiplayer.game;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.selrivio.sdk.R;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.entity.ChatData;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.GameRoomV2;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.MoveData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One live match on its game room (GameRoomV2 at game_rooms/{room id}): the moves and chats the
 * two players send each other, the turn timers, and the ends of a match (a player left, timed out
 * or lost the network). A move hands the turn over: sending one starts the opponent's clock,
 * receiving one starts ours. The owner moves (deals) first.
 */
public class GamePlayManager {
    /** Chats that stand for a draw offer and for its refusal. */
    public static final String DRAW_REQUEST = "Draw  Request!!";
    public static final String DRAW_REQUEST_DECLINED = "Declined Draw  Request!!";
    public static final long MOVE_WAITING_TIME = 60000;
    /** How much longer than a turn we wait for a silent opponent before calling them gone. */
    private static final long OPPONENT_GRACE_TIME = 5000;

    private final Activity activity;
    private final MatchRoom room;
    private final String myUid;
    private final GamePlayCallback callback;
    private final DatabaseReference gameRoom;
    private final ValueEventListener roomListener;
    private final ConnectivityManager.NetworkCallback networkCallback;
    private CountDownTimer ownTimer;
    private CountDownTimer opponentTimer;
    private int movesSent;
    private int chatsSent;
    /**
     * Highest move and chat numbers taken from the opponent; a number not above these is one
     * already handled, which happens whenever the room changes for another reason.
     */
    private int movesRead;
    private int chatsRead;
    /**
     * ready means both players were seen and the first clock started; opponentGone means
     * opponentLeft was already reported; destroyed makes every later event a no-op.
     */
    private boolean ready;
    private boolean finished;
    private boolean opponentGone;
    private boolean destroyed;

    public GamePlayManager(Activity activity, MatchRoom room, String myUid, GamePlayCallback callback) {
        this.activity = activity;
        this.room = room;
        this.myUid = myUid;
        this.callback = callback;
        gameRoom = SDKRemoteDatabaseHelper.gameRoomRecord(room.getRoomId());
        // The listener gets the room as it is now, then every later change.
        roomListener = gameRoom.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onRoomChanged(snapshot.getValue(GameRoomV2.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (!finished && !destroyed) {
                    callback.onError();
                }
            }
        });
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                // onLost may arrive off the main thread, so the clocks and the game callback are
                // used on the UI thread.
                activity.runOnUiThread(() -> {
                    if (!finished && !destroyed) {
                        stopTimers();
                        callback.onNetworkLost();
                    }
                });
            }
        };
        // An empty request matches any network, so losing any one of them reports onNetworkLost.
        connectivity().registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
    }

    public boolean isOwner() {
        return myUid.equals(room.getOwnerPlayerInfo().getUid());
    }

    public PlayerInfo myInfo() {
        return isOwner() ? room.getOwnerPlayerInfo() : room.getJoinerPlayerInfo();
    }

    public PlayerInfo opponentInfo() {
        return isOwner() ? room.getJoinerPlayerInfo() : room.getOwnerPlayerInfo();
    }

    public long ownMoveWaitingTime() {
        return MOVE_WAITING_TIME;
    }

    public long opponentMoveWaitingTime() {
        return MOVE_WAITING_TIME;
    }

    public void sendMove(String move) {
        if (destroyed) {
            return;
        }
        // Move numbers start at 1 and grow by one per send; the opponent uses them to skip moves
        // already read.
        gameRoom.child("currentMove").setValue(new MoveData(myUid, move, ++movesSent));
        // Sending a move hands over the turn, so the opponent's clock replaces ours, unless the
        // match is finished.
        if (!finished) {
            startOpponentTimer();
        }
        callback.onMoveSent();
    }

    public void sendChatMessage(String message) {
        if (!destroyed) {
            gameRoom.child("currentChat").setValue(new ChatData(myUid, message, ++chatsSent));
        }
    }

    /**
     * Shows the preset chats and emojis in the container; a pick reaches onEmojiSent.
     */
    public View openChat(ViewGroup container) {
        return SDKUiUtils.showEmojiPopup(container, activity, callback);
    }

    /**
     * Closes the preset chats: shrinking away when animate, else removed at once.
     */
    public void closeChat(ViewGroup container, boolean animate) {
        if (animate) {
            SDKUiUtils.hideEmojiPopup(container);
        } else if (container.findViewById(R.id.clEmojiPopupRoot) != null) {
            container.removeView(container.findViewById(R.id.clEmojiPopupRoot));
        }
    }

    /**
     * A finished match keeps no clocks and hears no more of the opponent leaving.
     */
    public void setGameFinished(boolean finished) {
        this.finished = finished;
        if (finished) {
            stopTimers();
        }
    }

    /**
     * Marks the room left by us, which the opponent sees as opponentLeft.
     */
    public void leaveGame() {
        Map<String, Object> update = new HashMap<>();
        update.put("active", false);
        update.put("quitterId", myUid);
        // active false with our uid as quitter is what the opponent's onRoomChanged reads as us
        // leaving; our own listener ignores it because the quitter is us.
        gameRoom.updateChildren(update);
        setGameFinished(true);
    }

    public void onDestroy() {
        destroyed = true;
        stopTimers();
        gameRoom.removeEventListener(roomListener);
        // Unregistering twice throws IllegalArgumentException, which is swallowed so onDestroy can
        // run more than once.
        try {
            connectivity().unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    private void onRoomChanged(GameRoomV2 gameRoomV2) {
        if (destroyed) {
            return;
        }
        // A deleted room counts as the opponent leaving only after the match was ready; before
        // that it is ignored.
        if (gameRoomV2 == null) {
            if (ready) {
                opponentLeft();
            }
            return;
        }
        // Example: both infos appear. The owner's copy starts our 60 s clock to deal, while the
        // joiner's copy starts the 65 s opponent clock and waits for the deal.
        if (!ready && gameRoomV2.getOwnerPlayerInfo() != null && gameRoomV2.getJoinerPlayerInfo() != null) {
            ready = true;
            if (isOwner()) {
                startOwnTimer();
            } else {
                startOpponentTimer();
            }
            callback.opponentReady();
        }
        MoveData move = gameRoomV2.getCurrentMove();
        // Example: move 3 was read, then a chat changes the room while it still holds move 3; 3 >
        // 3 fails, so the move is not replayed. Our own moves are skipped by the sender check.
        if (move != null && !myUid.equals(move.getSenderId()) && move.getMoveNumber() > movesRead) {
            movesRead = move.getMoveNumber();
            // Receiving the opponent's move gives us the turn, so our 60 s clock starts.
            if (!finished) {
                startOwnTimer();
            }
            callback.onMoveReceived(move.getMoveBody());
        }
        ChatData chat = gameRoomV2.getCurrentChat();
        if (chat != null && !myUid.equals(chat.getSenderId()) && chat.getChatNumber() > chatsRead) {
            chatsRead = chat.getChatNumber();
            onChatReceived(chat.getMessage());
        }
        // Only a quitter other than us counts; our own leaveGame write arrives here too.
        if (!gameRoomV2.isActive() && gameRoomV2.getQuitterId() != null && !myUid.equals(gameRoomV2.getQuitterId())) {
            opponentLeft();
        }
    }

    /**
     * A preset chat comes back as its EmojiChat (the app sends its description), and the draw
     * chats as the draw events; any other text is a chat message.
     */
    private void onChatReceived(String message) {
        // Matching is exact, double spaces included, so the constants must be sent as they are.
        if (DRAW_REQUEST_DECLINED.equals(message)) {
            callback.onDrawRequestDeclined();
            return;
        }
        if (DRAW_REQUEST.equals(message)) {
            callback.onDrawRequestReceived(SDKGameResultMethod.NORMAL);
            return;
        }
        // A message equal to a preset's description comes back as that emoji; the first match in
        // declared order wins.
        for (EmojiChat emojiChat : EmojiChat.values()) {
            if (emojiChat.description().equals(message)) {
                callback.onEmojiReceived(emojiChat);
                return;
            }
        }
        callback.onChatMessageReceived(message);
    }

    private void opponentLeft() {
        // Reported at most once and never after the match is finished, so a timeout, a deleted
        // room and a quit cannot each report it.
        if (opponentGone || finished) {
            return;
        }
        opponentGone = true;
        stopTimers();
        callback.opponentLeft();
    }

    private void startOwnTimer() {
        stopTimers();
        // Ticks once a second with the time left, starting near 60000 ms. When it runs out we
        // leave the room and the game is told to quit.
        ownTimer = new CountDownTimer(MOVE_WAITING_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                leaveGame();
                callback.quitGame();
            }
        }.start();
    }

    private void startOpponentTimer() {
        stopTimers();
        // The opponent gets the 60 s turn plus 5 s grace, 65 s in all, before counting as gone;
        // their clock reports no ticks.
        opponentTimer = new CountDownTimer(MOVE_WAITING_TIME + OPPONENT_GRACE_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                opponentLeft();
            }
        }.start();
    }

    private void stopTimers() {
        // Either clock may still be null before its first start.
        if (ownTimer != null) {
            ownTimer.cancel();
        }
        if (opponentTimer != null) {
            opponentTimer.cancel();
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
