/*
 * Wraps a Play Billing client so that each request first makes sure a service connection exists
 * and then runs on the connected client. Every async method hands a ResultCallback to
 * startServiceConnection, which calls connect. connect starts the connection, waits for one in
 * progress or reuses an open one, and reports a BillingResult; the callback then either reports a
 * failure to the caller's listener or forwards the request. The blocking variants call the async
 * ones, must run off the UI thread, and collect the answer through a ResultHolder. The shared
 * billingClient field is set by startSetup and cleared by dispose, and purchase updates are
 * re-posted to the UI thread for the listener given at construction or through
 * setPurchasesListener.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class GoogleBillingClientImpl implements BillingService, PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingClientImpl";

    // Internal logging is disabled in this build.
    private static void log(String log) {
    }

    private static final int UNKNOWN_RESPONSE_CODE = -1;

    /**
     * Application context rather than the one passed in, so the client built from it does not hold
     * on to an Activity.
     */
    private final Context appContext;
    private PurchasesUpdatedListener purchasesListener;

    /**
     * Null until startSetup and again after dispose; connect treats null as SERVICE_DISCONNECTED,
     * so requests made outside that window fail through their listeners instead of throwing.
     */
    BillingClient billingClient;

    GoogleBillingClientImpl(final Context context) {
        this(context, null);
    }

    GoogleBillingClientImpl(final Context context, final PurchasesUpdatedListener purchasesListener) {
        appContext = context.getApplicationContext();
        this.purchasesListener = purchasesListener;
    }

    /**
     * Must run on the UI thread; registers this object as the library's purchases listener, so
     * every purchase update goes through onPurchasesUpdated, and enables pending purchases for
     * one-time products.
     */
    BillingClient createBillingClient() {
        Validate.runningOnUiThread();
        final PendingPurchasesParams purchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        return BillingClient.newBuilder(appContext)
                .enablePendingPurchases(purchasesParams)
                .setListener(this)
                .build();
    }

    @Override
    public String getVersion() {
        return "7.1.1";
    }

    @Override
    public void dispose() {
        log("Disposing the billing client.");
        Validate.runningOnUiThread();
        if (billingClient != null) {
            // Disconnect active connection.
            billingClient.endConnection();
        }
        // After endConnection the library client reports CLOSED, which connect rejects with an
        // exception; clearing the field makes later requests report SERVICE_DISCONNECTED instead.
        billingClient = null;
    }

    @Override
    public void startSetup(final BillingSetupListener listener) {
        log("Starting setup.");
        Validate.runningOnUiThread();

        // Each call builds a fresh client and replaces the field; the setup result is then posted
        // to the UI thread before the listener sees it.
        billingClient = createBillingClient();

        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(final BillingResult result) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetupFinished(result);
                    }
                });
            }
        });
    }

    @Override
    public void setPurchasesListener(final PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    @Override
    public void launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        // BillingFlowLauncher is passed as the ResultCallback here, given this object, the
        // activity and the params.
        startServiceConnection(new BillingFlowLauncher(this, activity, params));
    }

    @Override
    public List<SkuDetails> querySkuDetails(final SkuDetailsParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final ResultHolder<List<SkuDetails>> holder = new ResultHolder<>();
        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult result, final List<SkuDetails> skuDetailsList) {
                holder.set(result, skuDetailsList);
            }
        });

        // A null list, which the failure branches of querySkuDetailsAsync pass, is turned into a
        // BillingException with ERROR.
        final List<SkuDetails> skuDetailsList = holder.get();
        if (skuDetailsList == null) {
            throw new BillingException(BillingResponses.ERROR);
        }

        return skuDetailsList;
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(final BillingResult result) {
                // Startup failed.
                if (BillingResultUtils.isFailure(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                // Billing client has disconnected.
                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingResponses.SERVICE_DISCONNECTED, null);
                    return;
                }

                // Request query SKU details.
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    @Override
    public List<Purchase> queryPurchases(final String productType) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        final ResultHolder<List<Purchase>> holder = new ResultHolder<>();
        queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> purchaseList) {
                holder.set(result, purchaseList);
            }
        });

        // Unlike the SKU path, the failure branches of queryPurchasesAsync hand over an empty
        // list, not null, so this null check does not turn them into a BillingException.
        final List<Purchase> purchases = holder.get();
        if (purchases == null) {
            throw new BillingException(BillingResponses.ERROR);
        }

        return purchases;
    }

    @Override
    public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(final BillingResult result) {
                // Startup failed.
                if (BillingResultUtils.isFailure(result)) {
                    listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
                    return;
                }

                // Billing client has disconnected.
                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingResponses.SERVICE_DISCONNECTED, new ArrayList<Purchase>());
                    return;
                }

                // Request query purchases.
                final QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();
                billingClient.queryPurchasesAsync(purchasesParams, listener);
            }
        });
    }

    @Override
    public void consumePurchase(final ConsumeParams params) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        // Void because only the BillingResult of the consume matters; the token from the callback
        // is dropped.
        final ResultHolder<Void> holder = new ResultHolder<>();
        consumePurchaseAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult result, final String purchaseToken) {
                holder.set(result, null);
            }
        });

        holder.get();
    }

    @Override
    public void consumePurchaseAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(final BillingResult result) {
                // Startup failed.
                if (BillingResultUtils.isFailure(result)) {
                    // Failure replies still carry the token from the params, so a caller running
                    // several consumes can tell which one failed.
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                    return;
                }

                // Billing client has disconnected.
                if (billingClient == null) {
                    listener.onConsumeResponse(BillingResponses.SERVICE_DISCONNECTED, params.getPurchaseToken());
                    return;
                }

                // Request consume.
                billingClient.consumeAsync(params, listener);
            }
        });
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        final ResultHolder<Void> holder = new ResultHolder<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult result) {
                holder.set(result, null);
            }
        });
        holder.get();
    }

    @Override
    public void acknowledgePurchaseAsync(final AcknowledgePurchaseParams params,
                                         final AcknowledgePurchaseResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            public void onResult(final BillingResult result) {
                // Startup failed.
                if (BillingResultUtils.isFailure(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                // Billing client has disconnected.
                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingResponses.SERVICE_DISCONNECTED);
                    return;
                }

                // Request acknowledge purchase.
                billingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    /**
     * The single entry point before every request: the result from connect goes straight to the
     * callback, and a later service disconnect is ignored here, so a dropped connection is only
     * noticed by the next connect call through the client's state.
     */
    private void startServiceConnection(final ResultCallback callback) {
        log("Start service connection.");
        connect(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                callback.onResult(result);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // do nothing.
            }
        });
    }

    /**
     * Reports its outcome only through the listener. For example, a CONNECTING client posts a
     * retry to the UI thread every 10 ms; if dispose runs in between, the next try sees a null
     * client and reports SERVICE_DISCONNECTED.
     */
    void connect(final BillingClientStateListener listener) {
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingResponses.SERVICE_DISCONNECTED);
            return;
        }

        final int state = billingClient.getConnectionState();

        log("Current connection state: " + connectionStateName(state));

        switch (state) {
            // A closed client cannot be reconnected, so this state means a request arrived after
            // endConnection while the field was still set.
            case BillingClient.ConnectionState.CLOSED:
                throw new IllegalStateException("Invalid connection state.");

            case BillingClient.ConnectionState.CONNECTING:
                log("Billing service is connecting.");
                // Try until connection is established.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect(listener);
                    }
                }, 10);
                break;

            case BillingClient.ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");
                // Only this branch opens a connection; both success and failure go to the
                // listener, so each caller decides what a failed setup means.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(final BillingResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());
                        if (BillingResultUtils.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }
                        // Forward the setup result, successful or not.
                        listener.onBillingSetupFinished(result);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");
                        listener.onBillingServiceDisconnected();
                    }
                });
                break;

            // Reports the shared OK result at once, without another call into the library.
            case BillingClient.ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                listener.onBillingSetupFinished(BillingResponses.OK);
                break;
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    void postDelayed(final Runnable runnable, final long delayMillis) {
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    /**
     * Used only for the log line in connect; an unknown state throws here, before connect's own
     * default case is reached.
     */
    private String connectionStateName(final int state) {
        switch (state) {
            case BillingClient.ConnectionState.CLOSED:
                return "CLOSED";

            case BillingClient.ConnectionState.CONNECTING:
                return "CONNECTING";

            case BillingClient.ConnectionState.DISCONNECTED:
                return "DISCONNECTED";

            case BillingClient.ConnectionState.CONNECTED:
                return "CONNECTED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        IapLog.i(TAG, "Purchase updated.");
        // 성공 응답이지만, 구매 내역이 없는 경우 보고하지 않는다.
        if (BillingResultUtils.isSuccess(result) && (purchases == null || purchases.isEmpty())) {
            return;
        }


        // Any result that is not a success still reaches the listener, even with a null list.
        notifyPurchasesUpdated(result, purchases);
    }

    /**
     * The listener field is read inside the posted runnable, so whichever listener is set when it
     * runs gets the update, and a null listener drops it.
     */
    private void notifyPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    /**
     * One-method callback that carries the connect outcome to each request; the async methods here
     * implement it inline, and BillingFlowLauncher is passed as one.
     */
    interface ResultCallback {
        void onResult(BillingResult result);
    }
}
