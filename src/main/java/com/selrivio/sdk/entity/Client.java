/*
 * Supplies per-game settings for every game the SDK can host. Each enum constant gives its own
 * body for the abstract methods at the bottom, returning leaderboard ids, variant rules, share
 * links and texts, notification channel data and feature flags. Callers either name a constant
 * directly or look one up by numeric id through valueOf(int), which reads a map the static block
 * fills from values() after all constants exist. Most answers are fixed literals. Some are read on
 * every call from SDKRemoteConfigHelper, from string resources through the SelriVioSDK singleton's
 * application context, or from the client callback, so they can differ between calls.
 * Variant-aware methods compare the passed variant with defaultGameVariant() using ==, and every
 * other value goes to the alternate branch.
 */
package com.selrivio.sdk.entity;

import android.content.pm.ActivityInfo;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.notification.SDKNotificationChannel;
import com.selrivio.sdk.notification.SDKNotificationGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant passes a numeric id and a display description to the constructor. Ids must be
 * unique, or class initialisation fails in the static block. Each constant body is an anonymous
 * subclass, so a new constant must implement every abstract method declared below, and a new
 * abstract method must be added to all twelve bodies.
 */
public enum Client {
    /**
     * A single-variant game: each leaderboard list holds one id, and the getters that take a
     * variant ignore it. Any variant value, including the default -1, therefore maps to the same
     * board.
     */
    FOUR_IN_A_ROW(1, "Four In A Row") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            // Arrays.asList builds a new fixed-size list on each call. Callers may read or set
            // elements, but add or remove throws UnsupportedOperationException.
            return Arrays.asList("fourinarow_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("fourinarow_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            // The lifetime board id uses a different format from the weekly, monthly and elo ids.
            // leaderboardId(int) below returns the same string, so change both together or the
            // list and per-variant lookups will disagree.
            return Arrays.asList("CgkI_6egpaYFEAIQAQ");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("fourinarow_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("fourinarow_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            // Passes this constant to SDKRemoteConfigHelper and returns its tab list without
            // edits. Only CHESS changes the list it gets back.
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            // defaultGameVariant() is -1 here, so this yields the one-element list [-1].
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            // The gameVariant argument is unused, so the weekly, monthly, lifetime and elo getters
            // all return one fixed id whatever variant is passed.
            return "fourinarow_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "fourinarow_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "CgkI_6egpaYFEAIQAQ";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "fourinarow_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "fourinarow_gelo";
        }

        @Override
        public int defaultGameVariant() {
            // -1 is the only variant this constant lists. None of its own methods branches on the
            // variant, so the value matters only to callers that compare against it.
            return -1;
        }

        @Override
        public boolean canShowFBFriends() {
            // Read through SDKRemoteConfigHelper on each call with a per-game key, so the answer
            // can change at runtime without editing this enum. THREE_MEN_MORRIS and several other
            // constants return a fixed false instead.
            return SDKRemoteConfigHelper.getBooleanValue("show_facebook_friends_four_in_row");
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            // Every constant returns the same fixed threshold of 41. It is not derived from any
            // other setting in this enum.
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int opponentVersion) {
            // The opponentVersion argument is ignored, and 0 means this game sets no minimum app
            // version.
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            // Avatars are off here. Only SIXTEEN_BEAD, CHECKERS and CHESS return true.
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            // The room id is added by plain string concatenation. It is not URL-encoded, and a
            // null id produces the literal text null at the end of the link. The gameVariant
            // argument is unused.
            return "https://play1.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            // Returns the fixed invite page link for this game's host. No room id is attached,
            // unlike sharableRoomUrl.
            return "https://play1.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            // The text is looked up on each call through the SDK singleton's application context,
            // so it follows the current resources. The variant argument is unused.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            // The game-specific share text resource. Each constant with share texts points at its
            // own resource, except ALIGN_IT_2, which uses the generic selrivio one.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.fourinarow_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            // Both elo display switches are fixed off, and isEloEnabled() below is false too. Only
            // CHESS reads these three from remote config.
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            // Login toggle read per call through SDKRemoteConfigHelper with a per-game key. The
            // constants without such a key return false.
            return SDKRemoteConfigHelper.getBooleanValue("fb_login_enabled_four_in_row");
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            // Every constant returns 400 as the starting elo, whether or not elo is enabled for
            // it.
            return 400;
        }

        @Override
        public int screenOrientation() {
            // Returned as an ActivityInfo orientation constant. MANCALA is the only constant that
            // asks for landscape.
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            // Variant selection is hidden here, which fits a game with one listed variant.
            return false;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // Builds a fresh LoginRewardData on every call, from the SDK diamond drawable and the
            // points value SDKRemoteConfigHelper reports at that moment. Other constants return
            // null or defer to the client callback, so callers must handle all three cases.
            return new LoginRewardData(R.drawable.ic_diamond_sdk, SDKRemoteConfigHelper.googleLoginPoints());
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            // This game has no draw-reason text: every result method yields the empty string. Only
            // CHESS maps result methods to text.
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            // The group argument is ignored, so every SDKNotificationGroup gets this one name and
            // the single id returned below.
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_connect_4_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            // A switch on a null enum throws NullPointerException, so callers must pass a non-null
            // channel. Every channel other than ONLINE_INVITE falls to the default branch.
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            // The description repeats the channel name exactly, for both branches.
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    // Channel ids carry a per-game word, so each game keeps its invite and default
                    // channels apart. The name and description switches above use the same
                    // ONLINE_INVITE versus default split; keep all three in step when adding a
                    // channel case.
                    return "selrivio_connect_4_online_invite";
                default:
                    return "selrivio_connect_4_default";
            }
        }

        @Override
        public String inAppNotifications() {
            // Game-specific in-app notification text resource, resolved per call like the share
            // texts.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.fourinarow_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            // Every constant returns this same bracketed text. Callers get it as a plain string
            // and must parse it themselves.
            return "[1,2,3]";
        }

    },
    /**
     * A single-variant game laid out like FOUR_IN_A_ROW. The friends-list and login toggles are
     * fixed to false instead of read remotely, and it gives no login reward.
     */
    THREE_MEN_MORRIS(2, "Three Men Morris") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("threebead_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("threebead_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            // The lifetime id uses the same distinct format as FOUR_IN_A_ROW's, and
            // leaderboardId(int) below repeats it.
            return Arrays.asList("CgkI9J_LgqoDEAIQAg");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("threebead_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("threebead_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            // Yields [-1], because the default variant is -1.
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "threebead_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "threebead_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "CgkI9J_LgqoDEAIQAg";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "threebead_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "threebead_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return -1;
        }

        @Override
        public boolean canShowFBFriends() {
            // Fixed false, unlike the constants that read this flag from remote config.
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int opponentVersion) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            // Same concatenation pattern as the other games, on this game's own host. The room id
            // is appended without encoding.
            return "https://play2.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play2.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            // Share text comes from this game's own string resource. The variant argument is
            // ignored.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.threemenmorris_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            // Login is fixed off. loginRewardData() below also returns null for this game.
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            return false;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // Returns null: this game offers no login reward, so anyone calling loginRewardData()
            // must check for null before reading the result.
            return null;
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            // The group id and the channel ids below all carry this game's own word, so its
            // notifications do not share channels with the other games.
            return "selrivio_threebead_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_threebead_online_invite";
                default:
                    return "selrivio_threebead_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.threemenmorris_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * A two-variant game. The default variant -1 maps to the twelve_men ids and any other value
     * maps to the nine_men ids, in every variant-aware getter and in both share links.
     */
    ALIGN_IT_2(3, "Align It 2") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            // Each list puts the twelve-men id first and the nine-men id second. gameVariantList()
            // lists 1 before -1, so pair ids with variants through the per-variant getters, not by
            // list position.
            return Arrays.asList("twelve_men_weekly", "nine_men_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("twelve_men_monthly", "nine_men_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            // The two lifetime ids share the distinct format used by other lifetime boards.
            // leaderboardId(int) returns the first for -1 and the second otherwise.
            return Arrays.asList("CgkInu3k4OwLEAIQAA", "CgpTrg0q9UrVNUEHLk");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("twelve_men_elo", "nine_men_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("twelve_men_gelo", "nine_men_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            // Yields [1, -1]. 1 is the only non-default value listed, but the getters below send
            // any non-default integer to the nine-men branch.
            return Arrays.asList(1, defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            // Example: gameVariant -1 gives twelve_men_monthly; 1, or any other value such as 7,
            // gives nine_men_monthly.
            return gameVariant == defaultGameVariant() ? "twelve_men_monthly" : "nine_men_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            // Same split for the weekly board: -1 gives twelve_men_weekly and any other variant
            // gives nine_men_weekly.
            return gameVariant == defaultGameVariant() ? "twelve_men_weekly" : "nine_men_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            // The lifetime board follows the same rule. -1 returns the first element of
            // lifeTimeLeaderboardIds(), and every other value returns the second.
            return gameVariant == defaultGameVariant() ? "CgkInu3k4OwLEAIQAA" : "CgpTrg0q9UrVNUEHLk";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            // The elo and global elo getters below split the same way between the twelve_men and
            // nine_men ids.
            return gameVariant == defaultGameVariant() ? "twelve_men_elo" : "nine_men_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return gameVariant == defaultGameVariant() ? "twelve_men_gelo" : "nine_men_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return -1;
        }

        @Override
        public boolean canShowFBFriends() {
            // Read per call through SDKRemoteConfigHelper with this game's own key.
            return SDKRemoteConfigHelper.getBooleanValue("show_facebook_friends_align_it_2");
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int opponentVersion) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            // Example: variant -1 with room id abc gives the join path ending in rid=abc, while
            // variant 1 uses the ninemenjoin path on the same host. The id is concatenated without
            // encoding in both cases.
            return gameVariant == defaultGameVariant() ? "https://play3.studio.example/join?rid=" + sharableRoomId :
                    "https://play3.studio.example/ninemenjoin?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            // The invite page splits the same way: -1 gets the plain invite page and any other
            // variant gets the nine-men one.
            return gameVariant == defaultGameVariant() ? "https://play3.studio.example/onlineinvite" :
                    "https://play3.studio.example/ninemenonlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            // Uses the generic selrivio share text resource rather than a game-specific one, for
            // both variants.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.selrivio_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return SDKRemoteConfigHelper.getBooleanValue("fb_login_enabled_align_it_2");
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            // Variant selection stays hidden even though two variants are listed. Callers that
            // need the nine-men variant must set it without this switch.
            return false;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // Same reward construction as FOUR_IN_A_ROW: a new object per call, with the points
            // value read at call time.
            return new LoginRewardData(R.drawable.ic_diamond_sdk, SDKRemoteConfigHelper.googleLoginPoints());
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            // The group id carries a per-game word, but the channel ids below use the generic game
            // word instead.
            return "selrivio_2_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    // The invite and default channel ids carry no per-game word, unlike most
                    // constants.
                    return "selrivio_game_online_invite";
                default:
                    return "selrivio_game_default";
            }
        }


        @Override
        public String inAppNotifications() {
            // Notification text comes from the generic selrivio resource, matching the share text
            // choice above.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.selrivio_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * Variant -1 is the regular game. Variant 2 changes only the share text and the minimum app
     * version. Every leaderboard getter ignores the variant, so both variants post to the
     * sixteen_bead boards.
     */
    SIXTEEN_BEAD(4, "16 Bead") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("sixteen_bead_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("sixteen_bead_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("CgkIjYrm_-4TEAIQBA");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("sixteen_bead_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("sixteen_bead_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            // Yields [-1, 2]. The inline note ties variant 2 to the bead 12 layout.
            return Arrays.asList(defaultGameVariant(), 2); // for bead 12 ui
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            // The variant argument is ignored, so games played in variant 2 count toward the same
            // monthly board as -1.
            return "sixteen_bead_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "sixteen_bead_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "CgkIjYrm_-4TEAIQBA";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "sixteen_bead_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "sixteen_bead_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return -1;
        }

        @Override
        public boolean canShowFBFriends() {
            // Friends-list toggle read per call with this game's own remote key.
            return SDKRemoteConfigHelper.getBooleanValue("show_facebook_friends_sixteen_bead");
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            // Example: variant -1 returns 0, meaning no minimum. 2, or any other value, returns
            // 30, so any non-default variant gets that version floor. The parameter is named
            // variant here, unlike opponentVersion in some other constants, but all constants
            // receive the same int argument.
            return variant == defaultGameVariant() ? 0 : 30;
        }

        @Override
        public boolean isAvatarSupported() {
            // Avatars are enabled here. CHECKERS and CHESS are the only other constants that
            // return true.
            return true;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "https://play4.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play4.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            // Uses the _v2 invite-code and room-code strings, which only this constant and BEAD_12
            // use.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code_v2);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code_v2);
        }

        @Override
        public String roomShareText(int variant) {
            // Only the exact value 2 picks the twelve-bead share text. -1 and every other variant
            // get the regular sixteen-bead text.
            return variant == 2 ? SelriVioSDK.getInstance().getAppContext().getString(R.string.sixteenbead_12_online_text) :
                    SelriVioSDK.getInstance().getAppContext().getString(R.string.sixteenbead_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return SDKRemoteConfigHelper.getBooleanValue("fb_login_enabled_sixteen_bead");
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            // Variant selection is shown for this game. CHECKERS, TIGER_AND_GOATS, DOMINOES and
            // BEAD_12 also return true.
            return true;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // Delegates to the client callback on every call and returns its result unchanged, so
            // whether a reward exists, and what it holds, depends on the host rather than this
            // enum.
            return SelriVioSDK.getInstance().getClientCallback().loginRewardData();
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            // Group and channel ids for this game use the 16_bead word. BEAD_12 uses 12_bead, so
            // the two games keep separate channels.
            return "selrivio_16_bead_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_16_bead_online_invite";
                default:
                    return "selrivio_16_bead_default";
            }
        }


        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sixteenbead_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * A single-variant game and the only constant that requests landscape orientation. The
     * friends-list toggle, login toggle and login reward are all off.
     */
    MANCALA(5, "Mancala") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("mancala_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("mancala_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            // Lifetime board id in the distinct format, repeated by leaderboardId(int) below.
            return Arrays.asList("CgkI746m_ZoMEAIQAQ");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("mancala_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("mancala_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "mancala_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "mancala_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "CgkI746m_ZoMEAIQAQ";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "mancala_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "mancala_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return -1;
        }

        @Override
        public boolean canShowFBFriends() {
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            // No minimum app version for any variant.
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "https://play5.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play5.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.mancala_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            // The only landscape value among all constants; every other game returns portrait.
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        @Override
        public boolean showGameVariant() {
            return false;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // No login reward: callers must handle null, as for THREE_MEN_MORRIS and DOMINOES.
            return null;
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_mancala_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_mancala_online_invite";
                default:
                    return "selrivio_mancala_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.mancala_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }
    },
    /**
     * The default variant is 1 rather than -1. minSupportedAppVersion raises the floor for
     * variants above 14, even though gameVariantList() lists only 1.
     */
    CHECKERS(6, "Checkers") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("checkers_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("checkers_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("CgkIxMeR8rQKEAIQAA");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("checkers_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("checkers_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            // Yields [1], because the default variant here is 1.
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "checkers_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "checkers_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "CgkIxMeR8rQKEAIQAA";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "checkers_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "checkers_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return 1;
        }

        @Override
        public boolean canShowFBFriends() {
            // Friends-list toggle read per call with this game's own remote key.
            return SDKRemoteConfigHelper.getBooleanValue("show_facebook_friends_checkers");
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            // Example: variant 15 returns 27 and variant 14 returns 0, so the default variant 1
            // needs no minimum. The test is strictly greater-than, which makes 14 the last variant
            // without a floor.
            return variant > 14? 27: 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return true;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "https://play6.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play6.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.checkers_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return SDKRemoteConfigHelper.getBooleanValue("fb_login_enabled_checkers");
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            // Variant selection is shown even though gameVariantList() lists a single variant.
            // Callers that display choices must take them from somewhere other than that list.
            return true;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // The login reward comes from the client callback per call, as in SIXTEEN_BEAD, CHESS
            // and WATERSORT.
            return SelriVioSDK.getInstance().getClientCallback().loginRewardData();
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_checkers_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_checkers_online_invite";
                default:
                    return "selrivio_checkers_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.checkers_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * The only constant whose elo settings come from remote config. leaderboardTabs() filters the
     * remote tab list using those settings, and drawText() maps specific draw reasons to text.
     */
    CHESS(7, "Chess") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("chess_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("chess_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            // Lifetime, weekly, monthly and elo ids all share the chess_ prefix here, and the
            // per-variant getters return the same strings.
            return Arrays.asList("chess_lifetime");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("chess_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("chess_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            // Takes the list from SDKRemoteConfigHelper and edits it in place before returning it.
            // This only works if that list supports remove; a fixed-size or unmodifiable list
            // would throw UnsupportedOperationException here.
            List<LeaderboardType> leaderboardTypes = SDKRemoteConfigHelper.leaderboardTabs(this);
            // The elo tab is removed unless elo is enabled and the elo board is set to show.
            // Example: enabled true and show false removes it; enabled false removes it whatever
            // show is; only true and true keeps it. Each flag call reads remote config again, so
            // the values can change between this check and later calls.
            if (!isEloEnabled() || (isEloEnabled() && !showEloLeaderboard())) {
                // remove(Object) drops the first matching entry. If the tab is absent it returns
                // false without error, and the list passes through unchanged.
                leaderboardTypes.remove(LeaderboardType.ELO_LEADERBOARD);
            }
            return leaderboardTypes;
        }

        @Override
        public List<Integer> gameVariantList() {
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "chess_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "chess_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "chess_lifetime";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "chess_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "chess_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return 1;
        }

        @Override
        public boolean canShowFBFriends() {
            return SDKRemoteConfigHelper.getBooleanValue("show_facebook_friends_chess");
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return true;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "https://play7.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play7.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            // Read per call from SDKRemoteConfigHelper. It affects the tabs only when
            // isEloEnabled() also returns true.
            return SDKRemoteConfigHelper.showEloLeaderBoard();
        }

        @Override
        public boolean showGlobalElo() {
            // Global elo visibility is likewise read per call from remote config.
            // leaderboardTabs() does not consult it.
            return SDKRemoteConfigHelper.showGlobalElo();
        }

        @Override
        public boolean isFBLoginEnabled() {
            return SDKRemoteConfigHelper.getBooleanValue("fb_login_enabled_chess");
        }

        @Override
        public boolean isEloEnabled() {
            // The one remote-driven isEloEnabled(); every other constant returns a fixed false.
            return SDKRemoteConfigHelper.isEloEnabled();
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            return false;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // Login reward delegated to the client callback on each call.
            return SelriVioSDK.getInstance().getClientCallback().loginRewardData();
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            // Compares enum constants by identity, so a null resultMethod matches no branch and
            // yields the empty string instead of throwing.
            if (resultMethod == SDKGameResultMethod.DRAW_MAX_MOVES_WITHOUT_SUCCESS) {
                return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_draw_50);
            } else if (resultMethod == SDKGameResultMethod.DRAW_THREEFOLD_REPETITION) {
                return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_draw_rep);
            } else if (resultMethod == SDKGameResultMethod.CHESS_DRAW_NO_MATE) {
                return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_draw_no_mate);
            } else if (resultMethod == SDKGameResultMethod.CHESS_PLAYER_ONE_STALEMATE) {
                // Both player stalemate methods share one stalemate text, so the message does not
                // say which side was stalemated.
                return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_draw_stalemate);
            } else if (resultMethod == SDKGameResultMethod.CHESS_PLAYER_TWO_STALEMATE) {
                return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_draw_stalemate);
            } else {
                // Any other result method, including results that are not draws, gets the empty
                // string, which is what every other constant returns for all inputs.
                return "";
            }
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_chess_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_chess_online_invite";
                default:
                    return "selrivio_chess_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * Every leaderboard id, share link, share text and room note is the empty string. Online, elo,
     * friends-list and login toggles are all false, and draw stats are hidden.
     */
    WATERSORT(8, "WaterSort") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            // This is a one-element list holding an empty string, not an empty list, so a caller
            // looping over it still sees one entry.
            return Arrays.asList("");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "";
        }

        @Override
        public int defaultGameVariant() {
            // Default variant is 1, so gameVariantList() yields [1].
            return 1;
        }

        @Override
        public boolean canShowFBFriends() {
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "";
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return "";
        }

        @Override
        public String createRoomNoteText(int variant) {
            return "";
        }

        @Override
        public String roomShareText(int variant) {
            return "";
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            return false;
        }

        @Override
        public boolean showDrawStats() {
            // Draw stats are hidden here. DOMINOES is the only other constant that returns false.
            return false;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        public boolean canShowForRewardPointsInLogin() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // Login reward delegated to the client callback on each call, as in CHESS.
            return SelriVioSDK.getInstance().getClientCallback().loginRewardData();
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            // The group id here, and the channel ids below, are the same strings CHESS returns, so
            // both constants point at one notification group and the same channels.
            return "selrivio_chess_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_chess_online_invite";
                default:
                    return "selrivio_chess_default";
            }
        }

        @Override
        public String inAppNotifications() {
            // Reads the chess notification resource, the same one CHESS reads.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.chess_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * Lists the single variant 1, yet showGameVariant() returns true. Every getter that takes a
     * variant ignores it.
     */
    TIGER_AND_GOATS(9, "Tiger And Goats") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("tigerandgoats_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("tigerandgoats_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("tigerandgoats_lifetime");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("tigerandgoats_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("tigerandgoats_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "tigerandgoats_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "tigerandgoats_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "tigerandgoats_lifetime";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "tigerandgoats_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "tigerandgoats_gelo";
        }

        @Override
        public int defaultGameVariant() {
            // Default variant 1, so gameVariantList() yields [1].
            return 1;
        }

        @Override
        public boolean canShowFBFriends() {
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            // The room id is concatenated into this game's join link without encoding.
            return "https://play9.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play9.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.tigerandgoats_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            // Variant selection is shown even with one listed variant, as in CHECKERS and
            // DOMINOES.
            return true;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // A fresh reward object per call, from the diamond drawable and the current
            // googleLoginPoints() value.
            return new LoginRewardData(R.drawable.ic_diamond_sdk, SDKRemoteConfigHelper.googleLoginPoints());
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_tigerandgoats_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_tigerandgoats_online_invite";
                default:
                    return "selrivio_tigerandgoats_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.tigerandgoats_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * The default variant is 18, so gameVariantList() yields [18]. No getter here branches on the
     * variant.
     */
    TIC_TAC_TOE(10, "Tic Tac Toe") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("tictactoe_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("tictactoe_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("tictactoe_lifetime");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("tictactoe_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("tictactoe_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "tictactoe_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "tictactoe_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "tictactoe_lifetime";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "tictactoe_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "tictactoe_gelo";
        }

        @Override
        public int defaultGameVariant() {
            // 18 is the largest default variant among the constants. Callers comparing against
            // defaultGameVariant() must pass 18, not -1 or 1, to mean the default here.
            return 18;
        }

        @Override
        public boolean canShowFBFriends() {
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            // Join link built by concatenation on this game's host, with no encoding of the room
            // id.
            return "https://play10.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play10.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.tictactoe_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            return false;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            return new LoginRewardData(R.drawable.ic_diamond_sdk, SDKRemoteConfigHelper.googleLoginPoints());
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_tictactoe_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_tictactoe_online_invite";
                default:
                    return "selrivio_tictactoe_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.tictactoe_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * The description text is passed to the constructor as written and returned unchanged by
     * description(). This is the only constant that turns off canShowFirstTurnPopup(), and one of
     * two, with WATERSORT, that hide draw stats.
     */
    DOMINOES(11, "Domines") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("dominoes_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("dominoes_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("dominoes_lifetime");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("dominoes_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("dominoes_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            return Arrays.asList(defaultGameVariant());
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            return "dominoes_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "dominoes_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "dominoes_lifetime";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "dominoes_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "dominoes_gelo";
        }

        @Override
        public int defaultGameVariant() {
            // Default variant 1, so gameVariantList() yields [1], while showGameVariant() still
            // returns true.
            return 1;
        }

        @Override
        public boolean canShowFBFriends() {
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "https://play11.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play11.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code);
        }

        @Override
        public String roomShareText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.dominoes_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            return true;
        }

        @Override
        public boolean showDrawStats() {
            // Draw stats are hidden for this game, as in WATERSORT.
            return false;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            // The only constant returning false here; every other game allows the first-turn
            // popup.
            return false;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // No login reward: callers must handle null.
            return null;
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_dominoes_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_dominoes_online_invite";
                default:
                    return "selrivio_dominoes_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.dominoes_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }

    },
    /**
     * Laid out like SIXTEEN_BEAD: variants [-1, 2], with 2 switching only the share text. Unlike
     * SIXTEEN_BEAD, it keeps minSupportedAppVersion at 0 for every variant and builds its reward
     * from remote config instead of the client callback.
     */
    BEAD_12(12, "Bead 12") {
        @Override
        public List<String> weeklyLeaderboardIds() {
            return Arrays.asList("bead12_weekly");
        }

        @Override
        public List<String> monthlyLeaderboardIds() {
            return Arrays.asList("bead12_monthly");
        }

        @Override
        public List<String> lifeTimeLeaderboardIds() {
            return Arrays.asList("bead12_lifetime");
        }

        @Override
        public List<String> eloLeaderboardIds() {
            return Arrays.asList("bead12_elo");
        }

        @Override
        public List<String> globalEloLeaderboardIds() {
            return Arrays.asList("bead12_gelo");
        }

        @Override
        public List<LeaderboardType> leaderboardTabs() {
            return SDKRemoteConfigHelper.leaderboardTabs(this);
        }

        @Override
        public List<Integer> gameVariantList() {
            // Yields [-1, 2]. The inline note ties variant 2 to the bead 16 layout.
            return Arrays.asList(defaultGameVariant(), 2); // for bead 16 ui
        }

        @Override
        public String monthlyLeaderboardId(int gameVariant) {
            // The variant argument is ignored, so both listed variants count toward the bead12
            // boards.
            return "bead12_monthly";
        }

        @Override
        public String weeklyLeaderboardId(int gameVariant) {
            return "bead12_weekly";
        }

        @Override
        public String leaderboardId(int gameVariant) {
            return "bead12_lifetime";
        }

        @Override
        public String eloLeaderboardId(int gameVariant) {
            return "bead12_elo";
        }

        @Override
        public String globalEloLeaderboardId(int gameVariant) {
            return "bead12_gelo";
        }

        @Override
        public int defaultGameVariant() {
            return -1;
        }

        @Override
        public boolean canShowFBFriends() {
            return false;
        }

        @Override
        public int minSupportedSDKVersionRematch() {
            return 41;
        }

        @Override
        public int minSupportedAppVersion(int variant) {
            // No version floor, even for variant 2, unlike SIXTEEN_BEAD's 30.
            return 0;
        }

        @Override
        public boolean isAvatarSupported() {
            return false;
        }

        @Override
        public String sharableRoomUrl(int gameVariant, String sharableRoomId) {
            return "https://play12.studio.example/join?rid=" + sharableRoomId;
        }

        @Override
        public String roomShareUrl(int gameVariant) {
            return "https://play12.studio.example/onlineinvite";
        }

        @Override
        public String sharableRoomNoteText(int variant) {
            // Uses the _v2 invite-code and room-code strings, shared with SIXTEEN_BEAD.
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_invite_code_v2);
        }

        @Override
        public String createRoomNoteText(int variant) {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.sdk_join_room_code_v2);
        }

        @Override
        public String roomShareText(int variant) {
            // Only the exact value 2 picks the bead12_16 share text. -1 and every other value get
            // the regular bead12 text.
            return variant == 2 ? SelriVioSDK.getInstance().getAppContext().getString(R.string.bead12_16_online_text) :
                    SelriVioSDK.getInstance().getAppContext().getString(R.string.bead12_online_text);
        }

        @Override
        public boolean showEloLeaderboard() {
            return false;
        }

        @Override
        public boolean showGlobalElo() {
            return false;
        }

        @Override
        public boolean isFBLoginEnabled() {
            return false;
        }

        @Override
        public boolean isEloEnabled() {
            return false;
        }

        @Override
        public long initialElo() {
            return 400;
        }

        @Override
        public int screenOrientation() {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        @Override
        public boolean showGameVariant() {
            return true;
        }

        @Override
        public boolean showDrawStats() {
            return true;
        }

        @Override
        public boolean canShowFirstTurnPopup() {
            return true;
        }

        @Override
        public LoginRewardData loginRewardData() {
            // A fresh reward per call from the diamond drawable and the current remote points
            // value.
            return new LoginRewardData(R.drawable.ic_diamond_sdk, SDKRemoteConfigHelper.googleLoginPoints());
        }

        @Override
        public String drawText(SDKGameResultMethod resultMethod) {
            return "";
        }

        @Override
        public String notificationGroupName(SDKNotificationGroup group) {
            return "Important Notifications Group";
        }

        @Override
        public String notificationGroupId(SDKNotificationGroup group) {
            return "selrivio_12_bead_default_group";
        }

        @Override
        public String notificationChannelName(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelDescription(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "Online Invitations";
                default:
                    return "Default Notifications";
            }
        }

        @Override
        public String notificationChannelId(SDKNotificationChannel channel) {
            switch (channel) {
                case ONLINE_INVITE:
                    return "selrivio_12_bead_online_invite";
                default:
                    return "selrivio_12_bead_default";
            }
        }

        @Override
        public String inAppNotifications() {
            return SelriVioSDK.getInstance().getAppContext().getString(R.string.bead12_notification);
        }

        @Override
        public String inAppNotificationsOrder() {
            return "[1,2,3]";
        }
    };


    /**
     * Maps numeric id to constant. The static block fills it once, valueOf(int) reads it, and
     * nothing in this class changes it afterwards.
     */
    private static final Map<Integer, Client> clients;

    static {
        // Static initialisers run in textual order after the enum constants are built, so values()
        // is complete here. The constructor must not use this map, because it is still null while
        // the constants are being constructed.
        clients = new HashMap<>();
        for (Client client : Client.values()) {
            // A repeated id is rejected during class initialisation. The check runs before put, so
            // a duplicate cannot silently replace an earlier constant. The RuntimeException
            // surfaces as an ExceptionInInitializerError on first use of Client, so every later
            // access to the enum fails too.
            if (clients.get(client.id) != null) {
                throw new RuntimeException("Duplicate id: " + client.id);
            }
            clients.put(client.id, client);
        }
    }

    /**
     * Numeric id given in each constant declaration and kept unique by the static block. The field
     * is assigned only in the constructor.
     */
    private int id;
    /**
     * Display text from the constant declaration, returned as written by description().
     */
    private String description;

    public String description() {
        return description;
    }

    public int id() {
        return id;
    }

    /**
     * Stores the id and description only. It must not touch the static map, which is not yet built
     * when constants are constructed.
     */
    Client(int id, String description) {
        this.id = id;
        this.description = description;
    }

    /**
     * Returns the constant for the given id, or null for an unknown id such as 0 or 13, because
     * HashMap.get returns null on a miss. This overload takes an int, so it does not clash with
     * the built-in valueOf(String), which looks up by constant name.
     */
    public static Client valueOf(int id) {
        return clients.get(id);
    }

    /**
     * The list getters return every board id for a game: one per variant for ALIGN_IT_2, one
     * otherwise. The per-variant getters below pick a single id from the same set of strings.
     */
    public abstract List<String> weeklyLeaderboardIds();

    public abstract List<String> monthlyLeaderboardIds();

    public abstract List<String> lifeTimeLeaderboardIds();

    public abstract List<String> eloLeaderboardIds();

    public abstract List<String> globalEloLeaderboardIds();

    /**
     * Tabs to show. Every constant takes them from SDKRemoteConfigHelper, and CHESS may remove the
     * elo tab from the returned list.
     */
    public abstract List<LeaderboardType> leaderboardTabs();

    /**
     * Variants offered by the game. The first entry is not always defaultGameVariant(): ALIGN_IT_2
     * returns [1, -1].
     */
    public abstract List<Integer> gameVariantList();

    /**
     * Per-variant board lookups. Only ALIGN_IT_2 gives different answers for different variants,
     * splitting on equality with defaultGameVariant().
     */
    public abstract String monthlyLeaderboardId(int gameVariant);

    public abstract String weeklyLeaderboardId(int gameVariant);

    public abstract String leaderboardId(int gameVariant);

    public abstract String eloLeaderboardId(int gameVariant);

    public abstract String globalEloLeaderboardId(int gameVariant);

    /**
     * The value variant-aware getters compare against with ==: -1 for most games, 1 for CHECKERS,
     * CHESS, WATERSORT, TIGER_AND_GOATS and DOMINOES, and 18 for TIC_TAC_TOE.
     */
    public abstract int defaultGameVariant();

    public abstract boolean canShowFBFriends();

    public abstract int minSupportedSDKVersionRematch();

    /**
     * Minimum app version for a variant, where 0 means no floor. Only SIXTEEN_BEAD and CHECKERS
     * return a nonzero value, and only for some variants.
     */
    public abstract int minSupportedAppVersion(int variant);

    public abstract boolean isAvatarSupported();

    /**
     * Joins the room id onto a per-game link without encoding. WATERSORT returns the empty string
     * for this and for all other share and note texts.
     */
    public abstract String sharableRoomUrl(int gameVariant, String sharableRoomId);

    public abstract String roomShareUrl(int gameVariant);

    public abstract String sharableRoomNoteText(int variant);

    public abstract String createRoomNoteText(int variant);

    public abstract String roomShareText(int variant);

    public abstract boolean showEloLeaderboard();

    public abstract boolean showGlobalElo();

    public abstract boolean isFBLoginEnabled();

    public abstract boolean isEloEnabled();

    public abstract long initialElo();

    public abstract int screenOrientation();

    public abstract boolean showGameVariant();

    public abstract boolean showDrawStats();

    public abstract boolean canShowFirstTurnPopup();

    /**
     * May return null: THREE_MEN_MORRIS, MANCALA and DOMINOES always do. Four constants pass
     * through the client callback's result, and the rest build a new reward per call.
     */
    public abstract LoginRewardData loginRewardData();

    /**
     * Text for a draw reason. Only CHESS returns anything other than the empty string.
     */
    public abstract String drawText(SDKGameResultMethod resultMethod);

    public abstract String notificationGroupName(SDKNotificationGroup group);

    public abstract String notificationGroupId(SDKNotificationGroup group);

    /**
     * Channel name, description and id all split only on ONLINE_INVITE versus every other channel,
     * and every implementation throws NullPointerException for a null channel.
     */
    public abstract String notificationChannelName(SDKNotificationChannel channel);

    public abstract String notificationChannelDescription(SDKNotificationChannel channel);

    public abstract String notificationChannelId(SDKNotificationChannel channel);

    public abstract String inAppNotifications();

    /**
     * Every constant returns the same bracketed text, which callers parse themselves.
     */
    public abstract String inAppNotificationsOrder();
}
