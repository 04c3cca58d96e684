/*
 * A callback through which startSetup hands back its BillingResult.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

interface BillingSetupListener {
    void onSetupFinished(BillingResult result);
}
