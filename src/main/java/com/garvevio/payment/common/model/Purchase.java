/*
 * Describes one purchase, either parsed from a store purchase JSON with its signature or filled in
 * through setters after the empty constructor. getBundle and toJson turn a subset of it into the
 * result handed back. They add the user id of the AuthInfo that GarveVioSDK.get() holds at call
 * time, so the id reflects the user signed in when they run, not when the purchase was made.
 * mOriginalJson is set only by the JSON constructor, and that field is what isGooglePay tests.
 */
package com.garvevio.payment.common.model;

import android.os.Bundle;

import com.garvevio.payment.GarveVioSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    String mItemType;
    String mSignature;

    public static final String KEY_DATA = "data";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ORDERID = "order_id";
    public static final String KEY_PRODUCTID = "product_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_USERID = "user_id";
    public static final String KEY_SUCCESS = "success";

    public static final String KEY_PURCHASE_ID = "purchase_id";
    public static final String KEY_TIME = "purchase_time";
    public static final String KEY_STATE = "purchase_state";

    String type;
    String id;
    boolean success;
    String qooOrderId;
    String mToken;
    String mOrderId;
    String mPackageName;
    String mProductId;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;

    String mOriginalJson;

    public Purchase() {
    }

    /**
     * Throws JSONException when purchaseData is not a JSON object; missing fields come back as ""
     * or 0 from the opt methods, never null.
     */
    public Purchase(String itemType, String purchaseData, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = purchaseData;

        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mProductId = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken": {"purchaseToken":"abc"} gives "abc",
        // and with neither key the token is "".
        mToken = o.optString("token", o.optString("purchaseToken"));

        mSignature = signature;
    }

    public Bundle getBundle() {
        AuthInfo authInfo = GarveVioSDK.get().authInfo();
        Bundle bundle = new Bundle();
        // The type key takes the field set by setType, not mItemType from the constructor.
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_TOKEN, mToken);

        // Product id and purchase id are added only when non-null, while type and token are put
        // even when null.
        if (mProductId != null) {
            bundle.putString(KEY_PRODUCTID, mProductId);
        }
        if (id != null) {
            bundle.putString(KEY_PURCHASE_ID, id);
        }

        if (authInfo != null) {
            bundle.putString(KEY_USERID, authInfo.getUserId());
        }
        // Holds toJson's output, which is null if building the JSON failed.
        bundle.putString(KEY_DATA, toJson());
        return bundle;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getId() {
        return id;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getQooOrderId() {
        return qooOrderId;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isGooglePay() {
        return mOriginalJson != null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setQooOrderId(String qooOrderId) {
        this.qooOrderId = qooOrderId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }

    public String toJson() {
        AuthInfo authInfo = GarveVioSDK.get().authInfo();
        String userId = null;
        if (authInfo != null) {
            userId = authInfo.getUserId();
        }

        JSONObject json;
        try {
            json = new JSONObject();
            // JSONObject.put with a null value removes the key, so null fields are left out; a
            // purchase with only a product id set and no signed-in user serializes as
            // {"product_id":...}.
            json.put(KEY_TYPE, type);
            json.put(KEY_TOKEN, mToken);
            json.put(KEY_PRODUCTID, mProductId);
            json.put(KEY_USERID, userId);
            json.put(KEY_PURCHASE_ID, id);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
