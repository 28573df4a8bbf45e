// Stand-in for the WeChat SDK: payments answer "user cancelled" and sign-in is not granted, unless a test sets paidForTest / authCodeForTest. The answer goes to the app's wxapi.WXPayEntryActivity / wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** Tests only: true makes a PayReq answer errCode 0. */
	public static boolean paidForTest;
	/** Tests only: non-null makes a SendAuth.Req answer errCode 0 with this code. */
	public static String authCodeForTest;

	private static final String EXTRA = "_wxapi_resp";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				BaseResp resp;
				String activity;
				if (req instanceof PayReq) {
					PayResp r = new PayResp();
					r.errCode = paidForTest ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
					resp = r;
					activity = ".wxapi.WXPayEntryActivity";
				} else if (req instanceof SendAuth.Req) {
					SendAuth.Resp r = new SendAuth.Resp();
					r.state = ((SendAuth.Req) req).state;
					r.code = authCodeForTest;
					r.errCode = r.code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
					resp = r;
					activity = ".wxapi.WXEntryActivity";
				} else {
					// Requests other than pay and sign-in are refused here, unlike the real SDK.
					return false;
				}
				String pkg = context.getPackageName();
				Intent i = new Intent().setClassName(pkg, pkg + activity).putExtra(EXTRA, resp);
				context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = (BaseResp) intent.getSerializableExtra(EXTRA);
				if (resp == null) {
					return false;
				}
				handler.onResp(resp);
				return true;
			}
		};
	}
}
