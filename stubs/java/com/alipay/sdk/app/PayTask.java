// Stand-in for the Alipay SDK: every payment answers "user cancelled" (6001), unless a test sets paidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** Tests only: true makes payV2 answer paid (9000) for the order it is given. */
	public static boolean paidForTest;

	public PayTask(Activity activity) {}

	/**
	 * showLoading is ignored and no payment screen appears, while the real PayTask takes the user
	 * through Alipay.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("memo", paidForTest ? "" : "用户取消");
		result.put("resultStatus", paidForTest ? "9000" : "6001");
		result.put("result", paidForTest ? paidResult(orderInfo) : "");
		return result;
	}

	/** The app-pay answer for an order string "k=v&..." whose biz_content holds out_trade_no and total_amount. */
	private static String paidResult(String orderInfo) {
		try {
			JSONObject resp = new JSONObject().put("code", "10000").put("msg", "Success");
			for (String kv : orderInfo.split("&")) {
				int i = kv.indexOf('=');
				String k = kv.substring(0, Math.max(i, 0));
				String v = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
				if (k.equals("app_id")) {
					resp.put("app_id", v);
				} else if (k.equals("biz_content")) {
					JSONObject biz = new JSONObject(v);
					resp.put("out_trade_no", biz.optString("out_trade_no"));
					resp.put("total_amount", biz.optString("total_amount"));
					resp.put("trade_no", "stub" + biz.optString("out_trade_no"));
				}
			}
			return new JSONObject().put("alipay_trade_app_pay_response", resp).put("sign", "").put("sign_type", "RSA2").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
