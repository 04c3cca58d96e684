/*
 * Joins an async billing callback to a blocking caller. The callback calls set with the result and
 * its value, and get waits on a one-count latch, then either throws BillingException for a failed
 * result or returns the value. A get that comes after set returns at once.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

import java.util.concurrent.CountDownLatch;

/**
 * Hands one async result to a waiting worker thread.
 */
class ResultHolder<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile BillingResult result;
    private volatile T value;

    void set(final BillingResult result, final T value) {
        this.result = result;
        this.value = value;
        latch.countDown();
    }

    T get() throws BillingException, InterruptedException {
        latch.await();
        if (BillingResultUtils.isFailure(result)) {
            throw new BillingException(result);
        }
        return value;
    }
}
