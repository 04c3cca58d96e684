/*
 * Declares the Play Store billing operations. Querying SKU details, querying purchases, consuming
 * and acknowledging each come in two forms. The async form answers through a Play Billing
 * listener. The blocking form returns the value directly, throws BillingException when the awaited
 * result is a failure, and throws InterruptedException when the waiting thread is interrupted.
 * Setup answers through BillingSetupListener, and launchBillingFlow returns nothing, leaving its
 * outcome to the listener given to setPurchasesListener.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Billing operations of the Play Store. The blocking variants must not run on the UI thread.
 */
interface BillingService {
    String getVersion();

    void dispose();

    void startSetup(BillingSetupListener listener);

    void setPurchasesListener(PurchasesUpdatedListener purchasesListener);

    void launchBillingFlow(Activity activity, BillingFlowParams params);

    List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException;

    void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    List<Purchase> queryPurchases(String productType) throws BillingException, InterruptedException;

    void queryPurchasesAsync(String productType, PurchasesResponseListener listener);

    void consumePurchase(ConsumeParams params) throws BillingException, InterruptedException;

    void consumePurchaseAsync(ConsumeParams params, ConsumeResponseListener listener);

    void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    void acknowledgePurchaseAsync(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
}
