/*
 * Tests AmbStoreController against a test BillingClient whose static helpers list products,
 * pre-own purchases, fail setup or script the next purchase. The controller's native callbacks are
 * shadowed and recorded as strings in calls. setUp first deinitializes the controller and resets
 * the client, because both hold static state, then starts an AppActivity.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.*;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmbStoreControllerTest.Natives.class)
public class AmbStoreControllerTest {
    static final List<String> calls = new ArrayList<>();
    /**
     * The initialize callback reports products as this JSON array with prices in micros:
     * 1990000000 is 1990 JPY, which trackPurchase later logs as 1990.0.
     */
    static final String GEMS = "[{\"productId\":\"a\",\"price_amount_micros\":1990000000,\"price\":\"¥1,990\",\"price_currency_code\":\"JPY\"}]";

    @Implements(AmbStoreController.class)
    public static class Natives {
        @Implementation protected void googlePlayControllerInitializeFinished(String d) { calls.add("init " + d); }
        @Implementation protected void googlePlayControllerPurchaseUpdate(String id, String token, String json, String sig) { calls.add(String.join(" ", "update", id, token, json, sig)); }
        @Implementation protected void googlePlayControllerPurchaseFinished(String json, String sig) { calls.add("finished " + json + " " + sig); }
    }

    @Before
    public void setUp() {
        AmbStoreController.deinit();
        BillingClient.reset();
        calls.clear();
        BillingClient.listProduct("a", "Gems", 1990000000L, "¥1,990", "JPY");
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Idles the main looper so posted callbacks run, then returns and clears what the natives
     * recorded.
     */
    static List<String> run() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>(calls);
        calls.clear();
        return seen;
    }

    @Test
    public void initSendsOwnedAndProductsThenPurchaseCompletes() {
        BillingClient.ownPurchase("b", "tb", "sb");
        AmbStoreController.init("a,b");
        // Owned purchases arrive as one update each, before the initialize callback that carries
        // the product list.
        assertEquals(List.of("update b tb {\"productId\":\"b\",\"purchaseToken\":\"tb\"} sb", "init " + GEMS), run());
        BillingClient.completeNextPurchase("ta", "sa");
        assertTrue(AmbStoreController.initiatePurchase("a"));
        assertEquals(List.of("finished {\"productId\":\"a\",\"purchaseToken\":\"ta\"} sa"), run());
    }

    @Test
    public void purchaseRules() {
        assertFalse(AmbStoreController.initiatePurchase("a"));
        AmbStoreController.init("a");
        run();
        assertTrue(AmbStoreController.initiatePurchase("a"));
        // With no purchase scripted, the flow finishes with null JSON and a null signature.
        assertEquals(List.of("finished null null"), run());
        AmbStoreController.trackPurchase("a");
        assertTrue(ShadowLog.getLogsForTag("AmbStoreController").stream().anyMatch(l -> l.msg.equals("trackPurchase:Gems:1990.0")));
    }

    @Test
    public void setupFailureSendsNull() {
        BillingClient.failSetup(BillingClient.BillingResponseCode.ERROR);
        AmbStoreController.init("a");
        // A failed billing setup still calls the initialize callback, with null in place of the
        // product list.
        assertEquals(List.of("init null"), run());
    }

    @Test
    public void consumeEndsOwnershipAndInitRunsOnceUntilDeinit() {
        BillingClient.ownPurchase("a", "ta", "sa");
        AmbStoreController.init("a");
        assertEquals(2, run().size());
        AmbStoreController.initiateConsume("ta");
        AmbStoreController.init("a");
        // A second init while already initialized sends nothing. After deinit, init runs again and
        // no longer reports the consumed purchase as owned.
        assertEquals(List.of(), run());
        AmbStoreController.deinit();
        AmbStoreController.init("a");
        assertEquals(List.of("init " + GEMS), run());
    }
}
