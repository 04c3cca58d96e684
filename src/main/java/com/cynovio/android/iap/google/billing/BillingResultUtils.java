/*
 * Classifies a BillingResult by its response code. OK is success, and every other code, including
 * USER_CANCELED and ITEM_ALREADY_OWNED, counts as failure.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

final class BillingResultUtils {
    private BillingResultUtils() {
    }

    static boolean isSuccess(final BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    static boolean isFailure(final BillingResult result) {
        return !isSuccess(result);
    }
}
