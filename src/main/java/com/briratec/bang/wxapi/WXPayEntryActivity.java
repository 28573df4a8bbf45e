package com.briratec.bang.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat hands the payment result here; it is passed on to DepositActivity as a "wx_deposit"
 * broadcast with "result" (0 is paid).
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		// Every response is broadcast, whatever its type, unlike in WXEntryActivity.
		Intent intent = new Intent("wx_deposit");
		intent.putExtra("result", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
