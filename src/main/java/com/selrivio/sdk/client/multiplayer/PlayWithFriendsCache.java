/*
 * A single eager instance holds one map for the play-with-friends screens; clearCache empties it,
 * so the next player starts without the last player's entries.
 */
package com.selrivio.sdk.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * What the play-with-friends screens keep for the signed-in player (their friends and recent
 * players), dropped when the player changes.
 */
public class PlayWithFriendsCache {
    private static final PlayWithFriendsCache INSTANCE = new PlayWithFriendsCache();

    private final Map<String, Object> cache = new HashMap<>();

    public static PlayWithFriendsCache getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
        cache.clear();
    }
}
