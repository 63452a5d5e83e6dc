/*
 * Immutable value object: every field is final and set once by the constructor, so a change in
 * price or ownership means building a new instance.
 */
package com.selrivio.sdk.entity;

import androidx.annotation.DrawableRes;

/**
 * An avatar the host sells; oldIconImg is the player_icons asset it replaces.
 */
public class AvatarData {
    private final String avatarId;
    private final String oldIconImg;
    private final String title;
    /**
     * img holds a drawable resource id, an int from the app's resources, not a bitmap or a URI.
     */
    @DrawableRes
    private final int img;
    private final String formattedPrice;
    private final boolean isPurchased;

    public AvatarData(String avatarId, String oldIconImg, String title, @DrawableRes int img, String formattedPrice, boolean isPurchased) {
        this.avatarId = avatarId;
        this.oldIconImg = oldIconImg;
        this.title = title;
        this.img = img;
        this.formattedPrice = formattedPrice;
        this.isPurchased = isPurchased;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getOldIconImg() {
        return oldIconImg;
    }

    @DrawableRes
    public int getImg() {
        return img;
    }

    public boolean isPurchased() {
        return isPurchased;
    }
}
