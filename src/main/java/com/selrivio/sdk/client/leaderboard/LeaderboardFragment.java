/*
 * Shows one leaderboard list inside LeaderboardActivity, with the list type and game variant taken
 * from the fragment arguments. onCreateView inflates the layout and shows the loading spinner
 * tinted with the host theme. loadData then picks the adapter for the type, gets its leaderboard
 * id from the SDK client and hands it the activity's cache. Adapters report back through
 * LoadingCallback: onLoad hides the spinner and topLeadersData forwards rows to the activity while
 * the fragment is attached.
 */
package com.selrivio.sdk.client.leaderboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.leaderboard.elo.EloLeaderBoardAdapter;
import com.selrivio.sdk.client.leaderboard.lifetime.LifeTimeLeaderBoardAdapter;
import com.selrivio.sdk.client.leaderboard.monthly.MonthlyLeaderBoardAdapter;
import com.selrivio.sdk.client.leaderboard.weekly.WeeklyLeaderBoardAdapter;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

public class LeaderboardFragment extends Fragment {

    /**
     * Set in onAttach only when the host is a LeaderboardActivity and cleared in onDetach, so
     * every use outside view creation checks it for null.
     */
    protected LeaderboardActivity mActivity;

    private View rootView;
    private WeeklyLeaderBoardAdapter weeklyLeaderBoardAdapter;
    private MonthlyLeaderBoardAdapter monthlyLeaderBoardAdapter;
    private LifeTimeLeaderBoardAdapter lifeTimeLeaderBoardAdapter;
    private EloLeaderBoardAdapter eloLeaderBoardAdapter;
    private SDKTheme theme;
    private LeaderboardType leaderboardType;
    private int gameVariant;

    public LeaderboardFragment() {
        // Required empty public constructor
    }


    /**
     * Sets no arguments. onCreateView reads leaderboard_type and game_variant from getArguments(),
     * so the caller must attach a Bundle with both, or that call fails.
     */
    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LeaderboardActivity) {
            mActivity = (LeaderboardActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leader_board_fragment_view, container, false);
        // The spinner stays visible until LoadingCallback.onLoad makes it invisible.
        rootView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        ((ProgressBar) rootView.findViewById(R.id.pb_loading)).getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);

        RecyclerView leadersList = rootView.findViewById(R.id.rv_leaders);
        // Falls back to getActivity() when onAttach saw another context type. The cast fails if
        // the host is not a LeaderboardActivity, and loadData needs mActivity for getCache.
        if (mActivity == null) {
            mActivity = (LeaderboardActivity) getActivity();
        }
        leadersList.setLayoutManager(new LinearLayoutManager(mActivity));
        leadersList.setHasFixedSize(true);
        // Read on every view creation, so the stored arguments decide which list is built each
        // time.
        leaderboardType = LeaderboardType.valueOf(getArguments().getInt("leaderboard_type"));
        gameVariant = getArguments().getInt("game_variant");
        loadData();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void loadData() {
        LoadingCallback loadingCallback = new LoadingCallback() {
            @Override
            public void onLoad() {
                // Also called straight from loadData when an adapter is reused, which hides the
                // spinner at once.
                if (rootView != null) {
                    rootView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void topLeadersData(List<LeaderBoardRow> data) {
                // Rows that arrive while the fragment is detached are dropped rather than
                // forwarded.
                if (mActivity != null) {
                    mActivity.topLeadersData(data);
                }
            }
        };
        // Each adapter is created at most once per fragment instance, so repeated loads keep the
        // existing adapter and its data: a recreated view gets it back, loaded. Any type other
        // than monthly, weekly or Elo falls through to the lifetime leaderboard.
        if (leaderboardType == LeaderboardType.MONTHLY_LEADERBOARD) {
            if (monthlyLeaderBoardAdapter == null) {
                String monthlyLeaderboardId = SelriVioSDK.getInstance()
                        .getClient().monthlyLeaderboardId(gameVariant);
                monthlyLeaderBoardAdapter = new MonthlyLeaderBoardAdapter(mActivity, loadingCallback,
                        monthlyLeaderboardId, theme, mActivity.getCache());
            } else {
                // The existing adapter is reattached rather than rebuilt, so the spinner is hidden
                // here directly.
                loadingCallback.onLoad();
            }
            ((RecyclerView) rootView.findViewById(R.id.rv_leaders)).setAdapter(monthlyLeaderBoardAdapter);
        } else if (leaderboardType == LeaderboardType.WEEKLY_LEADERBOARD) {
            if (weeklyLeaderBoardAdapter == null) {
                String weeklyLeaderboardId = SelriVioSDK.getInstance()
                        .getClient().weeklyLeaderboardId(gameVariant);
                weeklyLeaderBoardAdapter = new WeeklyLeaderBoardAdapter(mActivity, loadingCallback,
                        weeklyLeaderboardId, theme, mActivity.getCache());
            } else {
                loadingCallback.onLoad();
            }
            ((RecyclerView) rootView.findViewById(R.id.rv_leaders)).setAdapter(weeklyLeaderBoardAdapter);
        } else if (leaderboardType == LeaderboardType.ELO_LEADERBOARD) {
            if (eloLeaderBoardAdapter == null) {
                // The global Elo board is the default; when showGlobalElo is false the non-global
                // Elo leaderboard id for the same variant is used instead.
                String eloLeaderboard = SelriVioSDK.getInstance().getClient().globalEloLeaderboardId(gameVariant);
                if (!SelriVioSDK.getInstance().getClient().showGlobalElo()) {
                    eloLeaderboard = SelriVioSDK.getInstance().getClient()
                            .eloLeaderboardId(gameVariant);
                }

                eloLeaderBoardAdapter = new EloLeaderBoardAdapter(mActivity, loadingCallback,
                        eloLeaderboard, theme, mActivity.getCache());
            } else {
                loadingCallback.onLoad();
            }
            ((RecyclerView) rootView.findViewById(R.id.rv_leaders)).setAdapter(eloLeaderBoardAdapter);
        } else {
            // Reached for the lifetime type and for any type not matched above.
            if (lifeTimeLeaderBoardAdapter == null) {
                String leaderboardId = SelriVioSDK.getInstance().getClient().leaderboardId(gameVariant);
                lifeTimeLeaderBoardAdapter = new LifeTimeLeaderBoardAdapter(mActivity, loadingCallback,
                        leaderboardId, theme, mActivity.getCache());
            } else {
                loadingCallback.onLoad();
            }
            ((RecyclerView) rootView.findViewById(R.id.rv_leaders)).setAdapter(lifeTimeLeaderBoardAdapter);
        }
    }

    /**
     * Implemented inline in loadData. The adapters receive it at construction, so it is how
     * loading progress and the top rows reach this fragment and its activity.
     */
    public interface LoadingCallback {
        void onLoad();

        void topLeadersData(List<LeaderBoardRow> data);
    }
}
