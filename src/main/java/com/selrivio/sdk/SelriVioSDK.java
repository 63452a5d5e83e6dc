package com.selrivio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.callback.ServerTimeCallback;
import com.selrivio.sdk.client.UserClient;
import com.selrivio.sdk.client.leaderboard.LeaderboardClient;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The game-services SDK's entry point: the host starts it once (initSDK) and reaches its user,
 * clients and settings through getInstance().
 */
public class SelriVioSDK {
    private static SelriVioSDK instance;

    private final String webClientId;
    private final String bannerAdUnitId;
    private final ClientCallback clientCallback;
    private final Application appContext;
    private final Client client;

    private SelriVioSDK(String webClientId, String bannerAdUnitId, ClientCallback clientCallback, Application appContext, Client client) {
        this.webClientId = webClientId;
        this.bannerAdUnitId = bannerAdUnitId;
        this.clientCallback = clientCallback;
        this.appContext = appContext;
        this.client = client;
    }

    public static void initSDK(String webClientId, String bannerAdUnitId, ClientCallback clientCallback, Application appContext, Client client) {
        instance = new SelriVioSDK(webClientId, bannerAdUnitId, clientCallback, appContext, client);
    }

    public static SelriVioSDK getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Client getClient() {
        return client;
    }

    public ClientCallback getClientCallback() {
        return clientCallback;
    }

    public String getWebClientId() {
        return webClientId;
    }

    public FirebaseAuth mAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * The saved player: an account (Google 0, Facebook 3) first, else the guest (2), else the
     * deprecated local guest (1); null when nobody has signed in.
     */
    public User getUser() {
        for (int type : new int[]{0, 3, 2, 1}) {
            User user = SignInHelper.getUser(appContext, type);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /**
     * Whether the saved player signed in with an account rather than as a guest.
     */
    public boolean isPermanentUser() {
        User user = getUser();
        return user != null && (user.getPlayerType() == 0 || user.getPlayerType() == 3);
    }

    public void serverTime(ServerTimeCallback callback) {
        SDKRemoteDatabaseHelper.getServerTime(callback);
    }

    /**
     * The server time last read, or 0.
     */
    public long serverTime() {
        return PrefDao.getLongValue(appContext, SDKRemoteDatabaseHelper.PREF_SERVER_TIME);
    }

    /**
     * Shows the player's avatar or icon, round; with a ring in the theme's icon colour when border.
     */
    public void setPlayerImage(Activity activity, PlayerInfo playerInfo, ImageView imageView, boolean border) {
        if (border) {
            SDKUiUtils.loadPlayerImage(imageView, activity, playerInfo, clientCallback.sdkTheme().getIconBGColor());
        } else {
            SDKUiUtils.loadPlayerImage(imageView, activity, playerInfo);
        }
    }

    public UserClient userClient(Context context) {
        return new UserClient(context);
    }

    public LeaderboardClient leaderboardClient(Context context) {
        return new LeaderboardClient(context);
    }
}
