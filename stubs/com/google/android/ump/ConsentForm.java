/* Stand-in for the User Messaging Platform's ConsentForm (the consent service can't be had here). */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
