// Stand-in for the channel SDK (sign-in and billing service): it is not rebuilt. It raises the SDK's
// events on the receiver's @Subscribe methods on the main thread: init success, login with a fresh
// session id, logout, exit. Its billing answers unpaid (the user left the pay screen) unless a
// test's own call sets paid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.UUID;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();
    private static boolean paid;

    private SDKEventReceiver receiver;
    private boolean inited;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** For tests only: whether the billing stand-in answers paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        inited = true;
        raise(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        raise(4, "sid-" + UUID.randomUUID());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        raise(13);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        raise(15, "exit");
    }

    /** Needs "cpOrderId", "amount" and "sign"; answers through the pay events. */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (params.get("cpOrderId") == null || params.get("amount") == null || params.get("sign") == null) {
            throw new IllegalArgumentException("cpOrderId, amount and sign are required");
        }
        OrderInfo order = new OrderInfo(String.valueOf(params.get("cpOrderId")), String.valueOf(params.get("amount")));
        raise(paid ? 7 : 8, order);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    /** Calls the receiver's handlers of this event on the main thread. */
    private void raise(int event, Object... args) {
        SDKEventReceiver target = receiver;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Method method : target.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("event " + event, e);
                    }
                }
            }
        });
    }
}
