package cn.uc.paysdk.log2;

public class StatEventReporter {
	public static final String TAG = "StatEvent";

	public static native void a(String category, String action, String label, String evtPurchase, String value, String extra, String text);
}
