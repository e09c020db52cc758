/*
 * Tells Unity a purchase was cancelled, on the activity's UI thread.
 */
package com.EvmeNex.BOG2.pangu.sdk;

class PurchaseCancelRunnable implements Runnable {
    final MainSdk sdk;

    public PurchaseCancelRunnable(MainSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        this.sdk.notifyUnityPurchaseCancel();
    }
}
