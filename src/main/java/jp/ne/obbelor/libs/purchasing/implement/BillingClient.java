/*
 * Wraps the Play Store in-app billing service, bound over AIDL, in a callback API for one app
 * package. startConnection binds the service and stores its proxy in _billingService, which every
 * query, consume and purchase call then uses. Those calls therefore belong between a successful
 * onBillingSetupFinished and endConnection. The async methods make the blocking remote call on a
 * new thread and post the result to the main looper, so listeners run on the UI thread. A purchase
 * starts in launchBillingFlow, and its outcome comes back through onActivityResult, which the host
 * must forward here before it reaches the PurchasesUpdatedListener.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PreferenceManager's result-listener interface only for its onActivityResult
 * signature; the host activity has to call it with its own results.
 */
public class BillingClient implements PreferenceManager.OnActivityResultListener {
    /**
     * Sent with every remote call to name the calling app.
     */
    private final String _packageName;
    private final PurchasesUpdatedListener _purchasesUpdatedListener;

    /**
     * Kept so endConnection can unbind the same connection that startConnection bound; null when
     * nothing is bound.
     */
    private ServiceConnection _serviceConnection;
    /**
     * Set in onServiceConnected and null before that and after a disconnect or endConnection;
     * every remote call dereferences it.
     */
    private IInAppBillingService _billingService;

    public interface PurchasesUpdatedListener {
        /**
         * Gets the purchase JSON and its signature on success, or both null on cancellation or any
         * failure.
         */
        void onPurchasesUpdated(String purchaseData, String dataSignature);
    }

    public interface  SkuDetailsResponseListener {
        /**
         * Receives null instead of a list when any batch fails.
         */
        void onSkuDetailsResponse(List<String> productsDetailList) ;
    }

    public interface  ConsumeResponseListener {
        /**
         * Receives the consumed token on success, null on failure.
         */
        void onConsumeResponse(String token);
    }

    public interface PurchasesResponseListener {
        /**
         * All three are null on failure; otherwise the lists are index-aligned and hold every page
         * of results.
         */
        void onPurchasesResponse(List<String> purchasedItemList, List<String> purchaseDataList, List<String> purchaseDataSignatureList);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(boolean isSuccess);
        void onBillingServiceDisconnected();
    }

    public BillingClient(String packageName, PurchasesUpdatedListener purchasesUpdatedListener) {
        _packageName = packageName;
        _purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Runs querySkuDetails on a new thread, then delivers its result, possibly null, to the
     * listener on the main thread.
     */
    public void querySkuDetailsAsync(final List<String> skuList, final SkuDetailsResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> skuInfoList = querySkuDetails(skuList);
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(skuInfoList);
                    }
                });
            }
        }).start();
    }

    /**
     * Splits the SKUs into batches of 20; for example 45 SKUs give loopCount 2 and remains 5, so
     * the batches are [0,20), [20,40) and [40,45). The batches' DETAILS_LIST entries are joined in
     * order, and an empty input returns an empty list without a remote call.
     */
    private List<String> querySkuDetails(List<String> skuList) {
        // The SKU list is queried in batches of at most 20 items
        List<List<String>> skuListSet = new ArrayList<>();
        int setMaxItems = 20;
        int loopCount = skuList.size() / setMaxItems;
        int remains = skuList.size() % setMaxItems;
        for (int i = 0; i < loopCount; i++) {
            List<String> skuListTemp = new ArrayList<>();
            // Copies the subList view into a fresh ArrayList, which the Bundle put below requires.
            skuListTemp.addAll(skuList.subList(i * setMaxItems, (i + 1) * setMaxItems));
            skuListSet.add(skuListTemp);
        }
        if (remains != 0) {
            List<String> skuListTemp = new ArrayList<>();
            skuListTemp.addAll(skuList.subList(loopCount * setMaxItems, loopCount * setMaxItems + remains));
            skuListSet.add(skuListTemp);
        }
        List<String> responseList = new ArrayList<>();
        for (List<String> eachSkuList : skuListSet){
            Bundle querySkus = new Bundle();
            // The cast holds because every batch was built as an ArrayList above.
            querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>)eachSkuList);
            try {
                // 3 is the billing API version passed on every call here, and "inapp" limits the
                // query to one-time products.
                Bundle skuDetails = _billingService.getSkuDetails(3, _packageName, "inapp", querySkus);
                // A missing or null details list fails the whole query, discarding batches already
                // collected.
                if (!skuDetails.containsKey("DETAILS_LIST")) {
                    responseList = null;
                    break;
                }
                ArrayList<String> responseItemList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseItemList == null) {
                    responseList = null;
                    break;
                }
                responseList.addAll(responseItemList);
            } catch (RemoteException e) {
                e.printStackTrace();
                responseList = null;
                break;
            }
        }
        return responseList;
    }

    /**
     * Echoes the caller's token on success, so the listener can match the response to its request.
     */
    public void consumePurchaseAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSuccess = consumePurchase(purchaseToken);
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            listener.onConsumeResponse(purchaseToken);
                        } else {
                            listener.onConsumeResponse(null);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean consumePurchase(String purchaseToken) {
        try {
            // Only response code 0 counts as consumed; any other code or a RemoteException returns
            // false.
            int response = _billingService.consumePurchase(3, _packageName, purchaseToken);
            return (response == 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The result lists are created here but filled only on the worker thread, and are handed to
     * the listener after that thread posts.
     */
    public void queryPurchasesAsync(final PurchasesResponseListener listener) {
        final List<String> ownedSkus = new ArrayList<>();
        final List<String> purchaseDataList = new ArrayList<>();
        final List<String> signatureList = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSuccess = queryPurchases(ownedSkus, purchaseDataList, signatureList);
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            listener.onPurchasesResponse(ownedSkus, purchaseDataList, signatureList);
                        } else {
                            listener.onPurchasesResponse(null, null, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through owned items, starting with a null continuation token and then passing each
     * page's INAPP_CONTINUATION_TOKEN until it is null or empty. On false the lists may already
     * hold earlier pages, but queryPurchasesAsync then reports nulls instead.
     */
    private boolean queryPurchases(List<String> ownedSkus, List<String> purchaseDataList, List<String> signatureList) {
        String continuationToken = null;
        while (true) {
            try {
                Bundle ownedItems = _billingService.getPurchases(3, _packageName, "inapp", continuationToken);
                // A bundle without RESPONSE_CODE reads as 0 here and so counts as success.
                if (getResponseCodeFromBundle(ownedItems) != 0) {
                    return false;
                }
                // All three parallel lists must be present, so that SKU, data and signature stay
                // aligned by index.
                if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    return false;
                }
                ArrayList<String> ownedSkusTemp = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataListTemp = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureListTemp = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (ownedSkusTemp == null || purchaseDataListTemp == null || signatureListTemp == null) {
                    return false;
                }
                ownedSkus.addAll(ownedSkusTemp);
                purchaseDataList.addAll(purchaseDataListTemp);
                signatureList.addAll(signatureListTemp);
                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                if (TextUtils.isEmpty(continuationToken)) {
                    break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a synchronous remote call on the calling thread and returns true once the purchase UI
     * has been launched. The purchase result itself arrives later in onActivityResult. It returns
     * false on a nonzero response code, a missing BUY_INTENT, or either caught exception.
     */
    public boolean launchBillingFlow(Activity activity, String skuId, String developerPayload) {
        try {
            Bundle buyIntentBundle = _billingService.getBuyIntent(3, _packageName, skuId, "inapp", developerPayload);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != 0) {
                return false;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                return false;
            }
            // Request code 1001 must match the check in onActivityResult; the fill-in Intent is
            // empty and no flags are set.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0,
                    0, 0);
            return true;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for other request codes so the host can route them elsewhere. The listener
     * gets data only when the result is RESULT_OK and the response code is 0; every other
     * combination, including a null Intent, reports nulls.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1001) {
            return false;
        }
        if (data == null) {
            _purchasesUpdatedListener.onPurchasesUpdated(null, null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            _purchasesUpdatedListener.onPurchasesUpdated(purchaseData, dataSignature);
        } else if (resultCode == Activity.RESULT_OK) {
            _purchasesUpdatedListener.onPurchasesUpdated(null, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            _purchasesUpdatedListener.onPurchasesUpdated(null, null);
        } else {
            _purchasesUpdatedListener.onPurchasesUpdated(null, null);
        }
        return true;
    }

    /**
     * Binds only if the Play Store package resolves the bind intent; otherwise it reports false at
     * once, on the calling thread. When binding goes ahead, setup is reported later from
     * onServiceConnected, where isBillingSupported returning 0 means success.
     */
    public void startConnection(final Context context, final BillingClientStateListener listener) {
        _serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // The proxy is dead after a disconnect, so it is dropped before the listener is
                // told.
                _billingService = null;
                listener.onBillingServiceDisconnected();
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                _billingService = IInAppBillingService.Stub.asInterface(iBinder);
                try {
                    int response = _billingService.isBillingSupported(3, _packageName, "inapp");
                    listener.onBillingSetupFinished(response == 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    listener.onBillingSetupFinished(false);
                }
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            context.bindService(serviceIntent, _serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            listener.onBillingSetupFinished(false);
        }
    }

    /**
     * Unbinds only if a connection is stored, then clears it, so a second call only resets
     * _billingService.
     */
    public void endConnection(Context context) {
        if (_serviceConnection != null) {
            context.unbindService(_serviceConnection);
            _serviceConnection = null;
        }
        _billingService = null;
    }

    /**
     * A missing RESPONSE_CODE counts as 0. An Integer is returned as is and a Long is narrowed to
     * int. Any other type throws a RuntimeException, which the callers' RemoteException handlers
     * do not catch.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        Object object = bundle.get("RESPONSE_CODE");
        if (object == null) {
            return 0;
        }
        if (object instanceof Integer) {
            return ((Integer)object).intValue();
        }
        if (object instanceof Long) {
            return (int)((Long)object).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + object.getClass().getName());
    }

    /**
     * Same rules as getResponseCodeFromBundle, applied to the result Intent's extras.
     */
    private int getResponseCodeFromIntent(Intent intent) {
        Object object = intent.getExtras().get("RESPONSE_CODE");
        if (object == null) {
            return 0;
        }
        if (object instanceof Integer) {
            return ((Integer)object).intValue();
        }
        if (object instanceof Long) {
            return (int)((Long)object).longValue();
        }
        throw new RuntimeException("Unexpected type for intent response code: " + object.getClass().getName());
    }
}
