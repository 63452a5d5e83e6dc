/*
 * Holds one notification's values for reading. There are getters but no setters and no constructor
 * with arguments, so a reflective mapper such as Gson fills the fields. A field absent from the
 * source stays at its default: 0 for the ints, null for the Strings and the extras map.
 */
package com.selrivio.sdk.entity;

import java.util.Map;

/**
 * A notification read from Remote Config (Gson) or from an invitation. channelId is the name of an
 * SDKNotificationChannel; path is the deep link the host parses.
 */
public class PushNotification {
    private int notificationId;
    private String title;
    private String body;
    private String summary;
    private String path;
    private String primaryCTA;
    private int priority;
    private String channelId;
    private Map<String, Object> extras;

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSummary() {
        return summary;
    }

    public String getPath() {
        return path;
    }

    public String getPrimaryCTA() {
        return primaryCTA;
    }

    public int getPriority() {
        return priority;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Returns the stored map itself, so a change made through it also changes this notification's
     * extras.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }
}
