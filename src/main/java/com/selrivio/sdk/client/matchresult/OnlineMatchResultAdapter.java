/*
 * Binds a list of OnlineMatchResult rows into a RecyclerView. onCreateViewHolder inflates the row
 * layout and applies the theme's fonts, colours and card background once per holder.
 * onBindViewHolder fills the opponent, score, time and avatar, and picks the result wording and
 * colour from the SDKGameResult and SDKGameResultMethod. Recycled holders keep their earlier
 * visibility and colours, so bind resets visibility first and sets the result colour in every
 * branch.
 */
package com.selrivio.sdk.client.matchresult;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class OnlineMatchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies resources and strings, and is passed to the player image loader.
     */
    private Activity activity;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private List<OnlineMatchResult> results;
    private SDKTheme theme;

    public OnlineMatchResultAdapter(Activity activity, List<OnlineMatchResult> results, SDKTheme theme) {
        this.activity = activity;
        this.results = results;
        this.theme = theme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.online_match_result_row, parent, false);

        OnlineMatchResultViewHolder viewHolder = new OnlineMatchResultViewHolder(itemView);

        // Fonts and colours are set here once per holder, not per bind. tvMatchResult's colour set
        // here is overwritten on every bind.
        viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());
        viewHolder.tvPlayerName
                .setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));

        viewHolder.tvOpponentScore.setTypeface(theme.getFontTypeface());
        viewHolder.tvOpponentScore
                .setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));

        viewHolder.tvMatchTitle.setTypeface(theme.getFontTypeface());
        viewHolder.tvMatchTitle
                .setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));

        viewHolder.tvMatchDesc.setTypeface(theme.getFontTypeface());
        viewHolder.tvMatchDesc
                .setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));

        viewHolder.tvResultTitle.setTypeface(theme.getFontTypeface());
        viewHolder.tvResultTitle
                .setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));

        viewHolder.tvMatchResult.setTypeface(theme.getFontTypeface());
        viewHolder.tvMatchResult
                .setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));

        viewHolder.tvDate.setTypeface(theme.getFontTypeface());
        viewHolder.tvDate.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));

        // The card background comes from the theme, not the row layout.
        viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        OnlineMatchResult result = results.get(position);

        OnlineMatchResultViewHolder viewHolder = (OnlineMatchResultViewHolder) holder;

        // The opponent's player id is what appears in the name slot.
        viewHolder.tvPlayerName.setText(result.getOpponentPlayerId());
        // Concatenating with "" turns the numeric score into a string, which avoids the
        // setText(int) overload that would treat it as a resource id.
        viewHolder.tvOpponentScore.setText("" + result.getOpponentTotalScore());

        // The match time is epoch milliseconds. It is shown in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(result.getMatchTime());

        // The pattern gives hour, minutes, AM/PM marker, abbreviated month and day, with no year.
        // It uses the default locale and is created anew on each bind.
        DateFormat dateFormat = new SimpleDateFormat("h:mm a, MMM d");
        viewHolder.tvDate.setText(dateFormat.format(calendar.getTime()));

        SDKUiUtils.
                loadPlayerImage(viewHolder.ivPlayer, activity, result, theme.getIconBGColor());

        // A recycled holder may have hidden these views in an earlier bind, so they are made
        // visible before each branch decides again.
        viewHolder.tvMatchDesc.setVisibility(View.VISIBLE);
        viewHolder.tvMatchTitle.setVisibility(View.VISIBLE);

        // WIN and LOSE get their own branches; any other result value gets draw styling.
        if (result.getGameResult() == SDKGameResult.WIN) {
            viewHolder.tvMatchResult
                    .setText(activity.getString(R.string.sdk_match_hostory_won) + result.getPointsWon() + activity
                            .getString(R.string.sdk_match_history_points));
            // Dominoes uses the theme's green, while other clients use the fixed green_v2 colour.
            if (SelriVioSDK.getInstance().getClient() == Client.DOMINOES) {
                viewHolder.tvMatchResult
                        .setTextColor(activity.getResources().getColor(theme.getGreenTextColor()));
            } else {
                viewHolder.tvMatchResult
                        .setTextColor(activity.getResources().getColor(R.color.green_v2));
            }

            // Opponent-left and blocked wins get fixed texts. Other wins show the score
            // player-first, for example player 5 and opponent 2 gives the won-by text followed by
            // "5-2".
            if (result.getGameResultMethod() == SDKGameResultMethod.OPPONENT_LEFT) {
                viewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_opponent_left));
            } else if (result.getGameResultMethod() == SDKGameResultMethod.BLOCKED) {
                viewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_oppnent_blocked));
            } else {
                if (result.getPlayerScore() != 0) {
                    viewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_won_by) + result.getPlayerScore()
                            + "-" + result.getOpponentScore());
                } else {
                    // With no player score, description and title are made INVISIBLE, keeping
                    // their space so the row layout does not shift.
                    viewHolder.tvMatchDesc.setVisibility(View.INVISIBLE);
                    viewHolder.tvMatchTitle.setVisibility(View.INVISIBLE);
                }
            }
        } else if (result.getGameResult() == SDKGameResult.LOSE) {
            // Losses are always red, for every client.
            viewHolder.tvMatchResult.setText(R.string.sdk_you_lost);
            viewHolder.tvMatchResult
                    .setTextColor(activity.getResources().getColor(R.color.error_red));

            if (result.getGameResultMethod() == SDKGameResultMethod.PLAYER_LEFT) {
                viewHolder.tvMatchDesc.setText(R.string.sdk_you_left);
            } else if (result.getGameResultMethod() == SDKGameResultMethod.CONNECTION_ERROR) {
                viewHolder.tvMatchDesc.setText(R.string.sdk_connection_lost);
            } else if (result.getGameResultMethod() == SDKGameResultMethod.BLOCKED) {
                viewHolder.tvMatchDesc.setText(R.string.sdk_you_blocked);
            } else {
                // Here the opponent's score comes first, for example opponent 6 and player 4 gives
                // the lost-by text followed by "6-4". A zero opponent score hides both views.
                if (result.getOpponentScore() != 0) {
                    viewHolder.tvMatchDesc.setText(activity.getString(R.string.sdk_lost_by) + result.getOpponentScore()
                            + "-" + result.getPlayerScore());
                } else {
                    viewHolder.tvMatchDesc.setVisibility(View.INVISIBLE);
                    viewHolder.tvMatchTitle.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Draws also show points won, in dark orange.
            viewHolder.tvMatchResult
                    .setText(activity.getString(R.string.sdk_match_history_draw) + result.getPointsWon() + activity
                            .getString(R.string.sdk_match_history_points));
            viewHolder.tvMatchResult
                    .setTextColor(activity.getResources().getColor(R.color.dark_orange));

            // Only these five methods get a client-specific explanation from drawText; any other
            // draw method hides the description.
            if (result.getGameResultMethod() == SDKGameResultMethod.DRAW_MAX_MOVES_WITHOUT_SUCCESS ||
                    result.getGameResultMethod() == SDKGameResultMethod.DRAW_THREEFOLD_REPETITION ||
                    result.getGameResultMethod() == SDKGameResultMethod.CHESS_DRAW_NO_MATE ||
                    result.getGameResultMethod() == SDKGameResultMethod.CHESS_PLAYER_ONE_STALEMATE ||
                    result.getGameResultMethod() == SDKGameResultMethod.CHESS_PLAYER_TWO_STALEMATE) {
                viewHolder.tvMatchDesc.setText(SelriVioSDK.getInstance().getClient()
                        .drawText(result.getGameResultMethod()));
            } else {
                viewHolder.tvMatchDesc.setVisibility(View.INVISIBLE);
            }
            // On a draw the title is hidden, even when the description is shown.
            viewHolder.tvMatchTitle.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Looks up each row view once by id, so binds only set values.
     */
    private static class OnlineMatchResultViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlayerName;
        TextView tvMatchDesc;
        TextView tvMatchTitle;
        TextView tvResultTitle;
        TextView tvOpponentScore;
        TextView tvMatchResult;
        TextView tvDate;
        ImageView ivPlayer;
        View cardBG;

        OnlineMatchResultViewHolder(View itemView) {
            super(itemView);

            tvPlayerName = itemView.findViewById(R.id.tv_player);
            tvMatchDesc = itemView.findViewById(R.id.tv_status_desc);
            tvMatchTitle = itemView.findViewById(R.id.tv_status_title);
            tvResultTitle = itemView.findViewById(R.id.tv_result_title);
            tvOpponentScore = itemView.findViewById(R.id.tv_score);
            tvMatchResult = itemView.findViewById(R.id.tv_result_desc);
            tvDate = itemView.findViewById(R.id.tv_match_date);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            cardBG = itemView.findViewById(R.id.cardBG);
        }
    }

    /**
     * Only the reference changes; no notify method is called here, so the caller must notify the
     * adapter for the list to redraw.
     */
    public void setResults(List<OnlineMatchResult> results) {
        this.results = results;
    }
}
