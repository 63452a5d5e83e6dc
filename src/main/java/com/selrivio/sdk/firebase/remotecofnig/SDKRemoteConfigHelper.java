package com.selrivio.sdk.firebase.remotecofnig;

import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's Remote Config values. appendRemoteConfigValues adds their defaults to the host's, which
 * the host hands to setDefaultsAsync.
 */
public class SDKRemoteConfigHelper {
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("player_name_min_length", 4L);
        DEFAULTS.put("player_name_max_length", 12L);
        DEFAULTS.put("player_name_generate_max_attempts", 3L);
        DEFAULTS.put("leaderboard_max_pages", 10L);
        DEFAULTS.put("leaderboard_page_size", 20L);
        DEFAULTS.put("leaderboard_tabs", "[2,3,1]");
        DEFAULTS.put("google_login_points", 50L);
        DEFAULTS.put("show_elo_leaderboard", false);
        DEFAULTS.put("show_global_elo", false);
        DEFAULTS.put("is_elo_enabled", false);
    }

    public static Map<String, Object> appendRemoteConfigValues(Map<String, Object> defaults) {
        defaults.putAll(DEFAULTS);
        return defaults;
    }

    public static int playerNameMinLength() {
        return (int) getLongValue("player_name_min_length");
    }

    public static int playerNameMaxLength() {
        return (int) getLongValue("player_name_max_length");
    }

    public static int playerNameGenerateMaxAttempts() {
        return (int) getLongValue("player_name_generate_max_attempts");
    }

    public static int leaderboardMaxPages() {
        return (int) getLongValue("leaderboard_max_pages");
    }

    public static int leaderboardPageSize() {
        return (int) getLongValue("leaderboard_page_size");
    }

    public static long googleLoginPoints() {
        return getLongValue("google_login_points");
    }

    public static boolean showEloLeaderBoard() {
        return getBooleanValue("show_elo_leaderboard");
    }

    public static boolean showGlobalElo() {
        return getBooleanValue("show_global_elo");
    }

    public static boolean isEloEnabled() {
        return getBooleanValue("is_elo_enabled");
    }

    /**
     * The tab ids listed under "leaderboard_tabs", in order, in a list the caller may change.
     */
    public static List<LeaderboardType> leaderboardTabs(Client client) {
        List<LeaderboardType> tabs = new ArrayList<>();
        try {
            JSONArray ids = new JSONArray(getStringValue("leaderboard_tabs"));
            for (int i = 0; i < ids.length(); i++) {
                LeaderboardType type = LeaderboardType.valueOf(ids.getInt(i));
                if (type != null) {
                    tabs.add(type);
                }
            }
        } catch (Exception e) {
            SDKLoggingHelper.logException(SDKRemoteConfigHelper.class.getSimpleName(), e);
        }
        return tabs;
    }

    public static boolean getBooleanValue(String key) {
        return FirebaseRemoteConfig.getInstance().getValue(key).asBoolean();
    }

    private static String getStringValue(String key) {
        String value = FirebaseRemoteConfig.getInstance().getValue(key).asString();
        return value.isEmpty() && DEFAULTS.containsKey(key) ? String.valueOf(DEFAULTS.get(key)) : value;
    }

    private static long getLongValue(String key) {
        return Long.parseLong(getStringValue(key));
    }
}
