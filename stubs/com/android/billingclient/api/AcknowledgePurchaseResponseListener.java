/* Stand-in for the Play Billing library (not served here): a store where nothing has been paid. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
