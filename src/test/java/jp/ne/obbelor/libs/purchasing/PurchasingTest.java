/*
 * Robolectric tests for the purchase path through AmbPurchasingService and the lower-level
 * BillingClient. A fake InAppBillingService.Store is bound in place of the Play billing service,
 * and a local AppServer records every request it gets. Natives shadows the service's native
 * callbacks and collects them in one list, so each test waits for that list to fill and then
 * checks server requests, store ownership and the reported entity or results. setUp registers the
 * billing service, its bind filter and the store binder before anything starts.
 */
package jp.ne.obbelor.libs.purchasing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import appserver.AppServer;
import com.android.vending.billing.InAppBillingService;
import java.net.URLEncoder;
import java.util.*;
import java.util.function.BooleanSupplier;
import jp.ne.obbelor.libs.AmbHelper;
import jp.ne.obbelor.libs.purchasing.implement.BillingClient;
import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchasingTest.Natives.class)
public class PurchasingTest {
    @Implements(AmbPurchasingService.class)
    public static class Natives {
        /**
         * Synchronized because callbacks may add entries from other threads while the test thread
         * polls the list.
         */
        static final List<Object> calls = Collections.synchronizedList(new ArrayList<>());
        @Implementation protected void onPurchaseFlowFinishNative(String entity) { calls.add(entity); }
        @Implementation protected void onConsumedPurchases(String[] results) { calls.add(results); }
    }

    static final ComponentName PLAY = new ComponentName("com.android.vending", InAppBillingService.class.getName());
    AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    InAppBillingService.Store store = (InAppBillingService.Store) Robolectric.setupService(InAppBillingService.class).onBind(null);
    AmbPurchasingService iab = new AmbPurchasingService();
    AppServer server;

    @Before public void setUp() throws Exception {
        Natives.calls.clear();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addServiceIfNotPresent(PLAY);
        pm.addIntentFilterForService(PLAY, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(PLAY, store);
        // Price in micros: 1200000000 micros is 1200 JPY, which reappears as af_revenue=1200.0 in
        // the first test.
        store.addProduct("gem", 1200000000, "JPY");
        server = new AppServer();
    }

    @After public void tearDown() { iab.shutdown(); server.stop(); }

    /**
     * startup binds to billing, setConnectionProperty supplies the user agent, the extra
     * parameters and both server URLs, and idling lets the bind complete.
     */
    void start() {
        iab.startup();
        iab.setConnectionProperty("GameUA", "uid=7", server.inAppUrl(), server.payloadUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 times at 10 ms, about 30 seconds in all, idling the main looper each round
     * so posted callbacks run; it fails if the condition never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the purchase screen is launched, checks its request code, then passes the
     * store's paid or cancelled result back through onActivityResult.
     */
    void closeScreen(int requestCode, boolean paid) throws InterruptedException {
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(requestCode, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        ActivityResult r = store.closePurchaseScreen(paid);
        shadowOf(activity).callOnActivityResult(requestCode, r.getResultCode(), r.getResultData());
    }

    @Test public void purchaseFlowGrantsConsumesAndFinishesWithEntity() throws Exception {
        ShadowLog.clear();
        start();
        iab.launchPurchaseFlow("gem");
        closeScreen(8543, true);
        await(() -> !Natives.calls.isEmpty());
        // The payload request goes out before the purchase screen and carries the extra parameters
        // plus product_id. The /inapp request then sends the purchase JSON and its signature.
        assertEquals("/payload GameUA uid=7&product_id=gem", server.received.get(0));
        assertTrue(server.received.get(1).matches("/inapp GameUA purchase=.*gem.*&signature=.+&uid=7"));
        // Once the server grants the purchase it is consumed, so the store no longer counts it as
        // owned.
        assertFalse(store.owns("gem"));
        assertEquals("gem", new org.json.JSONObject((String) Natives.calls.get(0)).getString("productId"));
        assertEquals("logEvent af_purchase {af_content_id=gem, af_currency=JPY, af_revenue=1200.0}",
                ShadowLog.getLogsForTag("AppsFlyer").get(0).msg);
    }

    @Test public void restoreBeforeConnectionIsReplayedOneEntryPerOwnedPurchaseThenShutdownUnbinds() throws Exception {
        store.completePurchase("gem", "a");
        store.completePurchase("coin", "b");
        iab.startup();
        // restorePurchases comes before setConnectionProperty, so the request must be held and
        // replayed once the connection details arrive.
        iab.restorePurchases();
        iab.setConnectionProperty("GameUA", "", server.inAppUrl(), server.payloadUrl());
        await(() -> !Natives.calls.isEmpty());
        String[] results = (String[]) Natives.calls.get(0);
        assertEquals(2, results.length);
        // The single native call carries one result per owned purchase, in the order the purchases
        // were completed.
        assertTrue(results[0].contains("gem") && results[1].contains("coin"));
        assertFalse(store.owns("gem") || store.owns("coin"));
        iab.shutdown();
        // shutdown unbinds exactly one connection and removes the activity-result listeners from
        // Cocos2dxHelper.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        assertTrue(Cocos2dxHelper.getOnActivityResultListeners().isEmpty());
    }

    @Test public void cancelFinishesWithNullWhileBusyAndEmptyLaunchesAreIgnored() throws Exception {
        start();
        iab.launchPurchaseFlow("gem");
        // The second launch made while the first is on screen, and the empty product id, are both
        // dropped, so only one payload request reaches the server.
        iab.launchPurchaseFlow("gem");
        iab.launchPurchaseFlow("");
        closeScreen(8543, false);
        await(() -> !Natives.calls.isEmpty());
        assertEquals(Collections.singletonList(null), Natives.calls);
        assertEquals(1, server.received.size());
        assertFalse(store.owns("gem"));
    }

    @Test public void ownedPurchaseIsCompletedAndServerRefusalShowsDialogThatFinishesWithNull() throws Exception {
        start();
        store.completePurchase("gem", "x");
        // An owned product skips the purchase screen; the owned purchase goes to the server and
        // the flow finishes directly.
        iab.launchPurchaseFlow("gem");
        await(() -> !Natives.calls.isEmpty());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(((String) Natives.calls.get(0)).contains("GPA.1"));
        assertEquals(1, server.received.stream().filter(s -> s.startsWith("/inapp")).count());

        String granted = store.completePurchase("gem", "y");
        // Posting the new purchase to the server first makes the server see it as already granted,
        // so the next launch gets a refusal.
        AmbHelper.doHttpPost(server.inAppUrl(), "signature=s&purchase=" + URLEncoder.encode(granted, "UTF-8"), "");
        Natives.calls.clear();
        iab.launchPurchaseFlow("gem");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("purchase already granted", shadowOf(dialog).getMessage());
        // Nothing is reported while the dialog is up; only clicking its positive button finishes
        // the flow with null.
        assertTrue(Natives.calls.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(null), Natives.calls);
    }

    static BillingClient.BillingClientStateListener setup(List<Object> into) {
        return new BillingClient.BillingClientStateListener() {
            public void onBillingSetupFinished(boolean ok) { into.add(ok); }
            public void onBillingServiceDisconnected() { }
        };
    }

    @Test public void billingClientConnectsOnlyWhenBillingServiceResolves() {
        List<Object> got = new ArrayList<>();
        new BillingClient("p", null).startConnection(activity, setup(got));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getPackageManager()).removeService(PLAY);
        new BillingClient("p", null).startConnection(activity, setup(got));
        // Setup succeeds while the billing service is registered and reports false once it has
        // been removed.
        assertEquals(Arrays.asList(true, false), got);
    }

    @Test public void billingClientBatchesSkusPagesPurchasesConsumesAndHandlesResults() throws Exception {
        List<Object> got = new ArrayList<>();
        BillingClient client = new BillingClient("p", (data, signature) -> got.add(data));
        client.startConnection(activity, setup(got));
        List<String> skus = new ArrayList<>();
        // With 45 products and the first 12 owned, the queries must still return all 45 details
        // and list exactly sku0 to sku11 as owned.
        for (int i = 0; i < 45; i++) {
            skus.add("sku" + i);
            store.addProduct("sku" + i, 1, "USD");
            if (i < 12) store.completePurchase("sku" + i, "");
        }
        shadowOf(Looper.getMainLooper()).idle();
        got.clear();
        client.querySkuDetailsAsync(skus, got::add);
        await(() -> got.size() == 1);
        client.queryPurchasesAsync((owned, data, signatures) -> got.add(owned));
        await(() -> got.size() == 2);
        assertEquals(45, ((List<?>) got.get(0)).size());
        assertEquals(skus.subList(0, 12), got.get(1));

        String token = new org.json.JSONObject(store.completePurchase("coin", "")).getString("purchaseToken");
        client.consumePurchaseAsync(token, got::add);
        await(() -> got.size() == 3);
        client.consumePurchaseAsync(token, got::add);
        await(() -> got.size() == 4);
        // Consuming the same token twice reports the token the first time and null the second.
        assertEquals(Arrays.asList(token, null), got.subList(2, 4));

        got.clear();
        // sku0 is already owned, so the launch is refused; gem is not owned, so it launches with
        // request code 1001.
        assertFalse(client.launchBillingFlow(activity, "sku0", "p"));
        assertTrue(client.launchBillingFlow(activity, "gem", "p"));
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A result for another request code is not handled and returns false.
        assertFalse(client.onActivityResult(8543, 0, null));
        ActivityResult r = store.closePurchaseScreen(true);
        assertTrue(client.onActivityResult(1001, r.getResultCode(), r.getResultData()));
        client.launchBillingFlow(activity, "sku20", "p");
        r = store.closePurchaseScreen(false);
        client.onActivityResult(1001, r.getResultCode(), r.getResultData());
        assertTrue(((String) got.get(0)).contains("\"productId\":\"gem\""));
        // The paid result hands the purchase JSON to the listener, and the cancelled one hands it
        // null.
        assertNull(got.get(1));
    }
}
