/*
 * Has one static entry point that sends a purchase to the AppsFlyerLib singleton against the
 * current Cocos2d-x activity.
 */
package jp.ne.obbelor.plugins;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class AppsFlyerService {

	/**
	 * Logs a purchase event (af_purchase) with its revenue, currency and product id.
	 */
	public static void trackPurchase(String productId, double price, String currency) {
		Log.d("AppsFlyerService", "trackPurchase " + productId);

		Map<String, Object> eventValues = new HashMap<String, Object>();
		// The price is boxed to a Double, so a price of 1200 shows up in the event map as 1200.0.
		eventValues.put("af_revenue", price);
		eventValues.put("af_currency", currency);
		eventValues.put("af_content_id", productId);

		AppsFlyerLib.getInstance().logEvent(Cocos2dxHelper.getActivity(), "af_purchase", eventValues);
	}
}
