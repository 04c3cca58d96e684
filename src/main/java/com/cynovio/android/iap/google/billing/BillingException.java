package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Thrown by the blocking operations when the billing result they waited for is a failure.
 */
class BillingException extends Exception {
    private final BillingResult result;

    BillingException(final BillingResult result) {
        super("Billing failed. Response code: " + result.getResponseCode() + ", " + result.getDebugMessage());
        this.result = result;
    }

    BillingResult getResult() {
        return result;
    }
}
