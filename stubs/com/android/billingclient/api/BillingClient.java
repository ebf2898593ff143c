/*
 * Stand-in for the Play Billing Library's BillingClient (it talks only to Google Play, which is not
 * here): an in-memory store. Nothing is listed or owned and a started purchase ends USER_CANCELED
 * unless a test's own call lists products, owns purchases, completes or fails the next purchase, or
 * fails setup. Results arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> listed = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int setupResponse;
    private static Purchase nextPurchase;
    private static int nextPurchaseResponse = BillingResponseCode.USER_CANCELED;

    /** Empties the store: nothing listed or owned, setup answers OK, the next purchase is cancelled. */
    public static void reset() {
        listed.clear();
        owned.clear();
        setupResponse = BillingResponseCode.OK;
        failNextPurchase(BillingResponseCode.USER_CANCELED);
    }

    public static void listProduct(String productId, String name, long priceMicros, String formattedPrice, String currencyCode) {
        listed.put(productId, new ProductDetails(productId, name, priceMicros, formattedPrice, currencyCode));
    }

    public static void ownPurchase(String productId, String purchaseToken, String signature) {
        owned.put(purchaseToken, new Purchase(productId, purchaseToken, signature));
    }

    /** The next purchase completes with this token and signature (its product comes from the flow). */
    public static void completeNextPurchase(String purchaseToken, String signature) {
        nextPurchaseResponse = BillingResponseCode.OK;
        nextPurchase = new Purchase(null, purchaseToken, signature);
    }

    public static void failNextPurchase(int responseCode) {
        nextPurchaseResponse = responseCode;
        nextPurchase = null;
    }

    public static void failSetup(int responseCode) {
        setupResponse = responseCode;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored here; in the library, this call turns on pending-purchase support
         * for the client.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = result(setupResponse);
        handler.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        // No service connection to close here.
    }

    /**
     * The params are ignored here, so every owned purchase comes back whatever product type was
     * asked for, whereas the library returns only purchases of the requested type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>(owned.values());
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (listed.containsKey(product.productId)) list.add(listed.get(product.productId));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), list));
    }

    /**
     * No purchase screen opens here and the activity is not used: the outcome is decided at once
     * from the owned map and the last completeNextPurchase or failNextPurchase call. The library
     * instead shows Google Play's purchase UI and reports its outcome later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (details == null) return result(BillingResponseCode.ERROR);
        String productId = details.getProductId();
        int code = nextPurchaseResponse;
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(productId)) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        List<Purchase> bought = null;
        if (code == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(productId, nextPurchase.getPurchaseToken(), nextPurchase.getSignature());
            owned.put(purchase.getPurchaseToken(), purchase);
            bought = Collections.singletonList(purchase);
        }
        failNextPurchase(BillingResponseCode.USER_CANCELED);
        BillingResult result = result(code);
        List<Purchase> purchases = bought;
        handler.post(() -> listener.onPurchasesUpdated(result, purchases));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = result(owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ERROR);
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }
}
