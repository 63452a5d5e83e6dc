/*
 * Loads lifetime leaderboard pages for the paged list, keyed by page number starting at 1. Each
 * page comes from the cache when present. Otherwise it comes from the leadersRecord callable, sent
 * a JSON LeadersRequest of the leaderboard id and page, and successful pages are saved to the
 * cache. The first page also passes through postData, which moves the current user's row and the
 * top-ranked rows into the shared topLeaders LiveData. Every load posts LOADING and then LOADED to
 * a per-source LiveData that the adapter follows. Factory builds each new source with the same id,
 * context, LiveData and cache.
 */
package com.selrivio.sdk.client.leaderboard.lifetime;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeadersRequest;
import com.selrivio.sdk.entity.LeadersResponse;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LifeTimeLeaderBoardDataSource extends PageKeyedDataSource<Integer, LeaderBoardRow> {
    private final String leaderboardId;
    private final Context context;
    /**
     * Read from the SDK's current user when the source is built; postData compares it with the uid
     * of the first row of page 1.
     */
    private final String ownUid;
    /**
     * The adapter's LiveData, shared by every source the same factory creates.
     */
    private final MutableLiveData<List<LeaderBoardRow>> topLeaders;
    /**
     * One per source; postValue is used throughout because loads and task callbacks may finish off
     * the main thread.
     */
    private final MutableLiveData<LifeTimeLeaderBoardAdapter.LoadingState> mLoadingState = new MutableLiveData<>();
    private final LeadersCache cache;

    public LifeTimeLeaderBoardDataSource(String leaderboardId, Context context,
                                         MutableLiveData<List<LeaderBoardRow>> topLeaders, LeadersCache cache) {
        this.ownUid = SelriVioSDK.getInstance().getUser().getUid();
        this.leaderboardId = leaderboardId;
        this.context = context;
        this.topLeaders = topLeaders;
        this.cache = cache;
    }

    // Moves the own row and the top three ranks out of the page into the top leaders data.
    private void postData(LoadInitialCallback<Integer, LeaderBoardRow> callback,
                          List<LeaderBoardRow> leaderBoardList, int position, int nextPageKey) {
        // Example: a page [own row at rank 57, rank 1, rank 2, rank 3, rank 4] posts [own, 1, 2,
        // 3] as top leaders and keeps only [rank 4] in the list. The size check before each get
        // guards against index errors on short pages.
        if (leaderBoardList.size() > 0) {
            List<LeaderBoardRow> topLeaders = new ArrayList<>();
            // The own row is taken out only when it is the first row of the page; anywhere else it
            // stays in the list.
            if (leaderBoardList.get(0).getuId().equals(ownUid)) {
                topLeaders.add(leaderBoardList.get(0));
                leaderBoardList = leaderBoardList.subList(1, leaderBoardList.size());
            }

            // At most three more rows are taken, each only while the next row's rank is 3 or
            // lower, so a page that starts at rank 4 moves none.
            if (leaderBoardList.size() > 0 && leaderBoardList.get(0).getRank() <= 3) {
                topLeaders.add(leaderBoardList.get(0));
                // Reassigning subList changes only the local reference and never modifies the
                // caller's list, which is why the cache later stores the full page.
                leaderBoardList = leaderBoardList.subList(1, leaderBoardList.size());

                if (leaderBoardList.size() > 0 && leaderBoardList.get(0).getRank() <= 3) {
                    topLeaders.add(leaderBoardList.get(0));
                    leaderBoardList = leaderBoardList.subList(1, leaderBoardList.size());

                    if (leaderBoardList.size() > 0 && leaderBoardList.get(0).getRank() <= 3) {
                        topLeaders.add(leaderBoardList.get(0));
                        leaderBoardList = leaderBoardList.subList(1, leaderBoardList.size());
                    }
                }
            }
            // Nothing is posted when no rows were moved, so observers keep the previous top
            // leaders.
            if (topLeaders.size() > 0) {
                this.topLeaders.postValue(topLeaders);
            }
        }
        // Page 1 is the first page, so there is no key before it.
        callback.onResult(leaderBoardList, null, nextPageKey);
    }

    LiveData<LifeTimeLeaderBoardAdapter.LoadingState> getLoadingState() {
        return mLoadingState;
    }

    @Override
    public void loadInitial(LoadInitialParams<Integer> params,
                            LoadInitialCallback<Integer, LeaderBoardRow> callback) {
        // On the cache path LOADING and LOADED are posted back to back, and LiveData delivers only
        // the latest posted value, so observers may see just LOADED.
        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADING);
        if (cache.containsLifetimePage(1)) {
            // The cached page 1 is stored unextracted, so it goes through postData again and the
            // top leaders are posted again; the next key is 2.
            postData(callback, cache.getLifetimePage(1), 1, 2);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            SDKRemoteDatabaseHelper.leadersRecord()
                    .call(new Gson().toJson(new LeadersRequest(leaderboardId, 1)))
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    LeadersResponse response = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                                    if (response != null && response.isSuccess()) {
                                        // postData runs on the same list before saveLifetimePage.
                                        // Because postData only narrows its local reference, the
                                        // cache receives every row, including the extracted ones.
                                        postData(callback, response.getPlayers(), 1, 2);
                                        cache.saveLifetimePage(1, response.getPlayers());
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                                    } else {
                                        // If Gson returned null, the raw data string is logged
                                        // instead of the server's message.
                                        SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), new Exception(response != null ? response.getMessage() : task.getResult().getData().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                        // Each failure path (rejected response, null data, failed
                                        // task) gives an empty first page with no next key, which
                                        // ends paging. Each still posts LOADED so the progress row
                                        // clears.
                                        callback.onResult(new ArrayList<>(), null, null);
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_2");
                                    callback.onResult(new ArrayList<>(), null, null);
                                    mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                                callback.onResult(new ArrayList<>(), null, null);
                                mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    /**
     * Never called for this source, because loadInitial passes null as the previous key.
     */
    @Override
    public void loadBefore(LoadParams<Integer> params,
                           LoadCallback<Integer, LeaderBoardRow> callback) {
    }

    @Override
    public void loadAfter(LoadParams<Integer> params,
                          LoadCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADING);

        // Past the remote-config page limit no request is made and an empty page is returned at
        // once. Example: with a limit of 10, key 11 gets an empty page and next key 12.
        if (params.key > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            callback.onResult(new ArrayList<>(), params.key + 1);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        } else if (cache.containsLifetimePage(params.key)) {
            // Pages after the first are returned unchanged; top-leader extraction applies only to
            // page 1.
            callback.onResult(cache.getLifetimePage(params.key), params.key + 1);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            SDKRemoteDatabaseHelper.leadersRecord()
                    .call(new Gson().toJson(new LeadersRequest(leaderboardId, params.key)))
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    LeadersResponse response = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                                    if (response != null && response.isSuccess()) {
                                        // The next key is always key + 1, so pages are requested
                                        // in the order 2, 3, 4 and onward.
                                        callback.onResult(response.getPlayers(), params.key + 1);
                                        cache.saveLifetimePage(params.key, response.getPlayers());
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                                    } else {
                                        SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), new Exception(response != null ? response.getMessage() : task.getResult().getData().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                        // A null next key stops further appends after a failed
                                        // page, while the rows already loaded stay in the list.
                                        callback.onResult(new ArrayList<>(), null);
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_2");
                                    callback.onResult(new ArrayList<>(), null);
                                    mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                callback.onResult(new ArrayList<>(), null);
                                mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    /**
     * LivePagedListBuilder calls create for the first list and again after each invalidation.
     * Every source shares the same cache, so pages already loaded are served from it without a new
     * request.
     */
    public static class Factory extends DataSource.Factory<Integer, LeaderBoardRow> {
        private final String leaderboardId;
        private final Context context;
        private final MutableLiveData<List<LeaderBoardRow>> topLeaders;
        private final LeadersCache cache;

        public Factory(String leaderboardId, Context context,
                       MutableLiveData<List<LeaderBoardRow>> topLeaders, LeadersCache cache) {
            this.leaderboardId = leaderboardId;
            this.context = context;
            this.topLeaders = topLeaders;
            this.cache = cache;
        }

        @Override
        public DataSource<Integer, LeaderBoardRow> create() {
            return new LifeTimeLeaderBoardDataSource(leaderboardId, context, topLeaders, cache);
        }
    }
}
