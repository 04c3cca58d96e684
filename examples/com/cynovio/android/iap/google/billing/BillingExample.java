/*
 * Drives GoogleBillingClientImpl under Robolectric the way a game would and prints the answers it
 * gets, with each response code named. Setup and the async calls run on the main thread, and each
 * is followed by idle(), which runs the main looper's queued work so their listeners can fire. The
 * blocking calls run on a separate worker thread while the main thread keeps idling the looper
 * until that worker ends. The last query comes after dispose, to show what a disposed client
 * answers.
 */
package com.cynovio.android.iap.google.billing;

import static com.android.billingclient.api.BillingClient.ProductType.INAPP;
import static com.android.billingclient.api.BillingClient.ProductType.SUBS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** The game's part, with the real client: no Play Store runs here, so calls answer BILLING_UNAVAILABLE. */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    @Test
    public void playTheGame() throws Exception {
        // setup() moves the activity through create, start and resume, so it can stand in for the
        // game's foreground screen when the billing flow is launched.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GoogleBillingClientImpl billing = new GoogleBillingClientImpl(activity,
                (result, purchases) -> print("purchases listener", result));
        billing.startSetup(result -> print("startSetup", result));
        idle();

        // Blocking calls run on a worker thread while the main looper goes on.
        final Thread worker = new Thread(() -> {
            call("querySkuDetails", () -> billing.querySkuDetails(SkuDetailsParams.newBuilder()
                    .setSkusList(List.of("gem_100")).setType(INAPP).build()));
            call("queryPurchases(INAPP)", () -> billing.queryPurchases(INAPP));
            call("consumePurchase", () -> {
                billing.consumePurchase(ConsumeParams.newBuilder().setPurchaseToken("token").build());
                return "done";
            });
            call("acknowledgePurchase", () -> {
                billing.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("token").build());
                return "done";
            });
        });
        worker.start();
        while (worker.isAlive()) {
            idle();
            // join(5) waits at most 5 ms, so the looper is idled again about every 5 ms until the
            // worker has finished all four calls.
            worker.join(5);
        }

        billing.queryPurchasesAsync(SUBS, (result, purchases) -> print("queryPurchasesAsync(SUBS)", result));
        idle();
        // The SkuDetails is built straight from its JSON, with only a product id and the inapp
        // type, because no store query can supply one here.
        final SkuDetails gem = new SkuDetails("{\"productId\":\"gem_100\",\"type\":\"inapp\"}");
        billing.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(gem).build());
        idle();

        billing.dispose();
        billing.queryPurchasesAsync(INAPP, (result, purchases) -> print("queryPurchasesAsync after dispose", result));
        idle();
    }

    /**
     * Prints a blocking call's return value. A BillingException is shown by its result's named
     * code and any other exception by its toString. BillingException is caught first because it is
     * itself an Exception.
     */
    private static void call(final String name, final Callable<Object> call) {
        try {
            System.out.println(name + ": " + call.call());
        } catch (final BillingException e) {
            print(name + " threw BillingException", e.getResult());
        } catch (final Exception e) {
            System.out.println(name + " threw " + e);
        }
    }

    private static void print(final String name, final BillingResult result) {
        String code = String.valueOf(result.getResponseCode());
        // Scans the public int constants of BillingResponseCode for one equal to the result's
        // code. For example, a result with code OK, which is 0, prints as "OK (0)", and a code
        // that matches no field stays a bare number.
        for (final Field field : BillingClient.BillingResponseCode.class.getFields()) {
            try {
                if (field.getInt(null) == result.getResponseCode()) {
                    code = field.getName() + " (" + code + ")";
                }
            } catch (final IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        System.out.println(name + ": " + code);
    }

    /**
     * Robolectric's main looper holds posted work until it is idled, and this runs everything
     * queued so far, so callbacks posted to it reach their listeners before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
