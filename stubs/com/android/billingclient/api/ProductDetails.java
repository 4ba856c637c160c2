/* Stand-in for the Play Billing library (not served here): a store where nothing has been paid. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    /**
     * Only id and type are held; the library's ProductDetails also gives name, title, description
     * and offer details.
     */
    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + "}";
    }
}
