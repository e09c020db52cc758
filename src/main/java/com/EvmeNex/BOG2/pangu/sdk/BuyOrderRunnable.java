package com.EvmeNex.BOG2.pangu.sdk;

import com.EvmeNex.BOG2.pangu.bean.PreOrderInfo;

/**
 * Holds the MainSdk and pre-order that a BuyRunnable reads through these fields.
 */
class BuyOrderRunnable implements Runnable {
    final MainSdk sdk;
    final PreOrderInfo preOrderInfo;

    public BuyOrderRunnable(MainSdk sdk, PreOrderInfo preOrderInfo) {
        this.sdk = sdk;
        this.preOrderInfo = preOrderInfo;
    }

    @Override
    public native void run();
}
