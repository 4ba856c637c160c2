/* Stand-in for the Play Billing library (not served here): a store where nothing has been paid. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    /**
     * Only a code is kept; the library's BillingResult also carries a debug message.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
