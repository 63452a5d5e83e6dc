/*
 * Immutable pair of a drawable resource id and an amount, both final and set once by the
 * constructor.
 */
package com.selrivio.sdk.entity;

import androidx.annotation.DrawableRes;

/**
 * What a player gets for signing in with an account: an amount of the item the image shows.
 */
public class LoginRewardData {
    @DrawableRes
    private final int img;
    private final long amount;

    public LoginRewardData(@DrawableRes int img, long amount) {
        this.img = img;
        this.amount = amount;
    }

    @DrawableRes
    public int getImg() {
        return img;
    }

    public long getAmount() {
        return amount;
    }
}
