/*
 * Drives AdMobService under Robolectric with ShadowAdMobService in place of its callback methods,
 * so each callback appends one string to a shared list that the tests compare in order. Before
 * each test, startApp clears the service's static _instance field and that list and builds a new
 * AppActivity, so no service from an earlier test carries over. Loading runs off the main thread,
 * so await polls a condition while pumping the main looper, and idle alone flushes work already
 * posted there.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdMobServiceTest.ShadowAdMobService.class)
public class AdMobServiceTest {
    @Implements(AdMobService.class)
    public static class ShadowAdMobService {
        /**
         * Static so that the shadow instances Robolectric creates and the test methods share one
         * list; startApp empties it before every test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected void admobServiceRequestedConsent() { calls.add("consent"); }
        @Implementation protected void admobServiceLoadComplete() { calls.add("loaded"); }
        @Implementation protected void admobServiceLoadError(int code, String m) { calls.add("loadError " + code + " " + m); }
        @Implementation protected void admobServiceFailedToShowFullScreenContent(int code, String m) {
            calls.add("showError " + code + " " + m);
        }
        @Implementation protected void admobServiceShowedFullScreenContent() { calls.add("showed"); }
        @Implementation protected void admobServiceDismissedFullScreenContent() {
            // Records isAdLoaded at the moment of dismissal: the first test expects false here and
            // true right after, which shows that a new ad is loaded once the shown one is
            // dismissed.
            calls.add("dismissed, loaded " + AdMobService.isAdLoaded());
        }
        @Implementation protected void admobServiceEarnedReward(String reward) { calls.add("reward " + reward); }
    }

    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // Resets the static singleton by reflection, so that no service instance from an earlier
        // test survives into this one.
        Field instance = AdMobService.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowAdMobService.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ads start on their own thread: runs the main looper until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 polls 10 ms apart, about 5 seconds, before the final assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void initLoadsSilentlyAndShowEarnsRewardThenReloads() throws Exception {
        // The expected list has no "loaded" entry: the load that init starts reports no load
        // callback, unlike loadAd with true in the last test.
        AdMobService.init("unit", false, 0);
        await(AdMobService::isAdLoaded);
        // After one idle the whole show has run: the show, a reward given as JSON, and the
        // dismissal.
        AdMobService.showAd();
        idle();
        assertEquals(List.of("consent", "showed", "reward {\"type\":\"Reward\",\"amount\":1}", "dismissed, loaded false"),
                ShadowAdMobService.calls);
        assertTrue(AdMobService.isAdLoaded());
    }

    @Test
    public void consentFailsOfflineThenEeaConsentStartsAdsAndResetClearsIt() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the original info is kept in online
        // so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // While offline, init records only the consent callback, no ad is awaited, and privacy
        // options stay not required.
        AdMobService.init("unit", true, 1);
        idle();
        assertEquals(List.of("consent"), ShadowAdMobService.calls);
        assertFalse(AdMobService.isPrivacyOptionRequired());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once online, a second init repeats the consent callback, the ad loads, and the consent
        // outcome now makes privacy options required.
        AdMobService.init("unit", true, 1);
        await(AdMobService::isAdLoaded);
        assertEquals(List.of("consent", "consent"), ShadowAdMobService.calls);
        assertTrue(AdMobService.isPrivacyOptionRequired());
        // resetConsent has to clear that requirement straight away, with no idling.
        AdMobService.resetConsent();
        assertFalse(AdMobService.isPrivacyOptionRequired());
    }

    @Test
    public void loadAndShowFailuresReachNative() {
        // An empty ad unit id fails at once with load error code 1 and leaves no ad loaded.
        AdMobService.loadAd("", true);
        idle();
        assertFalse(AdMobService.isAdLoaded());
        AdMobService.loadAd("unit", true);
        idle();
        // Finishing the activity before showAd makes the show fail with code 3 (not in the
        // foreground), and the ad then no longer counts as loaded.
        activity.finish();
        AdMobService.showAd();
        idle();
        assertEquals(List.of("loadError 1 Invalid request: empty ad unit id", "loaded",
                "showError 3 The app is not in the foreground"), ShadowAdMobService.calls);
        assertFalse(AdMobService.isAdLoaded());
    }
}
