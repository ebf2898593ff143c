/*
 * Stand-in for the User Messaging Platform's UserMessagingPlatform (the consent service can't be had
 * here). The consent form, when required, is shown and dismissed with consent given; the privacy
 * options form is shown and dismissed when required, and fails otherwise.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.consentStatus() == ConsentInformation.REQUIRED) {
            information.giveConsent();
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        listener.onConsentFormDismissed(required ? null : new FormError(3, "Privacy options form is not required"));
    }
}
