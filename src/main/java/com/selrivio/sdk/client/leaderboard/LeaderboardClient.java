/*
 * Keeps the signed-in player's score records for each board id that SelriVioSDK's Client names for
 * a game variant. Reads go straight to ScoreManagerDao, keyed by the player's uid and the board
 * id. submitScore folds one game into the lifetime, weekly and monthly records and overwrites each
 * one's Firestore document. checkForLeaderboardUpSyncDownSync walks every board id through sync,
 * which either uploads the device's record or, on a flagged board, reconciles it with the remote
 * one. Weekly and monthly records count only while their week or month and year match the current
 * date.
 */
package com.selrivio.sdk.client.leaderboard;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.firestore.DocumentReference;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.dao.ScoreManagerDao;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.DateUtils;
import com.selrivio.sdk.utils.PrefDao;

import java.util.Calendar;
import java.util.function.Consumer;
import java.util.function.ToLongFunction;
import java.util.function.UnaryOperator;

/**
 * The signed-in player's leaderboard records. The reads take the device's copy (every caller
 * passes local = true); the remote copy is reached through the leaderboard sync. Each read gives
 * null with no signed-in player or no record.
 */
public class LeaderboardClient {
    /**
     * Builds the leaderboard screen's intent and gives PrefDao access to the force-sync flags that
     * sync reads and clears.
     */
    private final Context context;

    public LeaderboardClient(Context context) {
        this.context = context;
    }

    /**
     * Uses the Client's default game variant.
     */
    public LeaderBoardData leaderBoardData(boolean local) {
        return leaderBoardData(local, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * The variant picks the lifetime board id through the Client, and the stored row is looked up
     * by that id and the player's uid.
     */
    public LeaderBoardData leaderBoardData(boolean local, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : ScoreManagerDao.getLeaderBoardData(user.getUid(),
                SelriVioSDK.getInstance().getClient().leaderboardId(gameVariant));
    }

    /**
     * The Elo board id for the variant comes from the Client, and the row is looked up by it and
     * the player's uid.
     */
    public EloLeaderBoard eloLeaderBoard(boolean local, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : ScoreManagerDao.getEloLeaderBoard(user.getUid(),
                SelriVioSDK.getInstance().getClient().eloLeaderboardId(gameVariant));
    }

    /**
     * The global Elo board id for the variant comes from the Client, and the row is looked up by
     * it and the player's uid.
     */
    public GlobalEloLeaderBoard globalEloLeaderBoard(boolean local, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : ScoreManagerDao.getGlobalEloLeaderBoard(user.getUid(),
                SelriVioSDK.getInstance().getClient().globalEloLeaderboardId(gameVariant));
    }

    /**
     * Only builds the intent for LeaderboardActivity; the caller has to start it.
     */
    public Intent getLeaderBoardIntent() {
        return new Intent(context, LeaderboardActivity.class);
    }

    /**
     * Adds a finished online game to the player's records: the points to the lifetime board and to
     * this week's and this month's boards, and the result to the lifetime win/draw/loss counts.
     * Each record is then written to its remote board, where the leadersRecord callable ranks it.
     */
    public void submitScore(int points, SDKGameResult result) {
        User user = SelriVioSDK.getInstance().getUser();
        // With no player, nothing is recorded, neither on the device nor remotely.
        if (user == null) {
            return;
        }
        String uid = user.getUid();
        Client client = SelriVioSDK.getInstance().getClient();
        int gameVariant = client.defaultGameVariant();
        Calendar now = DateUtils.timeFromMillis(System.currentTimeMillis());
        int weekNum = DateUtils.weekOfYear(now);
        // Calendar.MONTH counts from 0, so March (2) is stored as 3. This is the same 1-to-12
        // numbering that MonthlyLeaderBoardAdapter uses in the board name.
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);

        String id = client.leaderboardId(gameVariant);
        LeaderBoardData data = ScoreManagerDao.getLeaderBoardData(uid, id);
        // A player's first game on this board starts from an all-zero record.
        if (data == null) {
            data = new LeaderBoardData(id, uid, 0, 0, 0, 0);
        }
        // Each count grows only for its own result. Example: a stored score of 120 with 3 wins,
        // plus 15 points and a WIN, gives 135 and 4 wins, with draws and losses unchanged. A
        // result that is none of the three adds only the points.
        data = new LeaderBoardData(id, uid, data.getScore() + points,
                data.getwCnt() + (result == SDKGameResult.WIN ? 1 : 0),
                data.getdCnt() + (result == SDKGameResult.DRAW ? 1 : 0),
                data.getlCnt() + (result == SDKGameResult.LOSE ? 1 : 0));
        // The device copy is written first, so a later unflagged sync uploads these same totals.
        ScoreManagerDao.insertLeaderBoardData(null, data);
        // set replaces the whole remote document with the new totals rather than adding to it.
        SDKRemoteDatabaseHelper.leaderBoardRecord(id, uid).set(data);

        String weeklyId = client.weeklyLeaderboardId(gameVariant);
        // currentWeek drops a stored record from another week or year, so a new week starts from
        // 0. Example: the stored record is week 11 and it is now week 12, so the weekly score
        // becomes just the points.
        WeeklyLeaderBoard weekly = currentWeek(ScoreManagerDao.getRecentWeeklyLeaderBoard(uid, weeklyId), weekNum, year);
        weekly = new WeeklyLeaderBoard(weeklyId, uid, (weekly != null ? weekly.getScore() : 0) + points, weekNum, year);
        ScoreManagerDao.insertWeeklyLeaderBoard(null, weekly);
        // The remote record is addressed by week and year as well as board id and uid.
        SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(weeklyId, uid, weekNum, year).set(weekly);

        String monthlyId = client.monthlyLeaderboardId(gameVariant);
        // A record from an earlier month or year is dropped, so the monthly total restarts at this
        // game's points.
        MonthlyLeaderBoard monthly = currentMonth(ScoreManagerDao.getRecentMonthlyLeaderBoard(uid, monthlyId), month, year);
        monthly = new MonthlyLeaderBoard(monthlyId, uid, (monthly != null ? monthly.getScore() : 0) + points, month, year);
        ScoreManagerDao.insertMonthlyLeaderBoard(null, monthly);
        SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(monthlyId, uid, month, year).set(monthly);
    }

    /**
     * Brings each of the player's boards in line with its remote record. A board flagged by
     * sign-in ("pref_force_sync_leaderboard_" + id) takes the remote record when that is ahead of
     * the device's, adds the lifetime, weekly and monthly records of a guest who signed in to this
     * account (SignInHelper flags them to migrate), and the flag is cleared; every other board
     * sends the device's record up.
     */
    public void checkForLeaderboardUpSyncDownSync() {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }
        String uid = user.getUid();
        // This is null when no guest's records are waiting to be moved to this account.
        String guestUid = ScoreManagerDao.guestUidToMigrate();
        Client client = SelriVioSDK.getInstance().getClient();
        Calendar now = DateUtils.timeFromMillis(System.currentTimeMillis());
        int weekNum = DateUtils.weekOfYear(now);
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        // Lifetime boards are processed first, then weekly, monthly, Elo and global Elo. All of
        // them use today's week and month.
        for (String id : client.lifeTimeLeaderboardIds()) {
            LeaderBoardData guest = guestUid == null ? null : ScoreManagerDao.getLeaderBoardData(guestUid, id);
            LeaderBoardData local = ScoreManagerDao.getLeaderBoardData(uid, id);
            // If the guest has a record but this account has none on the device, a zero record
            // stands in for the local one, so the guest's totals still have something to be added
            // to. addGuest takes effect only on a flagged board. Example: a remote 200 with 5 wins
            // beats a local 0, and a guest 40 with 1 win makes 240 with 6 wins.
            sync(id, SDKRemoteDatabaseHelper.leaderBoardRecord(id, uid), guest != null && local == null ? new LeaderBoardData(id, uid, 0, 0, 0, 0) : local,
                    LeaderBoardData.class, remote -> ScoreManagerDao.insertLeaderBoardData(null, remote), LeaderBoardData::getScore,
                    guest == null ? null : r -> new LeaderBoardData(id, uid, r.getScore() + guest.getScore(), r.getwCnt() + guest.getwCnt(),
                            r.getdCnt() + guest.getdCnt(), r.getlCnt() + guest.getlCnt()));
        }
        for (String id : client.weeklyLeaderboardIds()) {
            // A guest's weekly record is merged only if it belongs to the current week and year.
            WeeklyLeaderBoard guest = guestUid == null ? null : currentWeek(ScoreManagerDao.getRecentWeeklyLeaderBoard(guestUid, id), weekNum, year);
            WeeklyLeaderBoard local = currentWeek(ScoreManagerDao.getRecentWeeklyLeaderBoard(uid, id), weekNum, year);
            sync(id, SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(id, uid, weekNum, year),
                    guest != null && local == null ? new WeeklyLeaderBoard(id, uid, 0, weekNum, year) : local,
                    WeeklyLeaderBoard.class, remote -> ScoreManagerDao.insertWeeklyLeaderBoard(null, remote), WeeklyLeaderBoard::getScore,
                    guest == null ? null : r -> new WeeklyLeaderBoard(id, uid, r.getScore() + guest.getScore(), weekNum, year));
        }
        for (String id : client.monthlyLeaderboardIds()) {
            // A guest's monthly record is merged only if it belongs to the current month and year.
            MonthlyLeaderBoard guest = guestUid == null ? null : currentMonth(ScoreManagerDao.getRecentMonthlyLeaderBoard(guestUid, id), month, year);
            MonthlyLeaderBoard local = currentMonth(ScoreManagerDao.getRecentMonthlyLeaderBoard(uid, id), month, year);
            sync(id, SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(id, uid, month, year),
                    guest != null && local == null ? new MonthlyLeaderBoard(id, uid, 0, month, year) : local,
                    MonthlyLeaderBoard.class, remote -> ScoreManagerDao.insertMonthlyLeaderBoard(null, remote), MonthlyLeaderBoard::getScore,
                    guest == null ? null : r -> new MonthlyLeaderBoard(id, uid, r.getScore() + guest.getScore(), month, year));
        }
        // Elo boards pass no addGuest, so a guest's ratings are never added in.
        for (String id : client.eloLeaderboardIds()) {
            sync(id, SDKRemoteDatabaseHelper.eloLeaderBoardRecord(id, uid), ScoreManagerDao.getEloLeaderBoard(uid, id),
                    EloLeaderBoard.class, remote -> ScoreManagerDao.insertEloLeaderBoard(null, remote), EloLeaderBoard::getScore, null);
        }
        for (String id : client.globalEloLeaderboardIds()) {
            sync(id, SDKRemoteDatabaseHelper.globalEloLeaderBoardRecord(id, uid), ScoreManagerDao.getGlobalEloLeaderBoard(uid, id),
                    GlobalEloLeaderBoard.class, remote -> ScoreManagerDao.insertGlobalEloLeaderBoard(null, remote), GlobalEloLeaderBoard::getScore, null);
        }
        // The guest records were already read into the lambdas above, so clearing them here does
        // not change merges still waiting on a remote read.
        if (guestUid != null) {
            ScoreManagerDao.clearGuestRecordsToMigrate(guestUid);
        }
    }

    /**
     * Handles one board. Without the force-sync flag it uploads the device's record. With the flag
     * it reads the remote record and keeps the higher score, adding the guest's totals when
     * addGuest is given. It then stores the result wherever it differs and clears the flag.
     */
    private <T> void sync(String leaderboardId, DocumentReference record, T local, Class<T> type,
                          Consumer<T> saveLocally, ToLongFunction<T> score, UnaryOperator<T> addGuest) {
        String forceSyncKey = "pref_force_sync_leaderboard_" + leaderboardId;
        // An unflagged board overwrites the remote record with the device's. With no local record,
        // nothing is sent.
        if (!PrefDao.getBooleanValue(context, forceSyncKey)) {
            if (local != null) {
                record.set(local);
            }
            return;
        }
        // The read is asynchronous, and the flag is cleared only on success. A failed read leaves
        // the flag set, so the board is reconciled again on the next call.
        record.get().addOnSuccessListener(snapshot -> {
            T remote = snapshot.exists() ? snapshot.toObject(type) : null;
            // A tie keeps the local record. Example: remote 300 against local 250 picks remote,
            // while 300 against 300 picks local.
            T best = remote != null && (local == null || score.applyAsLong(remote) > score.applyAsLong(local)) ? remote : local;
            if (best != null && addGuest != null) {
                best = addGuest.apply(best);
            }
            // These are reference comparisons. The device is written only when the remote record
            // won or a guest was merged.
            if (best != null && best != local) {
                saveLocally.accept(best);
            }
            // The remote record is rewritten only when the result is not the object just read, so
            // a remote winner with no guest is not written back.
            if (best != null && best != remote) {
                record.set(best);
            }
            PrefDao.saveBooleanValue(context, forceSyncKey, false);
        });
    }

    /**
     * Both week and year must match, because a week number alone would also match the same week of
     * another year.
     */
    private static WeeklyLeaderBoard currentWeek(WeeklyLeaderBoard board, int weekNum, int year) {
        return board != null && board.getWeekNum() == weekNum && board.getYear() == year ? board : null;
    }

    private static MonthlyLeaderBoard currentMonth(MonthlyLeaderBoard board, int month, int year) {
        return board != null && board.getMonth() == month && board.getYear() == year ? board : null;
    }
}
