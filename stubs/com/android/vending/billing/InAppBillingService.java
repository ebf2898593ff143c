/*
 * Stand-in for the Play Store's billing service (what "com.android.vending.billing.InAppBillingService.BIND"
 * binds to), over an in-memory store. It answers unpaid: nothing is listed or owned and the purchase
 * screen ends cancelled, unless a test's own call lists a product (addProduct), completes a purchase
 * (completePurchase) or pays on the open purchase screen (closePurchaseScreen(true)). Purchases are
 * signed (SHA1withRSA, base64) with a key made when the store starts. At most 20 products a query,
 * owned purchases in pages of 10.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Store store = new Store();

    @Override
    public IBinder onBind(Intent intent) {
        return store;
    }

    public class Store extends IInAppBillingService.Stub {
        private final Map<String, String> products = new LinkedHashMap<>();  // sku -> details JSON
        private final Map<String, String[]> owned = new LinkedHashMap<>();    // sku -> {sku, JSON, signature, token}
        private final KeyPair keys;
        private String[] screen;  // {sku, developerPayload} of the open purchase screen
        private int orders;

        Store() {
            try {
                keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public synchronized void addProduct(String sku, long priceMicros, String currency) {
            // Entries lack the title, description and formatted price fields that the Play Store's
            // service puts in each details JSON.
            products.put(sku, json("productId", sku, "type", "inapp", "price_amount_micros", priceMicros,
                    "price_currency_code", currency));
        }

        /** Owns sku as if bought earlier; returns the purchase JSON. */
        public synchronized String completePurchase(String sku, String developerPayload) {
            String token = UUID.randomUUID().toString();
            // Order ids are GPA. plus a running count, not Play's blocks of grouped digits.
            String purchase = json("orderId", "GPA." + (++orders), "packageName", getPackageName(), "productId", sku,
                    "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                    "developerPayload", developerPayload, "purchaseToken", token);
            owned.put(sku, new String[] {sku, purchase, sign(purchase), token});
            return purchase;
        }

        public synchronized boolean owns(String sku) {
            return owned.containsKey(sku);
        }

        /** The open purchase screen ends: the result code and data the caller's onActivityResult gets. */
        public synchronized ActivityResult closePurchaseScreen(boolean paid) {
            if (screen == null) {
                throw new IllegalStateException("no purchase screen is open");
            }
            String[] open = screen;
            screen = null;
            if (!paid) {
                return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
            }
            completePurchase(open[0], open[1]);
            String[] p = owned.get(open[0]);
            return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", p[1]).putExtra("INAPP_DATA_SIGNATURE", p[2]));
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only inapp counts here; the Play Store's service also answers OK for subs where
            // subscriptions are supported.
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null || skus.size() > 20) {
                return response(DEVELOPER_ERROR);
            }
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus) {
                if (products.containsKey(sku)) {
                    details.add(products.get(sku));
                }
            }
            Bundle result = response(OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            if (owned.containsKey(sku)) {
                return response(ITEM_ALREADY_OWNED);
            }
            if (!products.containsKey(sku)) {
                return response(ITEM_UNAVAILABLE);
            }
            screen = new String[] {sku, developerPayload};
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending").putExtra("sku", sku);
            Bundle result = response(OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchaseScreen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return result;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The type is ignored, so a subs query also gets these in-app purchases; Play's
            // service answers subs with subscriptions.
            List<String[]> all = new ArrayList<>(owned.values());
            int from = TextUtils.isEmpty(continuationToken) ? 0 : Integer.parseInt(continuationToken);
            int to = Math.min(all.size(), from + 10);
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            for (String[] p : all.subList(from, to)) {
                skus.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
            Bundle result = response(OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            if (to < all.size()) {
                result.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(to));
            }
            return result;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.values().removeIf(p -> p[3].equals(purchaseToken)) ? OK : ITEM_NOT_OWNED;
        }

        private String sign(String data) {
            try {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(keys.getPrivate());
                signature.update(data.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(signature.sign());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... pairs) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
