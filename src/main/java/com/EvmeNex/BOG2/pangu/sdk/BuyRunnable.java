package com.EvmeNex.BOG2.pangu.sdk;

import com.EvmeNex.BOG2.pangu.util.LogUtil;

/**
 * Calls MainSdk.buy with the pre-order held by its BuyOrderRunnable and its own signature string
 * as the sign argument.
 */
class BuyRunnable implements Runnable {
    final BuyOrderRunnable orderRunnable;
    final String signature;

    public BuyRunnable(BuyOrderRunnable orderRunnable, String signature) {
        this.orderRunnable = orderRunnable;
        this.signature = signature;
    }

    @Override
    public void run() {
        LogUtil.e("generateOrder, buy");
        this.orderRunnable.sdk.buy(this.orderRunnable.preOrderInfo, this.signature);
    }
}
