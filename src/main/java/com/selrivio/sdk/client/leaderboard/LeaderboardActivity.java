/*
 * Builds the board screen inside activity_sdk after validate and sign-in: a themed header with a
 * close action, then one equal-width tab for each leaderboardTabs entry. Selecting a tab restyles
 * every tab, clears the top rows and swaps a new LeaderboardFragment into fl_leaders, passing the
 * board id and game variant. topLeadersData fills ll_top_leaders with themed player rows and marks
 * the player's own row; it reads mView, so it works only after showLeaderboard has run.
 */
package com.selrivio.sdk.client.leaderboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

/**
 * The leaderboard screen: one tab per entry of the client's leaderboardTabs, each shown by a
 * LeaderboardFragment that pages its board below the top three and the player's own row. The
 * boards rank the player's records, so a player who has not signed in is asked to first.
 */
public class LeaderboardActivity extends SDKActivity {

    public static final String EXTRA_GAME_VARIANT = "game_variant";

    /**
     * Held by the activity rather than a fragment, so it survives each tab switch, which replaces
     * the fragment.
     */
    private final LeadersCache cache = new LeadersCache();
    private int gameVariant;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // With no extra in the intent, the client's defaultGameVariant is used.
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT,
                SelriVioSDK.getInstance().getClient().defaultGameVariant());
        // If validate fails, the screen is already closing. Otherwise a player who is not logged
        // in gets sign-in with finishWithoutSignIn true, so backing out closes the board, and
        // success reaches onSignInSuccess and then showLeaderboard.
        if (validate()) {
            if (GameServiceUtils.isLoggedIn(this)) {
                showLeaderboard();
            } else {
                showSignInOptionPopup(true);
            }
        }
        // Sent on every creation, whether or not the board is shown.
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_Leaderboard", "SV_Leaderboard", "SV_Leaderboard", "SV_Leaderboard");
    }

    @Override
    public void onSignInSuccess() {
        showLeaderboard();
    }

    public LeadersCache getCache() {
        return cache;
    }

    /**
     * The shown board's own row (when the player is ranked) and top three, above its list.
     */
    public void topLeadersData(List<LeaderBoardRow> data) {
        LinearLayout topLeaders = mView.findViewById(R.id.ll_top_leaders);
        // Cleared first, so each call replaces the previous rows instead of adding to them.
        topLeaders.removeAllViews();
        for (LeaderBoardRow row : data) {
            View view = getLayoutInflater().inflate(R.layout.player_row, topLeaders, false);
            // Ranks 1 to 3 get their own backgrounds; any other rank, for example the player's own
            // row at rank 7, gets the plain list-item background.
            int background = row.getRank() == 1 ? theme.getLeaderBoardFirstRankBG()
                    : row.getRank() == 2 ? theme.getLeaderBoardSecondRankBG()
                    : row.getRank() == 3 ? theme.getLeaderBoardThirdRankBG() : theme.getContainerListItemBG();
            view.findViewById(R.id.cardBG).setBackground(getResources().getDrawable(background));
            // Rows are matched by uid, not by name, and only the matching row gets the "you" text
            // appended to its name.
            boolean own = row.getuId().equals(SelriVioSDK.getInstance().getUser().getUid());
            ((TextView) view.findViewById(R.id.tv_player)).setText(own ? row.getpName() + getString(R.string.sdk_you_text) : row.getpName());
            ((TextView) view.findViewById(R.id.tv_score)).setText(getString(R.string.sdk_score) + SDKUiUtils.formatAmount(row.getScore()));
            ((TextView) view.findViewById(R.id.tv_rank)).setText(getString(R.string.sdk_rank_text) + SDKUiUtils.formatAmount(row.getRank()));
            // All three texts get the same font and primary text colour, whatever the rank
            // background.
            for (int id : new int[]{R.id.tv_player, R.id.tv_score, R.id.tv_rank}) {
                ((TextView) view.findViewById(id)).setTypeface(theme.getFontTypeface());
                ((TextView) view.findViewById(id)).setTextColor(getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
            }
            // Draws the same ringed avatar that setPlayerImage draws when border is true.
            SDKUiUtils.loadPlayerImage((ImageView) view.findViewById(R.id.iv_player), this, row, theme.getIconBGColor());
            topLeaders.addView(view);
        }
    }

    private void showLeaderboard() {
        ViewGroup rootView = rootView();
        // rootView supplies the layout params, and addView attaches the view, so mView is the
        // board view itself.
        mView = getLayoutInflater().inflate(R.layout.leaderboard_view, rootView, false);
        rootView.addView(mView);
        mView.findViewById(R.id.clLeaderboard).setBackground(getResources().getDrawable(theme.getScreenBG()));
        mView.findViewById(R.id.cl_top).setBackground(getResources().getDrawable(theme.getToolbarBG()));
        ((TextView) mView.findViewById(R.id.tv_title)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_title)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        ((ImageView) mView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        // Closing logs an event, returns RESULT_OK to the caller and finishes the screen.
        mView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            SDKAnalyticsCommon.sendCustomEvent(this, "LeaderboardClosed", "LeaderboardClosed", "Closed", "Closed");
            setResult(Activity.RESULT_OK);
            finish();
        });

        LinearLayout tabsView = mView.findViewById(R.id.ll_tabs);
        List<LeaderboardType> tabs = SelriVioSDK.getInstance().getClient().leaderboardTabs();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = new TextView(this);
            // Width 0 with weight 1 splits the row evenly, so three tabs each take a third.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tab.setGravity(Gravity.CENTER);
            // Each side gets half the padding_16 dimension.
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_16) / 2;
            tab.setPadding(padding, padding, padding, padding);
            tab.setTypeface(theme.getFontTypeface());
            tab.setText(tabTitle(tabs.get(i)));
            // A copy of the loop index that the click lambda can capture, so each tab selects its
            // own position.
            int index = i;
            tab.setOnClickListener(v -> selectTab(tabs, index));
            tabsView.addView(tab);
        }
        // With no tabs configured, no fragment is added and fl_leaders stays empty.
        if (!tabs.isEmpty()) {
            selectTab(tabs, 0);
        }
    }

    /**
     * Restyles the tabs, clears the top rows of the board being left, then loads the chosen board.
     * The same path runs for a repeat click on the current tab.
     */
    private void selectTab(List<LeaderboardType> tabs, int index) {
        LinearLayout tabsView = mView.findViewById(R.id.ll_tabs);
        // Child i matches tabs.get(i) because showLeaderboard adds one tab per entry in list
        // order.
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            TextView tab = (TextView) tabsView.getChildAt(i);
            tab.setBackground(getResources().getDrawable(i == index ? theme.getTabSelectedBG() : theme.getTabDisabledBG()));
            tab.setTextColor(getResources().getColor(i == index ? theme.getTabSelectedTextColor() : theme.getTabDisabledTextColor()));
        }
        ((LinearLayout) mView.findViewById(R.id.ll_top_leaders)).removeAllViews();
        Bundle args = new Bundle();
        args.putInt("leaderboard_type", tabs.get(index).id());
        args.putInt("game_variant", gameVariant);
        LeaderboardFragment fragment = LeaderboardFragment.newInstance();
        fragment.setArguments(args);
        // replace swaps out whatever fragment was in fl_leaders, so only one board is ever live.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_leaders, fragment).commit();
    }

    private String tabTitle(LeaderboardType type) {
        switch (type) {
            case WEEKLY_LEADERBOARD:
                return getString(R.string.sdk_leaderboard_weekly);
            case MONTHLY_LEADERBOARD:
                return getString(R.string.sdk_leaderboard_monthly);
            case ELO_LEADERBOARD:
                return getString(R.string.sdk_leaderboard_elo);
            // Any type not listed above, lifetime included, gets the lifetime title.
            default:
                return getString(R.string.sdk_leaderboard_lifetime);
        }
    }
}
