/* Stand-in for the Play Billing Library's QueryProductDetailsParams (see BillingClient; in-app products only). */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> list) { productList = list; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<Product> list;

        public Builder setProductList(List<Product> list) {
            this.list = list;
            return this;
        }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(list); }
    }

    public static final class Product {
        final String productId;

        private Product(String id) { productId = id; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String id;

            /**
             * The type is dropped here; the library keeps it, and its build() throws if none is
             * set.
             */
            public Builder setProductType(String productType) { return this; }

            public Builder setProductId(String id) {
                this.id = id;
                return this;
            }

            public Product build() { return new Product(id); }
        }
    }
}
