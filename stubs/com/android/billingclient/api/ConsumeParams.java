/* Stand-in for the Play Billing Library's ConsumeParams (see BillingClient). */
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String token) { purchaseToken = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String token;

        public Builder setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * A null token builds here; the library's build() throws.
         */
        public ConsumeParams build() { return new ConsumeParams(token); }
    }
}
