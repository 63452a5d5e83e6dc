/*
 * Shows a lifetime leaderboard as a paged RecyclerView list that can end in a progress row. The
 * constructor builds a LivePagedListBuilder over LifeTimeLeaderBoardDataSource.Factory and
 * observes three streams on the activity's lifecycle. Each new PagedList is handed to submitList.
 * The current data source's loading state drives the progress row and the onLoad callback. The top
 * leaders that the source takes out of the first page go to the callback's topLeadersData. Row
 * counts and view types combine the paged items with that optional progress row, and theme colors
 * and fonts are applied when view holders are created.
 */
package com.selrivio.sdk.client.leaderboard.lifetime;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.leaderboard.LeaderboardFragment;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class LifeTimeLeaderBoardAdapter extends PagedListAdapter<LeaderBoardRow, RecyclerView.ViewHolder> {
    /**
     * Rows are compared by equals both for identity and for content, so a row whose fields change
     * is treated by DiffUtil as a removed item plus an inserted one, not as a changed item.
     */
    private static final DiffUtil.ItemCallback<LeaderBoardRow> DIFF_CALLBACK = new DiffUtil.ItemCallback<LeaderBoardRow>() {
        @Override
        public boolean areItemsTheSame(LeaderBoardRow oldItem, LeaderBoardRow newItem) {
            return (oldItem.equals(newItem));
        }

        @Override
        public boolean areContentsTheSame(
                LeaderBoardRow oldItem, LeaderBoardRow newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Null until the first state arrives from the data source; hasExtraRow treats null like
     * LOADED, so no progress row shows before then.
     */
    private LoadingState loadingState;
    public enum LoadingState {
        LOADED, LOADING
    }

    private final SDKTheme theme;
    private final LeaderboardFragment.LoadingCallback mCallback;
    private final Activity activity;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_PROGRESS = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * The activity must implement LifecycleOwner, because it is cast to one for every observer
     * below; an activity that does not would throw ClassCastException here.
     */
    public LifeTimeLeaderBoardAdapter(Activity activity, LeaderboardFragment.LoadingCallback
            callback, String leaderboardId, SDKTheme theme, LeadersCache cache) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        mCallback = callback;
        this.theme = theme;
        // With placeholders off, the list holds only loaded rows. A further page is requested once
        // binding comes within five rows of the end, and the page size is read from remote config.
        PagedList.Config pagedListConfig = (new PagedList.Config.Builder())
                .setEnablePlaceholders(false)
                .setPrefetchDistance(5)
                .setPageSize(SDKRemoteConfigHelper.leaderboardPageSize())
                .build();

        // Shared with every data source the factory creates; their postData posts the extracted
        // own row and top-ranked rows here.
        MutableLiveData<List<LeaderBoardRow>> topLeaders = new MutableLiveData<>();
        LifecycleOwner owner = (LifecycleOwner) activity;
        topLeaders.observe(owner, new Observer<List<LeaderBoardRow>>() {
            @Override
            public void onChanged(List<LeaderBoardRow> leaderBoardRows) {
                mCallback.topLeadersData(leaderBoardRows);
            }
        });

        LifeTimeLeaderBoardDataSource.Factory factory =
                new LifeTimeLeaderBoardDataSource.Factory(leaderboardId, activity, topLeaders, cache);

        LiveData<PagedList<LeaderBoardRow>> pagedListLiveData =
                new LivePagedListBuilder<>(factory, pagedListConfig).build();

        LiveData<LifeTimeLeaderBoardDataSource> sourceLiveData =
                Transformations.map(pagedListLiveData,
                        new Function<PagedList<LeaderBoardRow>, LifeTimeLeaderBoardDataSource>() {
                            @Override
                            public LifeTimeLeaderBoardDataSource apply(PagedList<LeaderBoardRow>
                                                                               input) {
                                return ((LifeTimeLeaderBoardDataSource) input.getDataSource());
                            }
                        });
        sourceLiveData.observe(owner, new Observer<LifeTimeLeaderBoardDataSource>() {
            @Override
            public void onChanged(LifeTimeLeaderBoardDataSource dataSource) {
            }
        });

        // switchMap follows the latest PagedList, so after the factory creates a new source the
        // adapter listens to that source's state and stops listening to the old one.
        LiveData<LoadingState> currentLoadingState = Transformations.switchMap(pagedListLiveData,
                new Function<PagedList<LeaderBoardRow>, LiveData<LoadingState>>() {
            @Override
            public LiveData<LoadingState> apply(PagedList<LeaderBoardRow> input) {
                return ((LifeTimeLeaderBoardDataSource) input.getDataSource()).getLoadingState();
            }
        });

        currentLoadingState.observe(owner, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                // onLoad runs before the progress row is updated by setLoadingState.
                if (loadingState == LoadingState.LOADED && mCallback != null) {
                    mCallback.onLoad();
                }
                setLoadingState(loadingState);
            }
        });

        pagedListLiveData.observe(owner,
                new Observer<PagedList<LeaderBoardRow>>() {
                    @Override
                    public void onChanged(PagedList<LeaderBoardRow> pagedList) {
                        submitList(pagedList);
                    }
                });
    }

    /**
     * True only while the state is LOADING; that state adds one progress row after the paged
     * items.
     */
    private boolean hasExtraRow() {
        return loadingState != null && loadingState != LoadingState.LOADED;
    }

    /**
     * Compares the progress row's presence before and after the change and notifies the
     * RecyclerView about that one row only. Example of removal: with 20 loaded rows and state
     * LOADING the row sits at index 20; after LOADED, getItemCount returns 20, which is the index
     * reported as removed.
     */
    private void setLoadingState(LoadingState newLoadingState) {
        LoadingState previousState = this.loadingState;
        boolean previousExtraRow = hasExtraRow();
        this.loadingState = newLoadingState;
        boolean newExtraRow = hasExtraRow();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(getItemCount());
            } else {
                notifyItemInserted(getItemCount());
            }
        } else if (newExtraRow && previousState != newLoadingState) {
            notifyItemChanged(getItemCount() - 1);
        }

    }

    @Override
    public int getItemCount() {
        // Placeholders are off, so the super count is just the loaded rows; the progress row adds
        // one while loading.
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The progress row is always the last position, after every paged item.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return TYPE_PROGRESS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Progress rows carry no data, so only the spinner's visibility is set.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);

        } else {
            // Here the position always falls within the paged items, because the progress row is
            // last and gets its own holder type.
            LeaderBoardRow leaderboardRow = getItem(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.tvScore.setText(activity.getString(R.string.sdk_score) +
                    SDKUiUtils.formatAmount(leaderboardRow.getScore()));
            viewHolder.tvRank.setText(activity.getString(R.string.sdk_rank_text) +
                    SDKUiUtils.formatAmount(leaderboardRow.getRank()));

            SDKUiUtils.loadPlayerImage(viewHolder.ivPlayer, activity, leaderboardRow,
                    theme.getIconBGColor());

            // The current SDK user's own row gets the "you" text appended after the player name.
            if(leaderboardRow.getuId().equals(SelriVioSDK.getInstance().getUser()
                    .getUid())) {
                viewHolder.tvPlayerName.setText(leaderboardRow.getpName() + activity
                        .getString(R.string.sdk_you_text));
            } else {
                viewHolder.tvPlayerName.setText(leaderboardRow.getpName());
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Theme styling is applied once per holder here rather than in onBindViewHolder, because
        // it is the same for every row of a type.
        if (viewType == TYPE_PROGRESS) {
            View view = layoutInflater.inflate(R.layout.list_item_loader, parent, false);
            LoadingViewHolder loadingViewHolder = new LoadingViewHolder(view);
            // SRC_IN tints the spinner with the theme's note text color, keeping only the
            // drawable's shape.
            loadingViewHolder.progressBar.getIndeterminateDrawable().
                    setColorFilter(activity.getResources().
                            getColor(theme.getListContainerNoteTextColor()),
                            PorterDuff.Mode.SRC_IN);
            return loadingViewHolder;
        } else {
            View view =
                    layoutInflater.inflate(R.layout.player_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.cardBG.setBackground(activity.getResources().getDrawable(theme.getContainerListItemBG()));
            viewHolder.tvPlayerName.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
            viewHolder.tvPlayerName.setTypeface(theme.getFontTypeface());

            viewHolder.tvScore.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            viewHolder.tvScore.setTypeface(theme.getFontTypeface());

            viewHolder.tvRank.setTextColor(activity.getResources().getColor(theme.getContainerListItemSecondaryTextColor()));
            viewHolder.tvRank.setTypeface(theme.getFontTypeface());

            return viewHolder;
        }

    }

    /**
     * Caches the row's child views so binding does not search the layout on every bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clPlayerRow;
        TextView tvPlayerName;
        TextView tvScore;
        TextView tvRank;
        ImageView ivPlayer;
        View cardBG;

        ViewHolder(View view) {
            super(view);
            clPlayerRow = view.findViewById(R.id.cl_player_row);
            tvPlayerName = view.findViewById(R.id.tv_player);
            tvScore = view.findViewById(R.id.tv_score);
            tvRank = view.findViewById(R.id.tv_rank);
            ivPlayer = view.findViewById(R.id.iv_player);
            cardBG = view.findViewById(R.id.cardBG);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.load_progress);
        }
    }
}
