/*
 * Shows the signed-in player's invitations live from their invitations record and rebuilds the
 * whole list on every change. Without a player it asks for sign-in, and the listener is attached
 * only in onSignInSuccess. Play removes the invitation and opens the join screen with the result
 * forwarded. Dismiss goes through MultiplayerClient.rejectInvitation, and onDestroy detaches the
 * listener.
 */
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * The invitations to the signed-in player, each with Play (joins the room, whose screen gives
 * this screen's result) and Dismiss (rejects it).
 */
public class InvitationInboxActivity extends SDKActivity {
    private DatabaseReference inbox;
    private ValueEventListener inboxListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When validate fails nothing is set up, so inbox stays null and onDestroy skips the
        // removal.
        if (!validate()) {
            return;
        }
        setContentView(R.layout.activity_invitation_inbox);
        findViewById(R.id.sdkInboxRoot).setBackgroundResource(theme.getScreenBG());
        findViewById(R.id.ivInboxClose).setOnClickListener(v -> finish());
        if (SelriVioSDK.getInstance().getUser() == null) {
            showSignInOptionPopup(true);
        } else {
            onSignInSuccess();
        }
    }

    @Override
    public void onSignInSuccess() {
        // getUser is not null-checked here, so this must run only once a player is signed in.
        inbox = SDKRemoteDatabaseHelper.invitationsRecord(SelriVioSDK.getInstance().getUser().getUid());
        inboxListener = inbox.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                showInvitations(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void showInvitations(DataSnapshot snapshot) {
        LinearLayout list = findViewById(R.id.llInvitations);
        // Each change delivers the whole inbox, so the rows are rebuilt from scratch rather than
        // patched.
        list.removeAllViews();
        for (DataSnapshot invitation : snapshot.getChildren()) {
            final MatchRoom room = invitation.getValue(MatchRoom.class);
            // The child key is the inviting player's uid, which rejectInvitation uses to find the
            // same record.
            final String requesterUid = invitation.getKey();
            View row = getLayoutInflater().inflate(R.layout.invitation_row, list, false);
            ((TextView) row.findViewById(R.id.tvInvitationFrom)).setText(room.getNotificationData() != null
                    ? room.getNotificationData().getBody() : room.getOwnerPlayerInfo().getPlayerName());
            row.findViewById(R.id.btnAcceptInvitation).setOnClickListener(v -> {
                // The invitation is removed before joining, so the inbox no longer lists it.
                inbox.child(requesterUid).removeValue();
                // FLAG_ACTIVITY_FORWARD_RESULT together with finish sends the join screen's result
                // to whoever started this inbox; 9013 goes in as the request code extra.
                startActivity(SelriVioSDK.getInstance().multiplayerClient(this).getJoinRoomIntent(9013, room.getRoomId())
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                finish();
            });
            row.findViewById(R.id.btnRejectInvitation).setOnClickListener(v ->
                    SelriVioSDK.getInstance().multiplayerClient(this).rejectInvitation(requesterUid));
            list.addView(row);
        }
        // The empty message shows only when no row was added.
        findViewById(R.id.tvNoInvitations).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (inbox != null) {
            inbox.removeEventListener(inboxListener);
        }
        super.onDestroy();
    }
}
