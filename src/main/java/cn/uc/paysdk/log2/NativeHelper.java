package cn.uc.paysdk.log2;

import android.content.Context;
import android.os.Bundle;

public class NativeHelper {

	private static final String TAG = "NativeHelper";

	public static native int a(Context caller_classLoader, Bundle args);

	/**
	 * Here 1 means success and 0 failure, unlike M9Codec where 0 is RESULT_OK.
	 */
	public static final int STATUS_OK = 1;

	public static final int STATUS_FAIL = 0;

	private static boolean loaded;

	/**
	 * Private constructor: static members only.
	 */
	private NativeHelper() {
		super();
	}
}
