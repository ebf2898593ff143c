/*
 * Wakes on an incoming broadcast and hands the same intent on to AmbNotificationService by
 * overwriting its component, starting it as a wakeful service so the device stays awake while it
 * launches, then reports success as the result code.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AmbRemoteReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ComponentName comp = new ComponentName(context, AmbNotificationService.class);

		// Start the service, keeping the device awake while it is launching.
		intent.setComponent(comp);
		this.startWakefulService(context, intent);
		this.setResultCode(Activity.RESULT_OK);
	}
}
