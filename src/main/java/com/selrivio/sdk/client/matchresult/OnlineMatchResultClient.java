/*
 * Builds the intent for the finished online matches screen, passing whether all game variants are
 * listed.
 */
package com.selrivio.sdk.client.matchresult;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the player's finished online matches (OnlineMatchResultActivity).
 */
public class OnlineMatchResultClient {
    private final Context context;

    public OnlineMatchResultClient(Context context) {
        this.context = context;
    }

    public Intent getMatchResultsIntent(boolean showAllVariants) {
        // The caller has to start the returned intent.
        return new Intent(context, OnlineMatchResultActivity.class)
                .putExtra(OnlineMatchResultActivity.EXTRA_SHOW_ALL_VARIANTS, showAllVariants);
    }
}
