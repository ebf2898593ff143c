/*
 * Handles each push intent on the IntentService worker thread. When the "message" extra is
 * non-empty, it posts a notification with the app name as title and the message as text. Every
 * post uses the same notification id, so a newer push replaces the one already shown. The finally
 * block releases the wake lock on every path.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import jp.ne.obbelor.bungomayoi.R;

/**
 * Posts the push's "message" extra as a notification titled with the app's name, then releases
 * the wake lock that AmbRemoteReceiver holds for it.
 */
public class AmbNotificationService extends IntentService {
	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 1;

	public AmbNotificationService() {
		super("AmbNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String message = intent.getStringExtra("message");
			// Returning here still runs the finally block, so a push without text releases the
			// wake lock and posts nothing.
			if (TextUtils.isEmpty(message)) return;

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String title = getString(R.string.app_name);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android O a notification must belong to a channel, so the channel is
				// created before the builder that refers to its id.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(message);
			manager.notify(NOTIFICATION_ID, builder.build());
		} finally {
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
