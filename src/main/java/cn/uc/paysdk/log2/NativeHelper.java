/*
 * Guards SDK variable setup with a static flag: initVars counts as successful when
 * CommonVars.initVars returns null, and a failure leaves the flag false so the next call tries
 * again.
 */
package cn.uc.paysdk.log2;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;

public class NativeHelper {

	private static final String TAG = "NativeHelper";

	/**
	 * Sets the SDK globals once (CommonVars.initVars); later calls only report success.
	 */
	public static int initVars(Context context, Bundle args) {
		if (!loaded) {
			loaded = CommonVars.initVars(context, args) == null;
		}
		return loaded ? STATUS_OK : STATUS_FAIL;
	}

	public static final int STATUS_OK = 1;

	public static final int STATUS_FAIL = 0;

	private static boolean loaded;

	private NativeHelper() {
		super();
	}
}
