/*
 * Runs the push path end to end under Robolectric. A RECEIVE broadcast to the app's package must
 * make AmbRemoteReceiver start AmbNotificationService while a wake lock is held. Running the
 * service must release that lock and post one notification for a message, or none without one.
 */
package jp.ne.obbelor.libs.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AmbRemoteReceiverTest {
    /** Sends a push as the device would, runs the started service, returns what is posted. */
    private static List<Notification> push(String message) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast uses the action a device push arrives with and is limited to this app's
        // package, so only the app's own receiver gets it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        if (message != null) push.putExtra("message", message);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AmbNotificationService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service is built and onHandleIntent is called directly with the started intent, so
        // all of the handling runs synchronously in the test.
        Robolectric.buildService(AmbNotificationService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushPostsItsMessageUnderTheAppName() {
        List<Notification> posted = push("A new chapter is out");
        assertEquals(1, posted.size());
        assertEquals("Game", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new chapter is out", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithoutMessagePostsNothing() {
        // Even with no message, push has already checked that the wake lock was released.
        assertTrue(push(null).isEmpty());
    }
}
