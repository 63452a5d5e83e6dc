/*
 * Both channels fall in the single DEFAULT group, fixed per constant when the enum loads. A push's
 * channelId string names a constant exactly, as ONLINE_INVITE does.
 */
package com.selrivio.sdk.notification;

/**
 * The channels the SDK posts on; PushNotification.getChannelId() holds one of these names. The
 * client names each channel and its group (entity.Client).
 */
public enum SDKNotificationChannel {
    DEFAULT(SDKNotificationGroup.DEFAULT),
    ONLINE_INVITE(SDKNotificationGroup.DEFAULT);

    private final SDKNotificationGroup group;

    SDKNotificationChannel(SDKNotificationGroup group) {
        this.group = group;
    }

    public SDKNotificationGroup notificationGroup() {
        return group;
    }
}
