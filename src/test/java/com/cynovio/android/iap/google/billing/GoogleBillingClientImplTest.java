/*
 * Tests GoogleBillingClientImpl, which offers blocking and callback forms of Play Billing calls,
 * by overriding its createBillingClient() hook so it returns FakeClient. The main looper is paused
 * under Robolectric, so each test runs it by hand: idle() delivers queued callbacks, and
 * onWorker() runs a blocking call on another thread while the main thread keeps the looper going.
 * record() turns each result into a string in seen, and tests compare that list in order; no entry
 * is expected to carry the " off main" suffix.
 */
package com.cynovio.android.iap.google.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.android.billingclient.api.BillingClient.ConnectionState.*;
import static com.android.billingclient.api.BillingClient.ProductType.INAPP;
import static com.android.billingclient.api.BillingClient.ProductType.SUBS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;

/** A fake BillingClient answers through the main looper, as the real one does; the setup test uses the real one. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingClientImplTest {
    /**
     * Fixed purchase token "tok" shared by consume and acknowledge; FakeClient echoes the consume
     * token back, so a success is recorded as "consume 0 tok".
     */
    private static final ConsumeParams CONSUME = ConsumeParams.newBuilder().setPurchaseToken("tok").build();
    private static final AcknowledgePurchaseParams ACK =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken("tok").build();

    /**
     * JUnit builds a new test instance for each test, so the fake and seen start fresh every time.
     */
    private final FakeClient fake = new FakeClient();
    private final List<String> seen = new ArrayList<>();
    private GoogleBillingClientImpl client;
    private Activity activity;
    private SkuDetails sku;
    private Purchase purchase;
    private BillingFlowParams flow;

    @Before
    public void setUp() throws Exception {
        sku = new SkuDetails("{\"productId\":\"gem\",\"type\":\"inapp\"}");
        purchase = new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"tok\"}", "sig");
        flow = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The override hands the wrapper FakeClient and stores the wrapper itself as fake.updates,
        // because the wrapper is the PurchasesUpdatedListener of the client it creates. Purchase
        // updates then reach the constructor's listener and are recorded as "purchases".
        client = new GoogleBillingClientImpl(activity, (r, list) -> record("purchases", r, list)) {
            @Override
            BillingClient createBillingClient() {
                fake.updates = this;
                return fake;
            }
        };
        // Connects once before every test: fake.connects becomes 1 and the state CONNECTED, and
        // idle() delivers the setup answer to the empty listener.
        client.startSetup(r -> { });
        idle();
    }

    @Test
    public void realClientSetupAnswersUnavailableAndDisposeDisconnects() {
        // Without the override, setup is expected to answer BILLING_UNAVAILABLE under Robolectric.
        // After dispose(), an acknowledge must answer SERVICE_DISCONNECTED before any idle() runs,
        // that is, synchronously.
        final GoogleBillingClientImpl real = new GoogleBillingClientImpl(activity);
        real.startSetup(r -> record("setup", r, null));
        idle();
        real.dispose();
        real.acknowledgePurchaseAsync(ACK, r -> record("ack", r, null));
        assertEquals(List.of("setup " + BILLING_UNAVAILABLE, "ack " + SERVICE_DISCONNECTED), seen);
    }

    @Test
    public void querySkuDetails() throws Exception {
        final SkuDetailsParams params =
                SkuDetailsParams.newBuilder().setSkusList(List.of("gem")).setType(INAPP).build();
        // The blocking form returns the list directly; the callback form reports code 0 (OK) and
        // the same list, but only after idle().
        assertEquals(List.of(sku), onWorker(() -> client.querySkuDetails(params)));
        client.querySkuDetailsAsync(params, (r, list) -> record("sku", r, list));
        idle();
        assertEquals(List.of("sku 0 " + List.of(sku)), seen);
    }

    @Test
    public void queryPurchases() throws Exception {
        assertEquals(List.of(purchase), onWorker(() -> client.queryPurchases(INAPP)));
        client.queryPurchasesAsync(SUBS, (r, list) -> record("query", r, list));
        idle();
        assertEquals(List.of("query 0 " + List.of(purchase)), seen);
        // The product type of each query reaches the fake unchanged and in call order.
        assertEquals(List.of(INAPP, SUBS), fake.calls);
    }

    @Test
    public void launchBillingFlowReportsToPurchasesListener() {
        // An OK launch is answered by FakeClient's purchase update, which reaches the
        // constructor's listener.
        client.launchBillingFlow(activity, flow);
        idle();
        client.setPurchasesListener((r, list) -> record("new listener", r, list));
        fake.answer = result(USER_CANCELED);
        // A non-OK result such as USER_CANCELED comes back only as launchBillingFlow's return
        // value, yet the listener that replaced the first one is expected to receive it, with no
        // purchase list.
        client.launchBillingFlow(activity, flow);
        idle();
        assertEquals(List.of("purchases 0 " + List.of(purchase), "new listener " + USER_CANCELED), seen);
        assertEquals(List.of(activity, activity), fake.calls);
    }

    @Test
    public void consumeAndAcknowledgeAndTheirFailuresThrow() throws Exception {
        onWorker(() -> {
            client.consumePurchase(CONSUME);
            client.acknowledgePurchase(ACK);
            return null;
        });
        client.consumePurchaseAsync(CONSUME, (r, token) -> record("consume", r, token));
        client.acknowledgePurchaseAsync(ACK, r -> record("ack", r, null));
        idle();
        assertEquals(List.of("consume 0 tok", "ack 0"), seen);
        // From here on every fake answer is ITEM_NOT_OWNED, and each blocking call must throw
        // BillingException carrying that result.
        fake.answer = result(ITEM_NOT_OWNED);
        assertThrows(BillingException.class, () -> onWorker(() -> {
            client.consumePurchase(CONSUME);
            return 0;
        }));
        final BillingException e = assertThrows(BillingException.class, () -> onWorker(() -> {
            client.acknowledgePurchase(ACK);
            return 0;
        }));
        assertEquals(ITEM_NOT_OWNED, e.getResult().getResponseCode());
    }

    /**
     * Checks the state the wrapper sees before a call: CONNECTED sends at once, CONNECTING waits
     * without connecting and checks again later on the main looper, DISCONNECTED connects first,
     * and CLOSED throws.
     */
    @Test
    public void connectsOnlyWhenDisconnectedRechecksWhileConnectingThrowsWhenClosed() {
        final AcknowledgePurchaseResponseListener listener = r -> record("ack", r, null);
        client.acknowledgePurchaseAsync(ACK, listener);
        fake.state = CONNECTING;
        client.acknowledgePurchaseAsync(ACK, listener);
        // idleFor moves the looper clock ahead by 30 ms and runs whatever falls due; only the
        // first ack, sent while CONNECTED, completes, because the second is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(List.of("ack 0"), seen);
        fake.state = CONNECTED;
        // Once the state is CONNECTED, 10 more ms of looper time is enough for the held
        // acknowledge to be sent and answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(List.of("ack 0", "ack 0"), seen);
        fake.state = DISCONNECTED;
        client.acknowledgePurchaseAsync(ACK, listener);
        idle();
        assertEquals(List.of("ack 0", "ack 0", "ack 0"), seen);
        // One connect from setUp and one from the DISCONNECTED case; the CONNECTING case started
        // none.
        assertEquals(2, fake.connects);
        fake.state = CLOSED;
        // In CLOSED the wrapper refuses synchronously instead of reporting through the listener.
        assertThrows(IllegalStateException.class, () -> client.acknowledgePurchaseAsync(ACK, listener));
    }

    @Test
    public void successWithoutPurchasesIsNotReported() {
        // Feeds updates straight to the wrapper. An OK update with a null or empty list must be
        // dropped, while a failure is reported even without purchases.
        fake.updates.onPurchasesUpdated(result(OK), null);
        fake.updates.onPurchasesUpdated(result(OK), List.of());
        fake.updates.onPurchasesUpdated(result(USER_CANCELED), null);
        assertEquals(List.of("purchases " + USER_CANCELED), seen);
    }

    @Test
    public void resultsReachListenersOnUiThread() throws Exception {
        final List<Runnable> answers = new ArrayList<>();
        // Queues each answer instead of posting it, so the test decides which thread runs it.
        fake.deliver = answers::add;
        fake.state = DISCONNECTED;
        client.startSetup(r -> record("setup", r, null));
        client.launchBillingFlow(activity, flow);
        // Runs and removes the queued answers in order on a worker thread. Because the records
        // then carry no " off main" suffix, the wrapper must move both the setup callback and the
        // purchase callback onto the main thread.
        onWorker(() -> answers.removeIf(answer -> { answer.run(); return true; }));
        idle();
        assertEquals(List.of("setup 0", "purchases 0 " + List.of(purchase)), seen);
    }

    @Test
    public void disposedClientAnswersServiceDisconnected() throws Exception {
        // The launch is made from another thread and joined, so nothing has run on the main looper
        // before dispose().
        final Thread caller = new Thread(() -> client.launchBillingFlow(activity, flow));
        caller.start();
        caller.join();
        client.dispose();
        idle();
        // The only record is SERVICE_DISCONNECTED without purchases, so the pending launch is
        // answered as disconnected instead of with the fake's OK purchase update.
        assertEquals(List.of("purchases " + SERVICE_DISCONNECTED), seen);
        assertEquals(CLOSED, fake.state);
        final BillingException e =
                assertThrows(BillingException.class, () -> onWorker(() -> client.queryPurchases(INAPP)));
        assertEquals(SERVICE_DISCONNECTED, e.getResult().getResponseCode());
    }

    /**
     * Writes the name, the response code, an optional value and a thread marker; an OK acknowledge
     * on the main thread gives "ack 0".
     */
    private void record(final String name, final BillingResult r, final Object value) {
        final String thread = Looper.myLooper() == Looper.getMainLooper() ? "" : " off main";
        seen.add(name + " " + r.getResponseCode() + (value == null ? "" : " " + value) + thread);
    }

    private static BillingResult result(final int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Runs every message already due on the main looper without moving its clock ahead, so delayed
     * messages stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a blocking call on a worker while this (main) thread serves the main looper. */
    private static <T> T onWorker(final Callable<T> call) throws Exception {
        // Polls up to 5000 times, running the looper and then sleeping 1 ms each time, so a worker
        // waiting for a main-looper answer can receive it. A worker that is still blocked after
        // that fails the assertion instead of hanging the test.
        final FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (int i = 0; !task.isDone() && i < 5000; i++) {
            idle();
            Thread.sleep(1);
        }
        assertTrue("worker still blocked", task.isDone());
        try {
            return task.get();
        } catch (final ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Scriptable BillingClient. state feeds getConnectionState, answer is the result that every
     * callback and launch gets, deliver decides where callbacks run, and calls logs the product
     * types and activities passed in.
     */
    private final class FakeClient extends BillingClient {
        int state = DISCONNECTED;
        int connects;
        BillingResult answer = result(OK);
        /**
         * Posting to the main looper means no callback runs until the test idles it.
         */
        Executor deliver = new Handler(Looper.getMainLooper())::post;
        PurchasesUpdatedListener updates;
        final List<Object> calls = new ArrayList<>();

        @Override public int getConnectionState() { return state; }
        /**
         * Only marks the state CLOSED and fires no callback, so any SERVICE_DISCONNECTED report
         * comes from the wrapper itself.
         */
        @Override public void endConnection() { state = CLOSED; }
        @Override public void startConnection(final BillingClientStateListener l) {
            connects++;
            state = CONNECTED;
            deliver.execute(() -> l.onBillingSetupFinished(answer));
        }
        @Override public void querySkuDetailsAsync(final SkuDetailsParams p, final SkuDetailsResponseListener l) {
            deliver.execute(() -> l.onSkuDetailsResponse(answer, List.of(sku)));
        }
        @Override public void queryPurchasesAsync(final QueryPurchasesParams p, final PurchasesResponseListener l) {
            calls.add(p.zza()); // the product type: 7.1.1 has no other getter
            deliver.execute(() -> l.onQueryPurchasesResponse(answer, List.of(purchase)));
        }
        @Override public void consumeAsync(final ConsumeParams p, final ConsumeResponseListener l) {
            deliver.execute(() -> l.onConsumeResponse(answer, p.getPurchaseToken()));
        }
        @Override public void acknowledgePurchase(final AcknowledgePurchaseParams p,
                final AcknowledgePurchaseResponseListener l) {
            deliver.execute(() -> l.onAcknowledgePurchaseResponse(answer));
        }
        /**
         * Returns answer synchronously; only an OK launch also sends an update with one purchase
         * through deliver.
         */
        @Override public BillingResult launchBillingFlow(final Activity a, final BillingFlowParams p) {
            calls.add(a);
            if (answer.getResponseCode() == OK) {
                deliver.execute(() -> updates.onPurchasesUpdated(answer, List.of(purchase)));
            }
            return answer;
        }

        // Not used by the wrapper.
        public boolean isReady() { return false; }
        public BillingResult isFeatureSupported(String f) { return null; }
        public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a,
                AlternativeBillingOnlyInformationDialogListener l) { return null; }
        public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) {
            return null;
        }
        public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) {
            return null;
        }
        public void createAlternativeBillingOnlyReportingDetailsAsync(
                AlternativeBillingOnlyReportingDetailsListener l) { }
        public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
        public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
        public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
        public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
        public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { }
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
    }
}
