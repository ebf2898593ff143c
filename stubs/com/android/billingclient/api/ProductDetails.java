/* Stand-in for the Play Billing Library's ProductDetails of an in-app product (see BillingClient). */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String name;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String name, long priceMicros, String formattedPrice, String currencyCode) {
        this.productId = productId;
        this.name = name;
        this.offer = new OneTimePurchaseOfferDetails(priceMicros, formattedPrice, currencyCode);
    }

    public String getProductId() { return productId; }

    public String getName() { return name; }

    /**
     * Never null here, while the library gives null for subscription products; the library's
     * getTitle and getDescription have no counterpart here.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String formattedPrice, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public String getFormattedPrice() { return formattedPrice; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }
}
