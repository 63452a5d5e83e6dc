/*
 * Implemented by a screen that registers with InvitationReceiver to hear of each new invitation.
 */
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import com.selrivio.sdk.entity.PushNotification;

/**
 * Hears of an invitation while a screen is in front.
 */
public interface InvitationCallback {
    void onInvitationReceived(PushNotification notification);
}
