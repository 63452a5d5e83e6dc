/*
 * Builds the Elo tab's adapter: the lifetime adapter over the given Elo board id, handed that
 * board's child cache so its pages stay apart from the lifetime pages.
 */
package com.selrivio.sdk.client.leaderboard.elo;

import android.app.Activity;

import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.client.leaderboard.lifetime.LifeTimeLeaderBoardAdapter;
import com.selrivio.sdk.entity.SDKTheme;

/**
 * The Elo leaderboard (per variant or global): the lifetime adapter's paging over that board,
 * whose records hold the rating as their score, with its own pages in the cache.
 */
public class EloLeaderBoardAdapter extends LifeTimeLeaderBoardAdapter {

    public EloLeaderBoardAdapter(Activity activity, LeaderboardFragment.LoadingCallback callback,
                                 String leaderboardId, SDKTheme theme, LeadersCache cache) {
        // The board id is used unchanged, with no week or month suffix.
        super(activity, callback, leaderboardId, theme, cache.board(leaderboardId));
    }
}
