/*
 * Mutable bean: the empty constructor and setters allow filling it field by field, and the
 * five-argument constructor sets every field except notificationId.
 */
package com.selrivio.sdk.entity;

import java.util.Map;

/**
 * The notification a room carries to the player it is offered to: the same fields as
 * PushNotification, so the invitation reads back as one (InvitationReceiver).
 */
public class NotificationData {
    /**
     * Stays 0 until setNotificationId is called, because neither constructor sets it.
     */
    private int notificationId;
    private String title;
    private String body;
    private String path;
    private String channelId;
    /**
     * Both the constructor and the setter keep the caller's map itself, not a copy, so later
     * changes to that map show here too.
     */
    private Map<String, Object> extras;

    public NotificationData() {
    }

    public NotificationData(String title, String body, String path, String channelId, Map<String, Object> extras) {
        this.title = title;
        this.body = body;
        this.path = path;
        this.channelId = channelId;
        this.extras = extras;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
