/*
 * Exposes Google Mobile Ads rewarded ads to native C++ code through a lazily created singleton.
 * setup must run before init, because it stores the Context and creates the UMP consent helper
 * that init and the privacy methods use. init stores the rewarded ad unit id and starts SDK
 * initialization either directly or after a consent info update. Initialization runs at most once
 * on a background thread, and its completion loads the first rewarded ad. The loaded ad reports
 * full-screen events back to this object, which clears the ad on dismiss or show failure and loads
 * the next one.
 */
package jp.ne.obbelor.plugins;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.FormError;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service extends FullScreenContentCallback so that it receives show, dismiss and click events
 * for each loaded rewarded ad.
 */
public final class AdMobService extends FullScreenContentCallback
{
	private static AdMobService _instance = null;
	private Context _context;
	/**
	 * Null until a load succeeds, and null again after a load failure or after the ad is dismissed
	 * or fails to show; isAdLoaded reports this.
	 */
	private RewardedAd _rewardedAd = null;
	private String _rewardedAdUnitId = "";
	/**
	 * Guards initImpl so the SDK is initialized at most once, even though init can reach initImpl
	 * both directly and from the consent callback.
	 */
	private AtomicBoolean _isInitialized = new AtomicBoolean(false);

	private UMPService _umpService;

	private AdMobService()
	{}

	public static AdMobService getInstance()
	{
		if (_instance == null)
		{
			_instance = new AdMobService();
		}

		return _instance;
	}

	private void callbackToApp(Runnable runnable)
	{
		Cocos2dxHelper.runOnGLThread(runnable);
	}

	public void setup(Context context)
	{
		// Writes through _instance, so getInstance must already have created it.
		_instance._context = context;
		_instance._umpService = new UMPService(context);
	}

	public static void init(String rewardedAdUnitId, boolean isDebug, int consentDebugGeography)
	{
		getInstance()._rewardedAdUnitId = rewardedAdUnitId;

		//UMPSDKを利用しない場合
		if(!isDebug)
		{
			// Without UMP, the SDK is initialized at once and native code is told that the consent
			// step is done.
			_instance.initImpl();
			_instance.admobServiceRequestedConsent();
			return;
		}

		// The consent update reports back asynchronously, and native code hears
		// admobServiceRequestedConsent from both OnComplete and OnError.
		_instance._umpService.requestConsentInfoUpdate(consentDebugGeography, new UMPService.RequestConsentListener() {
			@Override
			public void OnComplete() {
				// Initialization happens only when the consent helper reports that ads can be
				// requested, but native code is notified either way.
				if (_instance._umpService.canRequestAd()) {
					_instance.initImpl();
				}
				_instance.admobServiceRequestedConsent();
			}

			@Override
			public void OnError(FormError formError) {
				// Consent gathering failed.
				Log.d("AdMobService", String.format("requestConsentInfoUpdate OnError: code -> %s message -> %s", formError.getErrorCode(), formError.getMessage()));
				_instance.admobServiceRequestedConsent();
			}
		});

		// This also checks right away, so initialization can start before the update callback
		// arrives; the atomic flag turns the later call into a no-op.
		if (_instance._umpService.canRequestAd()) {
			_instance.initImpl();
		}
	}

	private void initImpl() {
		// getAndSet returns the old value: the first call sees false and proceeds, and every later
		// call sees true and returns.
		if (_isInitialized.getAndSet(true)) { return; }
		// MobileAds.initialize runs on a new thread, and its completion listener logs each
		// adapter's status.
		new Thread(
				() -> MobileAds.initialize(getInstance()._context, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
						Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
						for (String adapterClass : statusMap.keySet()) {
							AdapterStatus status = statusMap.get(adapterClass);
							if (status != null) {
								Log.d("AdMobService", String.format(
										"Adapter name: %s, Description: %s, Latency: %d",
										adapterClass, status.getDescription(), status.getLatency())
								);
							}
						}
						// The first load passes false, so native code gets no load callback for
						// it.
						loadAd(_instance._rewardedAdUnitId, false);
					}
				}))
		.start();
	}

	/**
	 * isCallback decides whether load success or failure is reported to native code; the internal
	 * reloads in this class pass false.
	 */
	public static void loadAd(String adUnitId, boolean isCallback)
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		Context context = getInstance()._context;
		Log.d("AdMobService", "loadAd isTestDevice: " + adRequest.isTestDevice(context));

		// The context and request are captured before the load is posted to the UI thread.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						Log.d("AdMobService", "onAdFailedToLoad: " + adError.toString());

						super.onAdFailedToLoad(adError);

						// Clearing the ad makes isAdLoaded return false after a failed load.
						getInstance()._rewardedAd = null;

						if(isCallback) {
							getInstance().callbackToApp(() -> getInstance().admobServiceLoadError(adError.getCode(), adError.getMessage()));
						}
					}

					@Override
					public void onAdLoaded(RewardedAd ad) {
						getInstance()._rewardedAd = ad;

						final ResponseInfo info = ad.getResponseInfo();
						Log.d("AdMobService", "onAdLoaded: " + info.getResponseId() + " : " + info.getMediationAdapterClassName());

						for( AdapterResponseInfo i : info.getAdapterResponses() )
						{
							Log.d("AdMobService", "adapterResponse name:" + i.getAdapterClassName());
							if (i.getAdError() != null ) {
								AdError adError = i.getAdError();
								Log.d("AdMobService", "adapterResponse error: " + adError.getCode() + ", " + adError.getMessage() );
							}
						}

						super.onAdLoaded(ad);

						// Registers this service for the new ad's full-screen events, which drive
						// the reload cycle.
						getInstance()._rewardedAd.setFullScreenContentCallback(_instance);

						if(isCallback) {
							getInstance().callbackToApp(() -> getInstance().admobServiceLoadComplete());
						}
					}
				});
			}
		});
	}

	public static void showAd()
	{
		Log.d("AdMobService", "showAd");
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				getInstance()._rewardedAd.show(Cocos2dxHelper.getActivity(), new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem rewardItem) {
						Log.d("AdMobService", "onUserEarnedReward: " + rewardItem.getType() + " : " + rewardItem.getAmount());

						JSONObject jsonObject = new JSONObject();
						try {
						  	jsonObject.put("type", rewardItem.getType());
						  	jsonObject.put("amount", rewardItem.getAmount());

							Log.d("AdMobService", "onUserEarnedReward: json -> " + jsonObject.toString());

							// The reward reaches native code as JSON such as
							// {"type":"coins","amount":10}.
							_instance.callbackToApp(() -> _instance.admobServiceEarnedReward(jsonObject.toString()));
						} catch (JSONException e) {
				        	// The checked JSONException is rethrown unchecked.
				        	throw new RuntimeException(e);
				        }
					}
				});
			}
		});
	}

	public static boolean isAdLoaded()
	{
		return getInstance()._rewardedAd != null;
	}

	public static void openInspector()
	{
		MobileAds.openAdInspector(getInstance()._context, new OnAdInspectorClosedListener() {
			@Override
			public void onAdInspectorClosed(AdInspectorError error) {
				Log.d("AdMobService", "onAdInspectorClosed: " + ((error != null) ? error.getCode() + " " + error.getMessage() : "no error"));
			}
		});
	}

	public static void showPrivacyOptionForm()
	{
		// This and the next two privacy methods delegate to the UMP helper created in setup.
		_instance._umpService.showPrivacyOptionForm();
	}

	public static boolean isPrivacyOptionRequired()
	{
		return _instance._umpService.isPrivacyOptionRequired();
	}

	public static void resetConsent()
	{
		_instance._umpService.resetConsent();
	}

	@Override
	public void onAdClicked() {
		// 広告がクリックされた
		Log.d("AdMobService", "onAdClicked: ");
		super.onAdClicked();
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		// 広告が閉じられた
		Log.d("AdMobService", "onAdDismissedFullScreenContent: ");

		super.onAdDismissedFullScreenContent();

		// Clearing the ad before the reload keeps isAdLoaded false until the replacement has
		// loaded.
		_rewardedAd = null;

		callbackToApp(() -> _instance.admobServiceDismissedFullScreenContent());

		// 新規にロード
		loadAd(_instance._rewardedAdUnitId, false);
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		// 広告の表示に失敗した
		Log.d("AdMobService", "onAdFailedToShowFullScreenContent: " + adError.toString());

		super.onAdFailedToShowFullScreenContent(adError);

		// As on dismiss, the ad is dropped and a silent reload follows the native notification.
		_rewardedAd = null;

		callbackToApp(() -> _instance.admobServiceFailedToShowFullScreenContent(adError.getCode(), adError.getMessage()));

		// 新規にロード
		loadAd(_instance._rewardedAdUnitId, false);
	}

	@Override
	public void onAdImpression() {
		// 広告のインプレッションが記録された
		Log.d("AdMobService", "onAdImpression: ");
		super.onAdImpression();
	}

	@Override
	public void onAdShowedFullScreenContent() {
		// Called when ad is shown.
		Log.d("AdMobService", "onAdShowedFullScreenContent: ");
		// Native code is notified before the superclass handler runs.
		callbackToApp(() -> _instance.admobServiceShowedFullScreenContent());
		super.onAdShowedFullScreenContent();
	}

	private native void admobServiceRequestedConsent();
	private native void admobServiceLoadComplete();
	private native void admobServiceLoadError(int code, String errorMessage);
	private native void admobServiceShowedFullScreenContent();
	private native void admobServiceFailedToShowFullScreenContent(int code, String errorMessage);
	private native void admobServiceDismissedFullScreenContent();
	private native void admobServiceEarnedReward(String reward);
}
