package cn.uc.paysdk.log2;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEventReporter {
	public static final String TAG = "StatEvent";

	/**
	 * A stat event through the logging pipeline: a type 2 report whose extra carries value, extra
	 * and text.
	 */
	public static void report(String category, String action, String label, String evtPurchase, String value, String extra, String text) {
		JSONObject more = new JSONObject();
		try {
			more.put("value", value);
			more.put("extra", extra);
			more.put("text", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.reportWithExtra(category, action, label, more.toString(), Boolean.parseBoolean(evtPurchase), CommonVars.GAME_ID);
	}
}
