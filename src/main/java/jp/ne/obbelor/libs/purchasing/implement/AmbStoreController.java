/*
 * Bridges Google Play Billing for one-time in-app products to native C++ code through a single
 * static instance. init builds the BillingClient from a comma-separated product id list and starts
 * connecting. A successful setup first reports every INAPP purchase Play already holds, then
 * queries details for the configured ids and reports them as a JSON array, or null on any failure.
 * Purchases started by initiatePurchase return through onPurchasesUpdated, and initiateConsume
 * consumes a token asynchronously. Every call into native code is posted to the GL thread.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements all four billing listener interfaces, so the one instance serves as the
 * listener for connection, purchase updates, product detail queries and consumes.
 */
public class AmbStoreController implements BillingClientStateListener, PurchasesUpdatedListener, ProductDetailsResponseListener, ConsumeResponseListener{
	/**
	 * Created by init and cleared by deinit; init, deinit, initiatePurchase and initiateConsume
	 * check it for null before doing anything.
	 */
	private static AmbStoreController _instance;
	private BillingClient _billingClient;
	/**
	 * Set only by a successful product details response; getProductDetails searches it and returns
	 * null while it is unset.
	 */
	private List<ProductDetails> _productDetailsList;
	/**
	 * Ids from init's argument, e.g. "gem_s,gem_l" becomes ["gem_s","gem_l"]; onPurchasesResponse
	 * turns them into the product details query.
	 */
	private List<String> _queryProductList;

	//javaからcppへのイベントはrunOnGLThreadでGLスレッド上から発行する
	private void eventInitializeFinished(final String productDetails)
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// productDetails is the JSON array built in onProductDetailsResponse, or null when
				// any step of initialization fails.
				googlePlayControllerInitializeFinished(productDetails);
			}
		});
	}
	/**
	 * A null originalJson and signature tell native code that the billing flow ended without a
	 * purchase.
	 */
	private void eventPurchaseFinished(final String originalJson, final String signature) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				googlePlayControllerPurchaseFinished(originalJson, signature);
			}
		});
	}
	/**
	 * Reports a purchase Play already held at connection time, with its first product id and the
	 * token that initiateConsume needs.
	 */
	private void eventPurchaseUpdate(final String productId,final String purchaseToken, final String originalJson, final String signature)
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				googlePlayControllerPurchaseUpdate(productId,purchaseToken,originalJson, signature);
			}
		});
	}
	public static void init(String productList) {
		// Later calls are ignored until deinit clears the instance, so the product list from the
		// first call stays in effect.
		if(_instance != null) return;
		_instance = new AmbStoreController();
		Log.d("AmbStoreController","init productList:"+productList);
		_instance._queryProductList = Arrays.asList(productList.split(","));
		// This instance is registered as the purchases listener, so results of launchBillingFlow
		// arrive in onPurchasesUpdated.
		_instance._billingClient = BillingClient.newBuilder(Cocos2dxHelper.getActivity())
				.setListener(_instance)
				//ペンディング状態の決済を有効にする
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();

		// The connection is asynchronous; onBillingSetupFinished receives the result and drives
		// the rest of initialization.
		_instance._billingClient.startConnection(_instance);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		Log.d("AmbStoreController","onBillingSetupFinished:"+billingResult.getDebugMessage());
		if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			//GooglePの決済ライブラリから未処理の状態で決済情報を取り出してきてイベントを発行する
			QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
			_instance._billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						onPurchasesResponse(list);
					}
					else
					{
						// Null skips purchase reporting but still runs the product details query,
						// so initialization can still finish.
						onPurchasesResponse(null);
					}
				}
			});
		}
		else{
			Log.d("AmbStoreController","onBillingSetupFinished failed");
			// Native code learns that setup failed from the null product details.
			eventInitializeFinished(null);
			//接続に失敗した場合はbillingClientのインスタンスを破棄する
			_instance._billingClient = null;
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		Log.d("AmbStoreController","onBillingServiceDisconnected");
		// The connection is not restarted here; native code gets the same null result as a failed
		// setup.
		eventInitializeFinished(null);
	}
	public static void deinit() {
		Log.d("AmbStoreController","deinit");
		if(_instance == null) return;
		//接続に失敗した場合はbillingClientが破棄済み
		if(_instance._billingClient != null) {
			// The Play connection is ended before the references are dropped, and a later init can
			// then build a fresh client.
			_instance._billingClient.endConnection();
		}
		_instance._billingClient = null;
		_instance._queryProductList = null;
		_instance = null;
	}
	public static boolean initiatePurchase(String productId)
	{
		Log.d("AmbStoreController","initiatePurchase"+productId);
		if(_instance == null) return false;
		// Uses the details cached by the last successful product details response for this id.
		BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(_instance.getProductDetails(productId)).build();
		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		productDetailsParamsList.add(productDetailsParams);
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

		BillingResult billingResult = _instance._billingClient.launchBillingFlow(Cocos2dxHelper.getActivity(), billingFlowParams);
		int responseCode = billingResult.getResponseCode();
		// OK means only that the flow was launched, and ITEM_ALREADY_OWNED also counts as success;
		// the purchase outcome arrives later in onPurchasesUpdated.
		return responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
	}
	public static void initiateConsume(String purchaseToken)
	{
		Log.d("AmbStoreController","initiateConsume:"+purchaseToken);
		if(_instance == null) return;
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
		// The result goes to onConsumeResponse, which only logs it.
		_instance._billingClient.consumeAsync(consumeParams, _instance);
	}
	public ProductDetails getProductDetails(String productId){
		Log.d("AmbStoreController","getProductDetails");
		// Linear search by product id; it returns null when details have not loaded or no id
		// matches.
		if(_instance._productDetailsList == null) return null;
		for(ProductDetails details : _productDetailsList){
			if(details.getProductId().equals(productId)) return details;
		}
		return null;
	}
	public static void trackPurchase(String productId){
		Log.d("AmbStoreController","trackPurchase:"+productId);
		ProductDetails productDetails = _instance.getProductDetails(productId);
		if(productDetails != null){
			// Micros convert to currency units by dividing by one million, e.g. 1990000 micros /
			// 1000000.0 = 1.99.
			double priceAmount = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getPriceAmountMicros()/1000000.0;
			Log.d("AmbStoreController","trackPurchase:"+productDetails.getName()+":"+priceAmount);
		}
	}
	public void onPurchasesResponse(List<Purchase> purchases)
	{
		if(purchases != null) {
			for (Purchase purchase : purchases) {
				Log.d("AmbStoreController","onPurchasesResponse purchase update:" + purchase.getOriginalJson());
				Log.d("AmbStoreController","onPurchasesResponse Products:" + purchase.getProducts().toString());
				// Only the first product id of each purchase is forwarded to native code.
				eventPurchaseUpdate(purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature());
			}
		}
		Log.d("AmbStoreController","AmbStoreController::onPurchasesResponse called eventPurchaseUpdate");
		ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		// One INAPP product entry is built per configured id, and the answer comes back in
		// onProductDetailsResponse.
		for (String id: _queryProductList) {
			productList.add(QueryProductDetailsParams.Product.newBuilder().setProductType(BillingClient.ProductType.INAPP).setProductId(id).build());
		}
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		_instance._billingClient.queryProductDetailsAsync(queryProductDetailsParams, _instance);
	}
	@Override
	public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
		Log.d("AmbStoreController","onProductDetailsResponse:"+billingResult.getDebugMessage());
		if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
		{
			// The cache is replaced before the JSON is built, so later purchases can find details
			// even if serialization throws.
			_instance._productDetailsList = list;
			try {
				JSONArray json = new JSONArray();
				for (ProductDetails details : list) {
					JSONObject ob = new JSONObject();
					ob.put("productId", details.getProductId());
					// Each array element holds productId, price_amount_micros, the formatted price
					// and price_currency_code, taken from the one-time offer.
					ob.put("price_amount_micros", Objects.requireNonNull(details.getOneTimePurchaseOfferDetails()).getPriceAmountMicros());
					ob.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
					ob.put("price_currency_code", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
					json.put(ob);
				}
				String returnStr = json.toString();
				Log.d("AmbStoreController","onProductDetailsResponse return json:"+returnStr);
				eventInitializeFinished(returnStr);
			} catch (JSONException e) {
				Log.e("AmbStoreController","onProductDetailsResponse:"+e.getMessage());
				eventInitializeFinished(null);
			}

		}
		else
		{
			Log.d("AmbStoreController","onProductDetailsResponse failed");
			eventInitializeFinished(null);
		}

	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		Log.d("AmbStoreController","onPurchasesUpdated:"+billingResult.getResponseCode());
		if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			// Each purchase in a successful update is forwarded with its original JSON and
			// signature.
			for(Purchase purchase : list) {

				Log.d("AmbStoreController","purchase:" + purchase.getOriginalJson());
				eventPurchaseFinished(purchase.getOriginalJson(), purchase.getSignature());
			}
		}
		//ユーザが購入をキャンセルした場合
		else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			eventPurchaseFinished(null, null);

		} else {
			eventPurchaseFinished(null, null);
		}
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String consumePurchaseToken) {
		// The consume result is only logged; native code is not notified.
		Log.d("AmbStoreController","onConsumeResponse:"+billingResult.getDebugMessage());
	}
	/**
	 * java->c++コールバック群
	 */
	private native void googlePlayControllerInitializeFinished(String productDetails);
	private native void googlePlayControllerPurchaseUpdate(String productId,String purchaseToken, String originalJson, String signature);
	private native void googlePlayControllerPurchaseFinished(String originalJson, String signature);
}
