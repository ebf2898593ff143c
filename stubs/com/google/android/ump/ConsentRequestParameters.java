/* Stand-in for the User Messaging Platform's ConsentRequestParameters (the consent service can't be had here). */
package com.google.android.ump;

public class ConsentRequestParameters {
    final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(ConsentDebugSettings consentDebugSettings) {
        this.consentDebugSettings = consentDebugSettings;
    }

    /**
     * Unlike the real builder, this one cannot set the under-age-of-consent tag.
     */
    public static class Builder {
        private ConsentDebugSettings consentDebugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            this.consentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(consentDebugSettings); }
    }
}
