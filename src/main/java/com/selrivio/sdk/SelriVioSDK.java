package com.selrivio.sdk;

import android.app.Application;
import android.content.Context;

import com.selrivio.sdk.callback.ClientCallback;
import com.selrivio.sdk.entity.Client;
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
}
