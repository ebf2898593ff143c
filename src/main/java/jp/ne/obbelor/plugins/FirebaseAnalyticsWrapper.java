/*
 * Sends analytics events to Firebase Analytics for the Cocos2d-x activity, with all methods
 * sharing the one static Firebase instance. initialize has to succeed before anything is recorded;
 * until then logEvent and loggingInAppPurchaseAmazon return without doing anything. logEvent
 * parses a JSON object string, turns it into a Bundle through the recursive jsonToBundle, and
 * passes it to logEventImpl, which makes the actual Firebase call.
 */
package jp.ne.obbelor.plugins;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import jp.ne.obbelor.libs.AmbStorePlatform;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FirebaseAnalyticsWrapper {
	private static FirebaseAnalytics _firebaseAnalytics;

	private static void initialize() {
		Log.d("FirebaseAnalyticsWrapper", "initialize");
		// A repeated call keeps the first instance and does not set the platform user property
		// again.
		if (_firebaseAnalytics != null) {
			return;
		}
		try {
			_firebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity());
		} catch (Exception e) {
			return;
		}

		// 1: Google Play, 2: Amazon Appstore
		switch (AmbStorePlatform.getTarget()) {
		case 1:
			_firebaseAnalytics.setUserProperty("platform", "GooglePlay");
			break;
		case 2:
			_firebaseAnalytics.setUserProperty("platform", "AmazonAppStore");
			break;
		default:
			break;
		}
	}

	private static void loggingInAppPurchaseAmazon(String productId, String currency, double amount) {
		if (_firebaseAnalytics == null)
			return;

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
		bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
		bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
		// The bundle is always built, but the event is only sent when the store target is 2.
		if (AmbStorePlatform.getTarget() == 2)
			logEventImpl("in_app_purchase_amazon", bundle);
	}

	private static void logEvent(String eventName, String jsonParams) {
		Log.d("FirebaseAnalyticsWrapper", "logEvent");
		if (_firebaseAnalytics == null)
			return;

		try {
			// Malformed or non-object text throws here; the catch below only logs it, and no event
			// is sent.
			JSONObject json = new JSONObject(jsonParams);
			logEventImpl(eventName, jsonToBundle(json));
		} catch (Exception e) {
			Log.e("FirebaseAnalyticsWrapper", "logEvent failed: " + e.getLocalizedMessage());
		}
	}

	private static void logEventImpl(String theEvent, Bundle params) {
		Log.d("FirebaseAnalyticsWrapper", "logEventImpl " + theEvent + ":" + params.toString());
		if (_firebaseAnalytics != null) {
			_firebaseAnalytics.logEvent(theEvent, params);
		} else {
			Log.e("FirebaseAnalyticsWrapper", "logEventImpl: FirebaseAnalytics is not initialized");
		}
	}

	private static Bundle jsonToBundle(JSONObject json) throws JSONException {
		Bundle ret = new Bundle();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = json.get(key);
			// Nested objects become nested Bundles. Arrays are stored as their JSON text, so [1,2]
			// becomes the string "[1,2]".
			if (value instanceof JSONObject) {
				ret.putBundle(key, jsonToBundle((JSONObject) value));
			} else if (value instanceof JSONArray) {
				ret.putString(key, value.toString());
			} else if (value instanceof Boolean) {
				ret.putBoolean(key, (boolean) value);
			} else if (value instanceof Integer) {
				// The parser decides between Integer and Long, so {"n":5} is stored with putInt.
				ret.putInt(key, (int) value);
			} else if (value instanceof Long) {
				ret.putLong(key, (long) value);
			} else if (value instanceof Double) {
				ret.putDouble(key, (double) value);
			} else if (value instanceof String) {
				ret.putString(key, (String) value);
			} else {
				// Any remaining type is stored as text; for example, JSONObject.NULL becomes the
				// string "null".
				ret.putString(key, value.toString());
			}
		}
		return ret;
	}
}
