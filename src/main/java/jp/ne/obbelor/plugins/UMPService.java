/*
 * Wraps Google's User Messaging Platform consent SDK for the Cocos2d-x activity around a single
 * ConsentInformation obtained from the given context. requestConsentInfoUpdate first refreshes
 * consent status, then loads and shows the consent form only if the SDK says it is required. Each
 * callback path ends in exactly one call to the listener's OnError or OnComplete. canRequestAd and
 * isPrivacyOptionRequired read the status left by the last update or reset. showPrivacyOptionForm
 * shows its form on the UI thread and only logs failures.
 */
package jp.ne.obbelor.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class UMPService {
	private final ConsentInformation _consentInformation;
	private final Context _context;

	public UMPService(Context context) {
		_consentInformation = UserMessagingPlatform.getConsentInformation(context);
		_context = context;
	}

	/**
	 * The debug settings are always attached: an input of 1 maps to EEA, while 2 or any unlisted
	 * value disables the debug geography.
	 */
	public void requestConsentInfoUpdate(int testDeviceGeography, final RequestConsentListener listener) {
		// The activity is captured once, so the update and the form callback both use the same
		// one.
		final Activity activity = Cocos2dxHelper.getActivity();
		ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings.Builder(_context);
		debugSettingsBuilder.setDebugGeography(intToDebugGeography(testDeviceGeography));
		ConsentRequestParameters.Builder consentRequestBuilder = new ConsentRequestParameters.Builder();
		consentRequestBuilder.setConsentDebugSettings(debugSettingsBuilder.build());
		ConsentRequestParameters requestParams = consentRequestBuilder.build();

		_consentInformation.requestConsentInfoUpdate(activity, requestParams,
				() -> {
					Log.d("UMPService", "requestConsentInfoUpdate: Success");
					// This runs only after the update succeeds. If no form is needed, the callback
					// still fires with a null error, which leads to OnComplete.
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
							(FormError formError) -> {
								if (formError != null) {
									Log.d("UMPService",
											"requestConsentInfoUpdate: loadAndShowConsentFormIfRequired Failed code:"
													+ formError.getErrorCode() + " message -> "
													+ formError.getMessage());
									// Returning here stops OnComplete from also being called after
									// an error.
									listener.OnError(formError);
									return;
								}

								listener.OnComplete();
							});
				},
				(FormError formError) -> {
					Log.d("UMPService", "requestConsentInfoUpdate: Failed code -> " + formError.getErrorCode()
							+ " message -> " + formError.getMessage());
					listener.OnError(formError);
				});
	}

	public boolean canRequestAd() {
		// The result depends on the consent status from the last update or reset.
		return _consentInformation.canRequestAds();
	}

	public void showPrivacyOptionForm() {
		// The form is posted to the UI thread. Errors are only logged, and the caller gets no
		// notification.
		Cocos2dxHelper.getActivity().runOnUiThread(
				() -> UserMessagingPlatform.showPrivacyOptionsForm(Cocos2dxHelper.getActivity(),
						(FormError formError) -> {
							if (formError != null) {
								Log.d("UMPService", "showPrivacyOptionForm: Failed code -> " + formError.getErrorCode()
										+ " message -> " + formError.getMessage());
							}
						}));
	}

	public boolean isPrivacyOptionRequired() {
		// Only REQUIRED returns true; any other status returns false.
		return _consentInformation.getPrivacyOptionsRequirementStatus()
				== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	public void resetConsent() {
		// Clears the stored consent, so canRequestAd and isPrivacyOptionRequired need a new
		// requestConsentInfoUpdate before they mean anything again.
		_consentInformation.reset();
	}

	// Values 1, 3 and 4 pass through as debug geographies; anything else disables the debug geography
	private int intToDebugGeography(int geography) {
		int result;
		switch (geography) {
		case 1:
			result = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
			break;

		case 3:
			result = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE;
			break;

		case 4:
			result = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER;
			break;

		default:
			result = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
			break;
		}

		return result;
	}

	/**
	 * The callback target for requestConsentInfoUpdate. OnError receives the FormError from
	 * whichever step failed, either the update or the form.
	 */
	public static interface RequestConsentListener {
		public void OnError(final FormError error);

		public void OnComplete();
	}
}
