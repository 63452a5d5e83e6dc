/*
 * Builds the monthly tab's adapter as a lifetime adapter over the current month's board name. Its
 * pages go in the child cache under that name, so each month's pages are kept apart.
 */
package com.selrivio.sdk.client.leaderboard.monthly;

import android.app.Activity;

import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.client.leaderboard.lifetime.LifeTimeLeaderBoardAdapter;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.DateUtils;

import java.util.Calendar;

/**
 * The monthly leaderboard: the lifetime adapter's paging over this month's board, which is named
 * {id}_{year}_{month from 1} as SDKRemoteDatabaseHelper names it, with its own pages in the cache.
 */
public class MonthlyLeaderBoardAdapter extends LifeTimeLeaderBoardAdapter {

    public MonthlyLeaderBoardAdapter(Activity activity, LeaderboardFragment.LoadingCallback callback,
                                     String leaderboardId, SDKTheme theme, LeadersCache cache) {
        // The board name is computed from the clock once for the board and once for the cache key.
        super(activity, callback, thisMonth(leaderboardId), theme, cache.board(thisMonth(leaderboardId)));
    }

    private static String thisMonth(String leaderboardId) {
        Calendar now = DateUtils.timeFromMillis(System.currentTimeMillis());
        // Calendar.MONTH counts from 0, so March (2) gives "{id}_{year}_3", with no zero padding.
        return leaderboardId + "_" + now.get(Calendar.YEAR) + "_" + (now.get(Calendar.MONTH) + 1);
    }
}
