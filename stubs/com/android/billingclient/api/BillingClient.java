// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 5-7, not served by
// Maven Central). No store is reached and nothing is paid: the client connects, knows no product
// details and no purchases, and every purchase flow ends as cancelled by the user. Only a test's
// own call (addTestProductDetails / addTestPurchase) gives it product details or a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {
        }
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    // What the store knows; empty unless a test adds to it.
    private static final List<ProductDetails> storeProductDetails = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();

    public static synchronized void addTestProductDetails(ProductDetails productDetails) {
        storeProductDetails.add(productDetails);
    }

    public static synchronized void addTestPurchase(Purchase purchase) {
        storePurchases.add(purchase);
    }

    public static synchronized void clearTestData() {
        storeProductDetails.clear();
        storePurchases.clear();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /** Connects on the main thread's next turn, as the real client answers asynchronously. */
    public void startConnection(BillingClientStateListener listener) {
        // onBillingServiceDisconnected is never called here, while Play Billing calls it when the
        // connection to the store drops.
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) {
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    /** Answers with the details the store knows among the requested products. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        // This answers OK even when the client is not connected, as do the purchase query,
        // acknowledge and consume calls, while Play Billing answers SERVICE_DISCONNECTED then.
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                for (ProductDetails details : storeProductDetails) {
                    if (details.getProductId().equals(product.getProductId())
                            && details.getProductType().equals(product.getProductType())) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Answers with the purchases the store holds for the user. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(storePurchases);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Shows no payment sheet: the flow ends with the purchase the store holds for the product, if
     * a test put one there, else as cancelled by the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Purchase purchase = storePurchase(productId);
        mainHandler.post(() -> {
            if (purchase != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        BillingResult billingResult;
        synchronized (BillingClient.class) {
            Purchase purchase = storePurchaseByToken(params.getPurchaseToken());
            if (purchase != null) {
                purchase.setAcknowledged();
                billingResult = result(BillingResponseCode.OK, "");
            } else {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult billingResult;
        synchronized (BillingClient.class) {
            Purchase purchase = storePurchaseByToken(params.getPurchaseToken());
            if (purchase != null) {
                storePurchases.remove(purchase);
                billingResult = result(BillingResponseCode.OK, "");
            } else {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.getPurchaseToken()));
    }

    private static synchronized Purchase storePurchase(String productId) {
        for (Purchase purchase : storePurchases) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase storePurchaseByToken(String purchaseToken) {
        for (Purchase purchase : storePurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is kept and enablePendingPurchases need not be called, while Play
         * Billing's build() throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
