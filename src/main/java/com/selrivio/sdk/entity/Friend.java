/*
 * Read-only record of a friend's id, name and last modification time; with no setters and no
 * filling constructor, its fields are set only by reflection through the empty constructor.
 */
package com.selrivio.sdk.entity;

/**
 * A player on another player's friends list (Firestore players/{uid}/friends/{id}).
 */
public class Friend {
    private String id;
    private String playerName;
    private long lastModificationTime;

    public Friend() {
    }

    public String getId() {
        return id;
    }

    public String getPlayerName() {
        return playerName;
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }
}
