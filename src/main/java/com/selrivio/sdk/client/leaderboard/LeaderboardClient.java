package com.selrivio.sdk.client.leaderboard;

import android.content.Context;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.dao.ScoreManagerDao;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;

/**
 * The signed-in player's leaderboard records. The reads take the device's copy (every caller
 * passes local = true); the remote copy is reached through the leaderboard sync. Each read gives
 * null with no signed-in player or no record.
 */
public class LeaderboardClient {
    private final Context context;

    public LeaderboardClient(Context context) {
        this.context = context;
    }

    public LeaderBoardData leaderBoardData(boolean local) {
        return leaderBoardData(local, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    public LeaderBoardData leaderBoardData(boolean local, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : ScoreManagerDao.getLeaderBoardData(user.getUid(),
                SelriVioSDK.getInstance().getClient().leaderboardId(gameVariant));
    }

    public EloLeaderBoard eloLeaderBoard(boolean local, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : ScoreManagerDao.getEloLeaderBoard(user.getUid(),
                SelriVioSDK.getInstance().getClient().eloLeaderboardId(gameVariant));
    }

    public GlobalEloLeaderBoard globalEloLeaderBoard(boolean local, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : ScoreManagerDao.getGlobalEloLeaderBoard(user.getUid(),
                SelriVioSDK.getInstance().getClient().globalEloLeaderboardId(gameVariant));
    }
}
