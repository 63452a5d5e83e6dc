/*
 * Carries an avatar id and an image URI; with no setters and only an empty constructor, both stay
 * null unless a reflective mapper fills the fields.
 */
package com.selrivio.sdk.entity;

/**
 * A player recently met online, as the opponent lists show them.
 */
public class RecentPlayerInfo {
    private String avatarId;
    private String imgUri;

    public RecentPlayerInfo() {
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getImgUri() {
        return imgUri;
    }
}
