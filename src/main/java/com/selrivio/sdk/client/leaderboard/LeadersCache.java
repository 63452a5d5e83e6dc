/*
 * Holds leaderboard rows in memory by page number: the lifetime board's pages in this instance,
 * and every other board's pages in a child LeadersCache looked up by board id. Nothing expires;
 * pages last as long as the cache object.
 */
package com.selrivio.sdk.client.leaderboard;

import com.selrivio.sdk.entity.LeaderBoardRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The leaderboard pages loaded while the leaderboard screen is open, by page number, so that a tab
 * shown again reads its pages without another request. Each board keeps its own pages (board).
 */
public class LeadersCache {
    /**
     * Keyed by page number.
     */
    private final Map<Integer, List<LeaderBoardRow>> lifetimePages = new HashMap<>();
    /**
     * Child caches, one per board id, created on first request.
     */
    private final Map<String, LeadersCache> boards = new HashMap<>();

    public boolean containsLifetimePage(int page) {
        // Uses containsKey, so a page saved as null still counts as loaded.
        return lifetimePages.containsKey(page);
    }

    public List<LeaderBoardRow> getLifetimePage(int page) {
        return lifetimePages.get(page);
    }

    public void saveLifetimePage(int page, List<LeaderBoardRow> rows) {
        lifetimePages.put(page, rows);
    }

    /**
     * The pages of another board (weekly, monthly, Elo) than the lifetime one.
     */
    public LeadersCache board(String leaderboardId) {
        // A child is created once and then reused, so adapters given the same board id share their
        // pages.
        LeadersCache cache = boards.get(leaderboardId);
        if (cache == null) {
            cache = new LeadersCache();
            boards.put(leaderboardId, cache);
        }
        return cache;
    }
}
