/*
 * Stand-in for the User Messaging Platform's ConsentInformation (the consent service can't be had
 * here). Consent is kept in the app's preferences until reset. An update needs a network and
 * answers on the main thread: an EEA debug geography makes consent and the privacy options form
 * required, any other geography neither.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    static final int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean eea = params.consentDebugSettings != null && params.consentDebugSettings.debugGeography
                == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (network == null || !network.isConnected()) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No internet connection"));
                return;
            }
            prefs.edit().putInt("status", !eea ? NOT_REQUIRED : consentStatus() == OBTAINED ? OBTAINED : REQUIRED)
                    .putString("privacy", (eea ? PrivacyOptionsRequirementStatus.REQUIRED
                            : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    /**
     * Unlike the real ConsentInformation, which exposes this publicly as getConsentStatus(), the
     * stub reads the status through a package-private method.
     */
    int consentStatus() { return prefs.getInt("status", UNKNOWN); }

    /**
     * The real class has no such method; here it lets the stub consent form record consent.
     */
    void giveConsent() { prefs.edit().putInt("status", OBTAINED).apply(); }

    public boolean canRequestAds() { return consentStatus() == NOT_REQUIRED || consentStatus() == OBTAINED; }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(prefs.getString("privacy", "UNKNOWN"));
    }

    public void reset() { prefs.edit().clear().apply(); }
}
