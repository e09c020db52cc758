/*
 * Runs on the background thread that MainSdk.generateOrder starts. It asks the game's pay server
 * to create and sign an order for the pre-order, stores the returned order id on that pre-order,
 * and posts a BuyRunnable carrying the signature to the main thread, where MainSdk.buy opens pay.
 * A refusal, a network failure or a bad answer is reported to Unity through
 * notifyUnityPurchaseFail with a toast, and no buy follows.
 */
package com.EvmeNex.BOG2.pangu.sdk;

import android.os.Handler;
import android.os.Looper;

import com.EvmeNex.BOG2.pangu.bean.PreOrderInfo;
import com.EvmeNex.BOG2.pangu.config.PGErrorCode;
import com.EvmeNex.BOG2.pangu.config.URLProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class BuyOrderRunnable implements Runnable {
    final MainSdk sdk;
    final PreOrderInfo preOrderInfo;

    public BuyOrderRunnable(MainSdk sdk, PreOrderInfo preOrderInfo) {
        this.sdk = sdk;
        this.preOrderInfo = preOrderInfo;
    }

    /**
     * The pay server answers {"code":0,"orderId":...,"sign":...}; the buy then runs on the UI
     * thread.
     */
    @Override
    public void run() {
        try {
            JSONObject answer = MainSdk.postForm(URLProvider.getURL(URLProvider.URLCode.CREATE_ORDER_SIGN_v1),
                    "productId", preOrderInfo.getProductId(), "productName", preOrderInfo.getProductName(),
                    "price", preOrderInfo.getPrice(), "roleId", preOrderInfo.getRoleId(),
                    "serverId", preOrderInfo.getServerId(), "extra", preOrderInfo.getExtra());
            // A missing code reads as -1, so anything other than an explicit 0 is a refusal,
            // reported with the server's msg.
            if (answer.optInt("code", -1) != 0) {
                sdk.notifyUnityPurchaseFail(PGErrorCode.GenerateOrderError, answer.optString("msg"), true);
                return;
            }
            // The id is set before posting because buy reads it back from the same pre-order. A
            // missing orderId or sign throws JSONException here and is reported as a parse error.
            preOrderInfo.setOrderId(answer.getString("orderId"));
            new Handler(Looper.getMainLooper()).post(new BuyRunnable(this, answer.getString("sign")));
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // failing.
            sdk.notifyUnityPurchaseFail(PGErrorCode.GenerateOrderError, String.valueOf(e.getMessage()), true);
        } catch (JSONException e) {
            sdk.notifyUnityPurchaseFail(PGErrorCode.GenerateOrderParseError, String.valueOf(e.getMessage()), true);
        }
    }
}
