/*
 * Shows the signed-in player's online match history for one game variant, or for all variants.
 * onCreate reads the variant and the all-variants flag from the intent. If validate() passes, it
 * builds the screen at once for a logged-in player, or shows the sign-in popup and lets
 * onSignInSuccess build it later. showMatches inflates and themes the result layout, fills the
 * win/loss/draw stats row through checkForUserView, and binds the PlayerDao match list to an
 * OnlineMatchResultAdapter. The gameVariant and showAllVariants fields are set in onCreate before
 * any of these read them.
 */
package com.selrivio.sdk.client.matchresult;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;

import java.util.List;

public class OnlineMatchResultActivity extends SDKActivity {

    /**
     * Intent extra key for the int variant whose matches and stats are shown.
     */
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    /**
     * Intent extra key for the boolean that PlayerDao receives along with the variant when loading
     * the list.
     */
    public static final String EXTRA_SHOW_ALL_VARIANTS = "show_all_variants";

    /**
     * Read once in onCreate and used both for the list query and for the leaderboard stats lookup.
     */
    private int gameVariant;
    /**
     * Defaults to false when the extra is absent.
     */
    private boolean showAllVariants;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sdk);

        // Without the extra, the current client's default variant is used.
        gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT,
                SelriVioSDK.getInstance().getClient().defaultGameVariant());

        showAllVariants = getIntent().getBooleanExtra(EXTRA_SHOW_ALL_VARIANTS, false);

        // When validation fails nothing is inflated, but the analytics event below is still sent.
        if (validate()) {
            if (GameServiceUtils.isLoggedIn(this)) {
                showMatches();
            } else {
                // No list is built here; onSignInSuccess builds it once sign-in completes.
                showSignInOptionPopup(true);
            }
        }

        // Sent on every creation, whatever the validation or sign-in outcome.
        SDKAnalyticsCommon.sendCustomEvent(this, "SV_OnlineMatchResult",
                "SV_OnlineMatchResult", "SV_OnlineMatchResult", "SV_OnlineMatchResult");
    }

    /**
     * Called after the sign-in popup succeeds, so a player who was logged out sees the same screen
     * as one who was already logged in.
     */
    @Override
    public void onSignInSuccess() {
        showMatches();
    }

    /**
     * Each call inflates a new copy of the layout and adds it to the root view. Everything,
     * including the list query, runs synchronously on the calling thread.
     */
    private void showMatches() {
        ViewGroup rootView = rootView();
        // Inflated with attachToRoot false so the root supplies layout params, then added
        // explicitly on the next line.
        View mView = getLayoutInflater().inflate(R.layout.online_match_result_view, rootView, false);
        rootView.addView(mView);

        mView.findViewById(R.id.clMatchHistory).setBackground(getResources().getDrawable(theme.getScreenBG()));
        mView.findViewById(R.id.matchsContainerBG).setBackground(getResources().getDrawable(theme.getListContainerBG()));

        ((ImageView) mView.findViewById(R.id.iv_close)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));

        mView.findViewById(R.id.cl_top).setBackground(getResources().getDrawable(theme.getToolbarBG()));

        ((TextView) mView.findViewById(R.id.tv_connecting)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_connecting))
                .setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
        ((TextView) mView.findViewById(R.id.tv_win_title)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_win_title))
                .setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));

        // Only the Dominoes client recolours the win count; other clients keep the layout's own
        // colour.
        if (SelriVioSDK.getInstance().getClient() == Client.DOMINOES) {
            ((TextView) mView.findViewById(R.id.tv_win_desc))
                    .setTextColor(getResources().getColor(theme.getGreenTextColor()));
        }
        ((TextView) mView.findViewById(R.id.tv_win_desc)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_draw_title)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_draw_title))
                .setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) mView.findViewById(R.id.tv_draw_desc)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_lost_title)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tv_lost_title))
                .setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
        ((TextView) mView.findViewById(R.id.tv_lost_desc)).setTypeface(theme.getFontTypeface());

        ((TextView) mView.findViewById(R.id.tvNoSavedGames)).setTypeface(theme.getFontTypeface());
        ((TextView) mView.findViewById(R.id.tvNoSavedGames))
                .setTextColor(getResources().getColor(theme.getListContainerNoteTextColor()));
        // The spinner is made visible here and hidden again at the end of this method, once the
        // list has been loaded and bound.
        mView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        ProgressBar pb = mView.findViewById(R.id.pb_loading);
        Drawable indeterminateDrawable = pb.getIndeterminateDrawable();
        // SRC_IN tints the spinner's indeterminate drawable with the same note colour used for the
        // empty-list message.
        indeterminateDrawable
                .setColorFilter(getResources().getColor(theme.getListContainerNoteTextColor()), PorterDuff.Mode.SRC_IN);

        // Fills or hides the stats row before the list is loaded.
        checkForUserView(mView);

        // Closing logs an analytics event, then finishes with RESULT_OK so the caller can tell the
        // screen was dismissed normally.
        mView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SDKAnalyticsCommon.sendCustomEvent(OnlineMatchResultActivity.this,
                        "OnlineResultsClosed",
                        "LeaderboardClosed",
                        "Closed", "Closed");

                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // The banner ad is placed in the layout's adView container.
        adManager.loadBannerAd((LinearLayout) mView.findViewById(R.id.adView));

        RecyclerView matchesList = mView.findViewById(R.id.rv_matches);
        matchesList.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize(true) tells the RecyclerView that its own size does not depend on the
        // adapter contents.
        matchesList.setHasFixedSize(true);

        // The list is fetched once. It is not refreshed afterwards unless the adapter is given a
        // new list.
        List<OnlineMatchResult> resultList = PlayerDao.onlineMatchResultList(gameVariant, showAllVariants);

        OnlineMatchResultAdapter adapter = new OnlineMatchResultAdapter(this, resultList, theme);

        matchesList.setAdapter(adapter);

        // The "no saved games" note is shown only when the query returned no rows.
        if (resultList.size() > 0) {
            mView.findViewById(R.id.tvNoSavedGames).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.tvNoSavedGames).setVisibility(View.VISIBLE);
        }

        mView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
    }

    /**
     * The stats row is filled only when an SDK user exists and leaderboard data for this variant
     * is non-null; otherwise all six stat views are hidden. Each count is shown with its share of
     * the total, for example wins 3, losses 1, draws 0 give total 4 and the texts "3(75.0%)",
     * "1(25.0%)" and "0(0.0%)".
     */
    private void checkForUserView(View mView) {
        if (SelriVioSDK.getInstance().getUser() != null) {
            LeaderBoardData data = SelriVioSDK.getInstance().leaderboardClient(this).leaderBoardData(true, gameVariant);
            if (data != null) {
                // Makes the row visible first (the draw pair depends on the client), then sets the
                // texts.
                showStatsRow(mView);
                // The total always includes draws, even when showStatsRow hides the draw column.
                int totalMatches = data.getwCnt() + data.getlCnt() + data.getdCnt();
                // A zero total shows bare counts, which avoids dividing by zero when computing
                // percentages.
                if (totalMatches <= 0) {
                    ((TextView) mView.findViewById(R.id.tv_win_desc)).setText(String.format("%s", data.getwCnt()));
                    ((TextView) mView.findViewById(R.id.tv_lost_desc)).setText(String.format("%s", data.getlCnt()));
                    ((TextView) mView.findViewById(R.id.tv_draw_desc)).setText(String.format("%s", data.getdCnt()));
                } else {
                    // String.format without a locale uses the device's default locale, so the
                    // decimal separator may be a comma. Any exception falls back to bare counts
                    // after logging.
                    try {
                        ((TextView) mView.findViewById(R.id.tv_win_desc))
                                .setText(new StringBuilder().append(data.getwCnt()).append("(")
                                        .append(String.format("%.1f",
                                                (data.getwCnt() * 100) / (double) totalMatches))
                                        .append("%)").toString());
                        ((TextView) mView.findViewById(R.id.tv_lost_desc))
                                .setText(new StringBuilder().append(data.getlCnt()).append("(")
                                        .append(String.format("%.1f",
                                                (data.getlCnt() * 100) / (double) totalMatches))
                                        .append("%)").toString());
                        ((TextView) mView.findViewById(R.id.tv_draw_desc))
                                .setText(new StringBuilder().append(data.getdCnt()).append("(")
                                        .append(String.format("%.1f",
                                                (data.getdCnt() * 100) / (double) totalMatches))
                                        .append("%)").toString());
                    } catch (Exception e) {
                        // Whatever texts were set before the exception are overwritten by the
                        // plain counts below.
                        SDKLoggingHelper.logException(OnlineMatchResultActivity.class.getSimpleName(), e);
                        ((TextView) mView.findViewById(R.id.tv_win_desc)).setText(String.format("%s", data.getwCnt()));
                        ((TextView) mView.findViewById(R.id.tv_lost_desc)).setText(String.format("%s", data.getlCnt()));
                        ((TextView) mView.findViewById(R.id.tv_draw_desc)).setText(String.format("%s", data.getdCnt()));
                    }
                }
            } else {
                hideStatsRow(mView);
            }
        } else {
            hideStatsRow(mView);
        }
    }

    /**
     * Used both when there is no user and when there is no leaderboard data.
     */
    private void hideStatsRow(View mView) {
        mView.findViewById(R.id.tv_draw_title).setVisibility(View.GONE);
        mView.findViewById(R.id.tv_draw_desc).setVisibility(View.GONE);
        mView.findViewById(R.id.tv_win_title).setVisibility(View.GONE);
        mView.findViewById(R.id.tv_win_desc).setVisibility(View.GONE);
        mView.findViewById(R.id.tv_lost_title).setVisibility(View.GONE);
        mView.findViewById(R.id.tv_lost_desc).setVisibility(View.GONE);
    }

    /**
     * The draw pair follows the client's showDrawStats flag, while the win and loss pairs are
     * always made visible.
     */
    private void showStatsRow(View mView) {
        if (!SelriVioSDK.getInstance().getClient().showDrawStats()) {
            mView.findViewById(R.id.tv_draw_title).setVisibility(View.GONE);
            mView.findViewById(R.id.tv_draw_desc).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.tv_draw_title).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_draw_desc).setVisibility(View.VISIBLE);
        }
        mView.findViewById(R.id.tv_win_title).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_win_desc).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_lost_title).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_lost_desc).setVisibility(View.VISIBLE);
    }
}
