/* Stand-in for the Play Billing Library's Purchase (see BillingClient): its JSON names product and token. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String signature;

    Purchase(String productId, String purchaseToken, String signature) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
    }

    public List<String> getProducts() { return Collections.singletonList(productId); }

    public String getPurchaseToken() { return purchaseToken; }

    public String getSignature() { return signature; }

    public String getOriginalJson() {
        // Only two fields; Play's purchase JSON also holds orderId, packageName, purchaseTime and
        // purchaseState.
        return "{\"productId\":" + JSONObject.quote(productId) + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken) + "}";
    }
}
