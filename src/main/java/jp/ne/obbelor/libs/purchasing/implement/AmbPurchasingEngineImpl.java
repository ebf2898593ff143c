/*
 * Runs in-app purchases against the Play billing service bound in startup, with an app server that
 * issues a developer payload before each purchase and checks each completed purchase afterwards. A
 * purchase goes from launchPurchaseFlow through CreateDevPayloadAsyncTask, which fetches price and
 * payload in the background and then asks for a buy intent on the main thread, to the purchase
 * screen, whose result returns in onActivityResult and continues in buyComplete on a worker
 * thread. onBackendResponse reads the server's reply, consuming the purchase when asked and
 * yielding an entity or showing an error dialog. _purchasingProductId marks a flow in progress
 * until onFinish clears it and hands the entity to native code on the GL thread.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.ne.obbelor.libs.AmbHelper;
import jp.ne.obbelor.libs.purchasing.AmbPurchasingEngine;
import jp.ne.obbelor.libs.purchasing.AmbPurchasingService;
import jp.ne.obbelor.plugins.AppsFlyerService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an activity result listener in startup so the purchase screen's result, tagged
 * with REQUEST_CODE, reaches onActivityResult; shutdown removes it again.
 */
public final class AmbPurchasingEngineImpl extends AmbPurchasingEngine
	implements PreferenceManager.OnActivityResultListener {

	private static final int REQUEST_CODE = 8543;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private Activity _activity;

	private IInAppBillingService _service;

	private ServiceConnection _serviceConn;

	/**
	 * Set when restorePurchases is called before the billing service is connected;
	 * onServiceConnected then runs the restore once and clears it.
	 */
	private boolean _shouldRestorePurchases;

	/**
	 * Non-empty while a purchase flow is in progress; launchPurchaseFlow refuses new requests
	 * until onFinish clears it.
	 */
	private String _purchasingProductId;

	/**
	 * Price details fetched for the current flow, read only for revenue tracking in buyComplete.
	 */
	private AmbIABSkuDetail _purchasingSkuDetail;

	private boolean _isDebugging;

	public AmbPurchasingEngineImpl(AmbPurchasingService $purchasingService) {
		super($purchasingService);
	}

	@Override
	public boolean isRunning() {
		return (_service != null);
	}

	/**
	 * 初期化.
	 */
    @Override
	public void startup() {
    	// Already connected: skips a second listener registration and a second binding.
    	if (isRunning()) {
    		return;
    	}

    	Cocos2dxHelper.addOnActivityResultListener(this);

    	_activity = Cocos2dxHelper.getActivity();
    	_isDebugging = (AmbHelper.getDebugFlag() > 0);

		_serviceConn = new ServiceConnection() {

			@Override
	        public void onServiceDisconnected(ComponentName name) {
	            _service = null;
	        }

	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	        	_service = IInAppBillingService.Stub.asInterface(service);

	        	try {
	        		int response = _service.isBillingSupported(
	        				3, _activity.getPackageName(), "inapp");

					// A restore requested while unbound is run now, but only when the service
					// reports in-app billing as supported.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// 課金アイテムの復元処理を行うべきか
						if (_shouldRestorePurchases) {
							_shouldRestorePurchases = false;
							restorePurchases(); 
						}
					}
				} catch (RemoteException e) {
					if (_isDebugging) {
						e.printStackTrace();
					}
				}
	        }
	    };

	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");

	    // Binds only if some service answers the intent; otherwise _service stays null, so
	    // launchPurchaseFlow returns silently and restorePurchases only sets the pending flag.
	    if (!_activity.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
	        _activity.bindService(serviceIntent, _serviceConn, Context.BIND_AUTO_CREATE);
	    }
    }

    /**
     * 終了処理．
     */
    @Override
	public void shutdown() {
		// Unbinds only if startup got as far as creating the connection; all flow state is then
		// cleared so a later startup begins afresh.
		if (_serviceConn != null && _activity != null) {
			_activity.unbindService(_serviceConn);
		}

		_purchasingProductId = null;
		_purchasingSkuDetail = null;
		_activity = null;
		_serviceConn = null;
		_service = null;

		Cocos2dxHelper.getOnActivityResultListeners().remove(this);
	}

    /**
     * 課金要求．
     * 
     * <pre>
     * 1. WebAPI(Payload発行)
     * 2. Google購入要求
     * 3. WebAPI(サーバーへデータ送信)
     * 4. Google商品消費
     * </pre>
     */
    @Override
	public void launchPurchaseFlow(final String productId) {
    	boolean isInvalidStatus = !TextUtils.isEmpty(_purchasingProductId);
    	boolean isEmptyInput = TextUtils.isEmpty(productId);

    	// Each case returns without any callback or dialog: a call while unbound, during an
    	// unfinished flow, or with an empty id is simply ignored.
    	if (!isRunning() || isInvalidStatus || isEmptyInput) {
    		return;
    	}

    	// Marked before the async work starts so a second call made meanwhile is rejected.
    	_purchasingProductId = productId;

    	CreateDevPayloadAsyncTask task = new CreateDevPayloadAsyncTask(this);
    	task.execute(productId);
    }

    /**
     * 課金状態の復元.
     */
    @Override
	public void restorePurchases() {
    	// Before the connection exists the restore is deferred to onServiceConnected rather than
    	// dropped.
    	if (_service == null) {
    		_shouldRestorePurchases = true;
    		return;
    	}

    	Runnable runnable = new Runnable() {

	    	@Override
	    	public void run() {
				// Each owned purchase is re-sent to the server; results holds null for each
				// purchase whose reply was not status 200 or failed to parse, and has one entry
				// per purchase returned by getPurchases.
				final ArrayList<String> results = new ArrayList<String>(4);
	    		final ArrayList<AmbIABPurchase> purchases = getPurchases("inapp");

	    		for (AmbIABPurchase p : purchases) {
					String postData = buildRequirePostParam(p);
					String response = getAppServerRequest().sendToInAppUrl(postData);
					String result = onBackendResponse(response, p.purchaseToken);

					results.add(result);
	    		}

	    		// The native callback is delivered on the GL thread.
	    		Cocos2dxHelper.runOnGLThread(new Runnable() {

	    			@Override
	    			public void run() {
	    				String[] array = new String[results.size()];
	    				results.toArray(array);

	    				getPurchasingService().onConsumedPurchases(array);
	    			}
	    		});
	    	}
    	};

    	new Thread(runnable).start();
    }

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// Other request codes return false so other listeners may handle them.
		if (requestCode != REQUEST_CODE) {
			return false;
		}

		if (!isRunning()) {
			showErrorDialog("Error", "Service Stoped.");
			return true;
		}

		if (data == null) {
			showErrorDialog("Error", "Result Empty.");
			return true;
		}

		// The response code is -1 when the extra is missing or of another type.
		final int responseCode = getResponseCodeFromIntent(data);
		final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// RESULT_OK with billing OK continues the purchase; RESULT_OK with any other code shows an
		// error; a cancel with ITEM_ALREADY_OWNED completes the owned copy, and any other cancel
		// ends the flow with a null entity and no dialog.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {

			if (purchaseData == null || dataSignature == null) {
				showErrorDialog("Error", "Unknown.");
				return false;
			}

			// buyComplete posts to the server and may call the billing service, so it runs on a
			// new thread instead of the one delivering the result.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						AmbIABPurchase purchasing = new AmbIABPurchase(purchaseData, dataSignature);
						buyComplete(purchasing);

					} catch (JSONException e) {
						if (_isDebugging) {
							e.printStackTrace();
						}
						showErrorDialog("Error", e.getMessage());
					}
				}
			});

			thread.start();

		} else if (resultCode == Activity.RESULT_OK) {
			showErrorDialog("Error", "Unknown");

		} else if (resultCode == Activity.RESULT_CANCELED) {
			if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				launchOwnedItemConsumeFlow(_purchasingProductId);

			} else {
				onFinish(null);
			}
		} else {
			showErrorDialog("Error", "Unknown.");
		}

		return true;
	}

	/**
	 * Clears the flow marker and price so a new purchase may start, then passes the entity, null
	 * on cancel or error, to native code on the GL thread.
	 */
	private void onFinish(String entity) {
		_purchasingProductId = null;
		_purchasingSkuDetail = null;

		Cocos2dxHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				getPurchasingService().onPurchaseFlowFinishNative(entity);
			}
		});
	}

	/**
	 * Shown via the UI thread, so worker threads may call it; the flow ends through onFinish(null)
	 * only when the user taps Close, and new purchases are refused until then.
	 */
	private void showErrorDialog(final String title, final String message) {
		Runnable action = new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("Close", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onFinish(null);
							dialog.dismiss();
						}
					});

				builder.show();
			}
		};

		_activity.runOnUiThread(action);
	}

	/**
	 * Accepts the code as Integer or Long, cast to int; a missing key or another type yields -1,
	 * which the switch in onPostExecute sends to its default branch.
	 */
	private int getResponseCodeFromBundle(Bundle bundle) {
		Object o = bundle.get("RESPONSE_CODE");
		int result;

		if (o instanceof Integer) {
			result = ((Integer)o).intValue();
		} else if (o instanceof Long) {
			result = (int)((Long)o).longValue();
		} else {
			result = -1;
		}

		return result;
	}

    /**
     * Same conversion as getResponseCodeFromBundle, read from the intent's extras.
     */
    private int getResponseCodeFromIntent(Intent intent) {
        final Object o = intent.getExtras().get("RESPONSE_CODE");
        int result;

        if (o instanceof Integer) {
            result = ((Integer)o).intValue();
        } else if (o instanceof Long) {
            result = (int)((Long)o).longValue();
        } else {
        	result = -1;
        }

        return result;
    }

	/**
     * 詳細情報取得
     * @param itemType
     * @param productId
     * @return
     */
    private AmbIABSkuDetail getSkuDetail(final String itemType, final String productId) {
        // Queries this single product; null is returned when the remote call fails, no
        // DETAILS_LIST comes back, or its first entry is not valid JSON, and the payload request
        // is then skipped.
        final ArrayList<String> products = new ArrayList<String>();
        products.add(productId);

        final Bundle query = new Bundle();
        query.putStringArrayList ("ITEM_ID_LIST", products);

        Bundle skuDetails;
		try {
			skuDetails = _service.getSkuDetails(3, _activity.getPackageName(), itemType, query);
			
		} catch (RemoteException e) {
			if (_isDebugging) {
				e.printStackTrace();
			}
			return null;
		}

        AmbIABSkuDetail result = null;
        final ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");

        if (detailsList != null) {
            try {
				result = new AmbIABSkuDetail(detailsList.get(0));
				
			} catch (JSONException e) {
				if (_isDebugging) {
					e.printStackTrace();
				}
			}
        }

        return result;
    }
    
    /**
     * Returns null when the remote call fails; onPostExecute then shows an error dialog.
     */
    private Bundle getBuyIntent(final String productId, final String itemType, String developerPayload) {
        Bundle result;

        try {
            result = _service.getBuyIntent(3, _activity.getPackageName(), productId, itemType, developerPayload);

        } catch (RemoteException e) {
            if (_isDebugging) {
            	e.printStackTrace();
            }

            result = null;
        }

        return result;
    }

	/**
	 * 商品消費
	 * @param purchaseToken
	 */
	private void consumePurchase(String purchaseToken) {
		// Failures are only logged, so callers carry on as if the purchase had been consumed.
		try {
			_service.consumePurchase(3, _activity.getPackageName(), purchaseToken);

		} catch (RemoteException e) {
			if (_isDebugging) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 課金情報を取得
     * @param itemType
     * @return
     */
    private ArrayList<AmbIABPurchase> getPurchases(final String itemType) {
    	// Pages through owned items with the continuation token until none is returned; a remote
    	// error, a null service, a non-OK code or a missing list ends the loop but keeps the
    	// purchases already collected.
    	String continueToken = null;
    	ArrayList<AmbIABPurchase> result = new ArrayList<AmbIABPurchase>();

    	do {
    		final Bundle ownedItems;
    		try {
    			ownedItems = _service.getPurchases(3, _activity.getPackageName(), itemType, continueToken);

    		} catch (RemoteException e) {
    			if (_isDebugging) {
    				e.printStackTrace();
    			}
    			break;
    		} catch (NullPointerException e) {
    			if (_isDebugging) {
    				e.printStackTrace();
    			}
    			break;
    		}

    		int response = getResponseCodeFromBundle(ownedItems);
    		if (response != BILLING_RESPONSE_RESULT_OK) {
    			break;
    		}

    		if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") &&
				ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
					ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

	    		final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	    		final ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	    		final int size = purchaseDataList.size();

	    		// The data and signature lists are read at the same index, pairing each purchase
	    		// with its signature; entries with bad JSON or an empty token are skipped.
	    		for (int i = 0; i < size; i ++) {
	    			final String purchaseData = purchaseDataList.get(i);
	    			final String signature = signatureList.get(i);

	    			try {
	    				AmbIABPurchase purchasing = new AmbIABPurchase(purchaseData, signature);

		    			if (!TextUtils.isEmpty(purchasing.purchaseToken)) {
		    				result.add(purchasing);
		    			}
		    			
	    			} catch (JSONException e) {
	    				if (_isDebugging) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}
    		} else {
    			break;
    		}

    		continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

    	} while (!TextUtils.isEmpty(continueToken));

		return result;
    }

    /**
     * 存在する商品を消費する
     * @param productId
     */
	private void launchOwnedItemConsumeFlow(final String productId) {

	    // Searches owned purchases on a worker thread and completes the first one with the
	    // requested product id as if just bought; if none matches, an error dialog ends the flow
	    // once closed.
	    final Runnable action = new Runnable() {

	    	@Override
	    	public void run() {
	    		final ArrayList<AmbIABPurchase> ownedPurchases = getPurchases("inapp");

	    		for (AmbIABPurchase outOfDate : ownedPurchases) {

					if (productId.equals(outOfDate.productId)) {
						buyComplete(outOfDate);
						return;
					}
	    		}

	    		showErrorDialog("処理を完了できません", "時間をおいて再度実行してください。");
	        }
	    };

	    new Thread(action).start();
	}
	
    /**
     * Revenue is tracked only when the server returned an entity and price details were fetched in
     * this flow. Without an entity an error dialog is up, and closing it ends the flow.
     */
    private void buyComplete(AmbIABPurchase purchasing) {
		String postData = buildRequirePostParam(purchasing);
		String response = getAppServerRequest().sendToInAppUrl(postData);
		String entity = onBackendResponse(response, purchasing.purchaseToken);

		if (!TextUtils.isEmpty(entity) && _purchasingSkuDetail != null) {
			AppsFlyerService.trackPurchase(
					purchasing.productId, _purchasingSkuDetail.getPriceAmount(), _purchasingSkuDetail.priceCurrencyCode);
		}

		// onBackendResponse yields "" when a status 200 reply lacks an entity; that still ends the
		// flow here, only without revenue tracking.
		if (entity != null) {
			onFinish(entity);
		}
	}

	/**
	 * Consumes the purchase whenever the reply sets consume, whatever its status. A reply of
	 * {"status":200,"consume":true,"entity":"x"} consumes and returns "x";
	 * {"status":500,"message":"m"} shows "Error (500)" and returns null; a missing status reads as
	 * 0. A null or unparsable reply shows a generic dialog and returns null.
	 */
	private String onBackendResponse(String response, String purchaseToken) {
		if (_isDebugging) {
			Log.d("cocos-iab", "[onBackendResponse] " + response);
		}

		String result = null;

		try {
			JSONObject params = new JSONObject(response);

			boolean consume = params.optBoolean("consume");
			if (consume) {
				consumePurchase(purchaseToken);
			}

			int status = params.optInt("status");
			if (status == 200) {
				result = params.optString("entity");

			} else {
				showErrorDialog("Error (" + status + ")", params.optString("message"));
			}
			
		} catch (Exception e) {
			if (_isDebugging) {
				e.printStackTrace();
			}
			showErrorDialog("処理を完了できません", "通信が安定している環境または時間をおいて再度実行してください。");
		}

		return result;
	}

	private String buildRequirePostParam(AmbIABPurchase purchasing) {
		// Both values are URL-encoded as UTF-8; on failure "" is returned, and sendToInAppUrl then
		// sends only the stored parameters.
		String result = "";

		try {
			String encPurchase = URLEncoder.encode(purchasing.originalJson, "UTF-8");
			String encSignature = URLEncoder.encode(purchasing.signature, "UTF-8");

			result = "purchase=" + encPurchase + "&signature=" + encSignature;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Static and holding the engine explicitly, so it can set the engine's flow fields and call
	 * its private helpers from both the background and the main thread.
	 */
	private static class CreateDevPayloadAsyncTask extends AsyncTask<String, Void, String> {

		private final AmbPurchasingEngineImpl _engine;

		CreateDevPayloadAsyncTask(AmbPurchasingEngineImpl $engine) {
			this._engine = $engine;
		}

		@Override
		protected String doInBackground(String... params) {
			// A null return, when the product's details can't be fetched, skips the payload
			// request; onPostExecute then ends in its catch branch with an error dialog.
			_engine._purchasingSkuDetail = _engine.getSkuDetail("inapp", params[0]);
			if (_engine._purchasingSkuDetail == null) {
				return null;
			}

			return _engine.getAppServerRequest().sendToPayloadUrl(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (_engine._isDebugging) {
				Log.d("cocos-iab", "[onCreateDevPayloadResult] " + result);
			}

			String devPayload;

			// The payload reply must carry status 200 and a non-empty payload; any other reply, or
			// none, shows a dialog and leaves the purchase screen unopened.
			try {
				JSONObject jo = new JSONObject(result);

				int status = jo.optInt("status");

				if (status == 200) {
					devPayload = jo.optString("payload");

				} else {
					_engine.showErrorDialog("Error (" + status + ")",
							jo.optString("message"));
					return;
				}

			} catch (JSONException | NullPointerException e) {
				if (_engine._isDebugging) {
					e.printStackTrace();
				}

				_engine.showErrorDialog("Error", e.getMessage());
				return;
			}

			if (TextUtils.isEmpty(devPayload)) {
				_engine.showErrorDialog("Error", "Empty DeveloperPayload.");
				return;
			}

			// Uses _purchasingProductId, which launchPurchaseFlow set to the same id that was
			// passed to execute.
			final Bundle buyIntentBundle = _engine.getBuyIntent(
					_engine._purchasingProductId, "inapp", devPayload);

			if (buyIntentBundle != null) {
				final int response = _engine.getResponseCodeFromBundle(buyIntentBundle);

				// OK opens the purchase screen with REQUEST_CODE so its result returns in
				// onActivityResult; ALREADY_OWNED completes the owned copy instead; any other code
				// is shown in a dialog.
				switch (response) {
				case BILLING_RESPONSE_RESULT_OK:
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

					try {
						_engine._activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
								REQUEST_CODE, new Intent(), 0, 0, 0);
						
					} catch (IntentSender.SendIntentException e) {
						if (_engine._isDebugging) {
							e.printStackTrace();
						}
						_engine.showErrorDialog("Error", e.getMessage());
					}
					break;

				case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
					_engine.launchOwnedItemConsumeFlow(_engine._purchasingProductId);
					break;

				default:
					_engine.showErrorDialog("Error (" + response + ")", "getResponseCodeFromBundle");
					break;
				}

			} else {
				_engine.showErrorDialog("Error", "getBuyIntent");
			}
		}
	}
}
