/*
 * Checks AdjoeService's offer wall flow under Robolectric: Natives replaces the service's hash and
 * catalog callbacks and records catalog events in calls, and offerWall requests the wall and
 * returns the next activity intent the app started. One test connects, sets the listener, and
 * expects the catalog intent to carry the hash and the user id, and expects the catalog activity's
 * start and destruction to report opened and then closed. The other test expects no intent before
 * connect and no user id after connecting with an empty string.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.adjoe.sdk.PlaytimeCatalogActivity;

import java.util.*;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdjoeServiceTest.Natives.class)
public class AdjoeServiceTest {
    /**
     * Shared by both tests and never cleared here; only the catalog callbacks add to it.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(AdjoeService.class)
    public static class Natives {
        /**
         * A fixed hash, which the first test then expects to find in the catalog intent's "hash"
         * extra.
         */
        @Implementation protected String adjoeServiceHash() { return "hash-1"; }
        @Implementation protected void adjoeServiceCatalogOpened() { calls.add("opened"); }
        @Implementation protected void adjoeServiceCatalogClosed() { calls.add("closed"); }
    }

    private static Intent offerWall(ShadowActivity activity) {
        AdjoeService.requestOfferWall("");
        // Null when the request started no activity, as before connect.
        return activity.getNextStartedActivity();
    }

    @Test
    public void connectThenOfferWallReportsCatalogOpenedAndClosed() {
        // Makes starting an activity that the manifest does not declare fail, so the catalog
        // intent has to resolve to a registered activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        AdjoeService.connect("user-1");
        // Connect finishes through main-looper work, so that work is flushed before the wall is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        AdjoeService.setListener();
        Intent catalog = offerWall(activity);
        assertEquals("hash-1", catalog.getStringExtra("hash"));
        assertEquals("user-1", catalog.getStringExtra("userId"));
        // Taking the catalog activity through setup and then destroy is what produces the opened
        // and closed callbacks, and they arrive only once the looper idles.
        Robolectric.buildActivity(PlaytimeCatalogActivity.class, catalog).setup().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("opened", "closed"), calls);
    }

    @Test
    public void noCatalogBeforeConnectAndEmptyConfigSetsNoUser() {
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        assertNull(offerWall(activity));
        AdjoeService.connect("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(offerWall(activity).getStringExtra("userId"));
    }
}
