/*
 * Wraps every server call as a Volley request. Each public method turns a Bundle into a query
 * string on a fixed endpoint and sends it as a GET through one shared queue, handing the JSON
 * reply or error to a VolleyRequestListener. Photo upload is the one POST, sent as a multipart
 * request through a second queue built on MultiPartStack. Both queues are created on first use
 * from the application context. All endpoint URLs, and PIC_HOST used by the model classes for
 * image URLs, are built from HOST.
 */
package com.briratec.bang.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briratec.bang.upload.MultiPartStack;
import com.briratec.bang.upload.MultiPartStringRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpUtil {
	/**
	 * The host comes from the bang.host system property when set, otherwise the default; every
	 * endpoint constant below is fixed from it when the class loads, so setting the property later
	 * has no effect.
	 */
	private static final String HOST = System.getProperty("bang.host", "http://203.0.113.10/");
	private static final String SMS = HOST + "user/sendCode.json";
	private static final String LOGIN = HOST + "user/login.json";
	private static final String MODIFY_PROFILE = HOST + "user/update.json";
	private static final String FEEDBACK = HOST + "user/addFeedback.json";
	private static final String GET_ZFB_ORDERINFO = HOST
			+ "pay/zfb/getOrderInfo.json";
	private static final String GET_WX_ORDERINFO = HOST
			+ "pay/wx/getOrderInfo.json";
	private static final String CHECK_ZFB_RESULT = HOST
			+ "pay/zfb/check.json";
	private static final String GET_WX_OPENID = HOST
			+ "pay/wx/getopenid.json";
	private static final String TRADE_HISTORY = HOST
			+ "pay/history.json";
	private static final String ZEB_WITHDRAW = HOST
			+ "pay/zfb/withdraw.json";
	private static final String WX_WITHDRAW = HOST
			+ "pay/wx/withdraw.json";

	private static final String HAS_WITHDRAW_PWD = HOST
			+ "user/isPayPasswordSet.json";
	private static final String SET_WITHDRAW_PWD = HOST
			+ "user/setPayPassword.json";
	private static final String CHECK_WITHDRAW_PWD = HOST
			+ "user/checkPayPassword.json";
	private static final String BALANCE = HOST
			+ "user/getMoney.json";
	private static final String SURROUND_TASKS = HOST
			+ "task/listByPosition.json";
	private static final String MY_POST_TASKS = HOST
			+ "task/postedBy.json";
	private static final String MY_CLAIM_TASKS = HOST
			+ "task/takenBy.json";
	private static final String TASK_DETAIL = HOST
			+ "task/byTid.json";

	private static final String POST_TASK = HOST
			+ "task/add.json";
	private static final String CLAIM_TASK = HOST
			+ "task/take.json";
	private static final String CANCEL_TASK = HOST + "task/cancel.json";
	private static final String FINISH_TASK = HOST
			+ "task/finish.json";
	private static final String CONFIRM_TASK = HOST
			+ "task/confirm.json";
	private static final String REJECT_TASK = HOST
			+ "task/reject.json";

	private static final String ATTACH_PHOTO = HOST
			+ "task/attachPhoto.json";
	private static final String DETACH_PHOTO = HOST
			+ "task/detachPhoto.json";
	/**
	 * File names from the server are appended directly after fileName=, as Task and User do when
	 * parsing.
	 */
	public static final String PIC_HOST = HOST +"photo/download?fileName=";
	public static final String PIC_UPLOAD = HOST + "photo/upload";

	/** One queue for all requests and one for uploads, each with its dispatcher threads. */
	private static RequestQueue sRequestQueue;
	private static RequestQueue sUploadQueue;

	/**
	 * Callbacks fire on the thread Volley delivers to, by default the main thread.
	 */
	public static interface VolleyRequestListener {
		void onSuccess(JSONObject result);

		void onError(VolleyError error);
	}

	/**
	 * Appends each Bundle entry as key=value, with the value's toString UTF-8 encoded, joined by
	 * &: url plus {tid: 7} gives url?tid=7. An empty Bundle leaves the trailing ? in place, and
	 * the method returns null if UTF-8 encoding is unsupported.
	 */
	private static String getUrl(String url, Bundle param) {
		Set<String> keyset = param.keySet();
		StringBuilder sb = new StringBuilder(url);
		sb.append("?");
		try {
			for (String key : keyset) {
				sb.append(key)
						.append("=")
						.append(URLEncoder.encode(param.get(key).toString(),
								"utf-8")).append("&");
			}
			if (keyset.size() > 0) {
				// Drops the & that follows the last pair.
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	private static void VolleyRequestGet(Context ctx, String url,
			final VolleyRequestListener listener) {
		// One queue is reused for the whole process; the application context keeps the queue from
		// holding on to an Activity.
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		// Null body: parameters travel only in the URL.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A null listener is allowed; the reply is then dropped.
						if (listener != null) {
							listener.onSuccess(response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(error);
						}
					}
				});
		// Five-second timeout with zero retries, so each request is attempted once before onError.
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		sRequestQueue.add(request);
	}

	/**
	 * This and each public method below differ only in endpoint; the Bundle's keys are passed
	 * through unchecked.
	 */
	public static void getPhoneMessage(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(SMS, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void login(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(LOGIN, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getSurroundTasks(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(SURROUND_TASKS, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getTaskDetail(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(TASK_DETAIL, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void postTask(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(POST_TASK, param);
		// Logs the full URL, query string included, under the tag ==.
		Log.d("==", url);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void claimTask(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(CLAIM_TASK, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void cancelTask(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(CANCEL_TASK, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void finishTask(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(FINISH_TASK, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void confirmTask(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(CONFIRM_TASK, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void rejectTask(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(REJECT_TASK, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getMyPostTasks(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(MY_POST_TASKS, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getMyClaimTasks(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(MY_CLAIM_TASKS, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void attachPhoto(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(ATTACH_PHOTO, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void detachPhoto(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(DETACH_PHOTO, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void modifyProfile(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(MODIFY_PROFILE, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void feedback(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(FEEDBACK, param);
		VolleyRequestGet(ctx, url, listener);

	}

	public static void getBalance(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(BALANCE, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getZfbOrderInfo(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(GET_ZFB_ORDERINFO, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getWxOrderInfo(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(GET_WX_ORDERINFO, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getWxOpneId(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(GET_WX_OPENID, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void checkZfbResult(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(CHECK_ZFB_RESULT, param);
		VolleyRequestGet(ctx, url, listener);

	}

	public static void zfbWithdraw(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(ZEB_WITHDRAW, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void wxWithdraw(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(WX_WITHDRAW, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void getTradeHistory(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(TRADE_HISTORY, param);
		VolleyRequestGet(ctx, url, listener);

	}

	public static void hasWithdrawPwd(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(HAS_WITHDRAW_PWD, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void setWithdrawPwd(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(SET_WITHDRAW_PWD, param);
		VolleyRequestGet(ctx, url, listener);
	}

	public static void checkWithdrawPwd(Context ctx, Bundle param,
			VolleyRequestListener listener) {
		String url = getUrl(CHECK_WITHDRAW_PWD, param);
		VolleyRequestGet(ctx, url, listener);

	}
	
	
	
	/**
	 * Posts files and string fields to PIC_UPLOAD as one multipart request whose getFileUploads
	 * and getStringUploads return the given maps themselves, so changes to them before sending
	 * change what is sent.
	 */
	public static void uploadPics(Context ctx, final Map<String, File> files, final Map<String, String> params, Response.Listener<String> responseListener, final Response.ErrorListener errorListener, Object tag){
	    if (sUploadQueue == null) {
	        // A separate queue, so uploads use MultiPartStack for the multipart body while
	        // ordinary GETs keep Volley's default stack.
	        sUploadQueue = Volley.newRequestQueue(ctx.getApplicationContext(), new MultiPartStack());
	    }

	    // Without a response listener nothing is sent and no error is reported.
	    if(responseListener != null){

	        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, PIC_UPLOAD, responseListener, errorListener){
	            @Override
	            public Map<String, File> getFileUploads() { return files; }
	            @Override
	            public Map<String, String> getStringUploads() { return params; }
	        };

	        // Twenty-second timeout and no retries, so a slow upload fails once rather than being
	        // sent a second time.
	        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        sUploadQueue.add(multiPartRequest);
	    }
	}

}
