/*
 * Acts as a result callback for GoogleBillingClientImpl. On a good result it launches the purchase
 * flow on the main thread through the client's current BillingClient. Each failure is handed to
 * the client's onPurchasesUpdated with no purchases, so it takes the same path as purchase
 * results. The failures are a failed setup, a client that has gone, and a failed launch.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.cynovio.android.util.UiThreadHelper;

/**
 * Launches the purchase flow once the service is connected. Failures, and the purchases made in
 * the flow, reach the purchases listener through the client's onPurchasesUpdated.
 */
class BillingFlowLauncher implements GoogleBillingClientImpl.ResultCallback {
    private final GoogleBillingClientImpl client;
    private final Activity activity;
    private final BillingFlowParams params;

    BillingFlowLauncher(final GoogleBillingClientImpl client, final Activity activity, final BillingFlowParams params) {
        this.client = client;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResult(final BillingResult result) {
        // Startup failed.
        if (BillingResultUtils.isFailure(result)) {
            client.onPurchasesUpdated(result, null);
            return;
        }

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read once, on the main thread, so the null check and the launch use
                // the same client even if the field is cleared in between.
                final BillingClient billingClient = client.billingClient;
                // Billing client has disconnected.
                if (billingClient == null) {
                    client.onPurchasesUpdated(BillingResponses.SERVICE_DISCONNECTED, null);
                    return;
                }

                final BillingResult launchResult = billingClient.launchBillingFlow(activity, params);
                // Only a failed launch is reported here. A successful launch leaves the outcome to
                // arrive later through onPurchasesUpdated.
                if (BillingResultUtils.isFailure(launchResult)) {
                    client.onPurchasesUpdated(launchResult, null);
                }
            }
        });
    }
}
