/*
 * Builds the weekly tab's adapter as a lifetime adapter over the current week's board name. Its
 * pages are cached under that name, so a new week starts with no cached pages.
 */
package com.selrivio.sdk.client.leaderboard.weekly;

import android.app.Activity;

import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.client.leaderboard.lifetime.LifeTimeLeaderBoardAdapter;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.DateUtils;

import java.util.Calendar;

/**
 * The weekly leaderboard: the lifetime adapter's paging over this week's board, which is named
 * {id}_{year}_{week} as SDKRemoteDatabaseHelper names it, with its own pages in the cache.
 */
public class WeeklyLeaderBoardAdapter extends LifeTimeLeaderBoardAdapter {

    public WeeklyLeaderBoardAdapter(Activity activity, LeaderboardFragment.LoadingCallback callback,
                                    String leaderboardId, SDKTheme theme, LeadersCache cache) {
        super(activity, callback, thisWeek(leaderboardId), theme, cache.board(thisWeek(leaderboardId)));
    }

    private static String thisWeek(String leaderboardId) {
        Calendar now = DateUtils.timeFromMillis(System.currentTimeMillis());
        // The week number comes from DateUtils.weekOfYear, the same call LeaderboardClient uses to
        // file the weekly record, so the names line up.
        return leaderboardId + "_" + now.get(Calendar.YEAR) + "_" + DateUtils.weekOfYear(now);
    }
}
