/*
 * Tests FirebaseAnalyticsWrapper's static methods through reflection and reads what reached the
 * FirebaseAnalytics object's userProperties and events fields directly. setUp clears the wrapper's
 * cached _firebaseAnalytics, runs initialize with an activity present, and fetches the analytics
 * instance for that activity. The Amazon test adds a shadow whose getTarget returns 2, and that
 * test shows this makes initialize set the platform to AmazonAppStore and lets the Amazon purchase
 * event through.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.*;

import jp.ne.obbelor.libs.AmbStorePlatform;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsWrapperTest {
    @Implements(AmbStorePlatform.class)
    public static class AmazonBuild {
        @Implementation protected static int getTarget() { return 2; }
    }

    private FirebaseAnalytics analytics;

    private static void call(String name, Object... args) throws Exception {
        // Invokes every declared method with this name whatever its parameters, passing a null
        // receiver, so only static methods can be called this way, and an overload would receive
        // the same arguments.
        for (Method m : FirebaseAnalyticsWrapper.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drops the cached analytics object so that initialize runs its setup again in every test.
        Field field = FirebaseAnalyticsWrapper.class.getDeclaredField("_firebaseAnalytics");
        field.setAccessible(true);
        field.set(null, null);
        call("initialize");
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Test
    public void initializeSetsPlatformAndLogEventConvertsEachType() throws Exception {
        assertEquals("GooglePlay", analytics.userProperties.get("platform"));
        // One value of each kind: the nested object becomes nested Bundles, the array stays as its
        // JSON text, 7 fits an int, 12345678901 is too large for an int and is stored as a long,
        // and 1.5 is stored as a double.
        call("logEvent", "e", "{\"o\":{\"n\":{\"s\":\"x\"}},\"a\":[1,\"b\"],\"t\":true,\"i\":7,\"l\":12345678901,\"d\":1.5}");
        assertEquals("e", analytics.events.get(0).first);
        Bundle b = analytics.events.get(0).second;
        assertEquals("x", b.getBundle("o").getBundle("n").getString("s"));
        assertEquals("[1,\"b\"]", b.getString("a"));
        assertTrue(b.getBoolean("t"));
        assertEquals(7, b.getInt("i"));
        assertEquals(12345678901L, b.getLong("l"));
        assertEquals(1.5, b.getDouble("d"), 0);
    }

    @Test
    public void malformedJsonAndAmazonPurchaseSendNothingOnGooglePlay() throws Exception {
        call("logEvent", "bad", "{oops");
        // Malformed JSON is logged under the wrapper's tag instead of thrown, so the test goes on.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalyticsWrapper").stream().anyMatch(l -> l.msg.startsWith("logEvent failed")));
        // On a GooglePlay target the Amazon purchase sends nothing, and the empty events list also
        // shows that the failed logEvent added no event.
        call("loggingInAppPurchaseAmazon", "gems", "USD", 1.99);
        assertTrue(analytics.events.isEmpty());
    }

    @Test
    @Config(shadows = AmazonBuild.class)
    public void amazonBuildSetsPlatformAndSendsPurchase() throws Exception {
        assertEquals("AmazonAppStore", analytics.userProperties.get("platform"));
        call("loggingInAppPurchaseAmazon", "gems", "USD", 1.99);
        assertEquals("in_app_purchase_amazon", analytics.events.get(0).first);
        Bundle b = analytics.events.get(0).second;
        assertEquals("gems", b.getString("item_id"));
        assertEquals(1.99, b.getDouble("value"), 0);
    }
}
