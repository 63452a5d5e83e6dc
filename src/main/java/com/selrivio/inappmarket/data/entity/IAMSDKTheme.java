/*
 * Bundles the drawables and font that a client hands to the store views into an immutable value.
 * The value is built step by step through the chained Builder setters.
 */
package com.selrivio.inappmarket.data.entity;

import android.graphics.Typeface;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * The client's look for the store views: close button, loader icon and font.
 */
public final class IAMSDKTheme {
    @DrawableRes
    private final int btnStoreClose;
    @DrawableRes
    private final int loaderIcon;
    @Nullable
    private final Typeface fontTypeface;

    /**
     * Copies the builder's values at construction, so later builder changes leave a built theme
     * unchanged. The Typeface object itself is shared, not copied.
     */
    private IAMSDKTheme(Builder builder) {
        this.btnStoreClose = builder.btnStoreClose;
        this.loaderIcon = builder.loaderIcon;
        this.fontTypeface = builder.fontTypeface;
    }

    @DrawableRes
    public int getBtnStoreClose() {
        return btnStoreClose;
    }

    @DrawableRes
    public int getLoaderIcon() {
        return loaderIcon;
    }

    @Nullable
    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public static final class Builder {
        private int btnStoreClose;
        private int loaderIcon;
        private Typeface fontTypeface;

        public Builder btnStoreClose(@DrawableRes int btnStoreClose) {
            this.btnStoreClose = btnStoreClose;
            return this;
        }

        public Builder loaderIcon(@DrawableRes int loaderIcon) {
            this.loaderIcon = loaderIcon;
            return this;
        }

        public Builder fontTypeface(Typeface fontTypeface) {
            this.fontTypeface = fontTypeface;
            return this;
        }

        public IAMSDKTheme build() {
            return new IAMSDKTheme(this);
        }
    }
}
