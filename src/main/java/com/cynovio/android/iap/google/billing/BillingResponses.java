/*
 * Keeps prebuilt BillingResult values for OK, ERROR and SERVICE_DISCONNECTED, each carrying only
 * its response code and no debug message. They let code report a result when none comes from the
 * Play Billing client.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

final class BillingResponses {
    static final BillingResult OK = newResult(BillingClient.BillingResponseCode.OK);
    static final BillingResult ERROR = newResult(BillingClient.BillingResponseCode.ERROR);
    static final BillingResult SERVICE_DISCONNECTED = newResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);

    private BillingResponses() {
    }

    private static BillingResult newResult(final int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
