package com.briratec.bang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.briratec.bang.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands the sign-in answer here; it is passed on to WxWithDrawActivity as a "wx_withdraw"
 * broadcast with "result" (0 is granted) and the authorisation "code".
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// An intent WeChat does not recognise delivers no answer, so the screen closes at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only sign-in answers are broadcast; any other response just closes the screen.
		if (resp instanceof SendAuth.Resp) {
			Intent intent = new Intent("wx_withdraw");
			intent.putExtra("result", resp.errCode);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			sendBroadcast(intent);
		}
		// The screen finishes whatever the answer was.
		finish();
	}
}
