/*
 * Takes a withdrawal amount, gets WeChat authorization, trades the returned authorization code for
 * an open id through the server, then submits the withdrawal for that id. Control passes from the
 * button click to wxVerfiy, then to the broadcast receiver, then to getOpenId and finally to
 * wxWithdraw, and each network callback starts the next step. The amount is read once on click
 * into mAmount and reused by wxWithdraw after the round trips. The receiver is registered in init
 * and removed in onDestroy, and a failure at any later step shows a toast and closes the screen.
 */
package com.briratec.bang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.RegUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WxWithDrawActivity extends BaseActivity {
    private TitleBar mTitlebar;
    private EditText mEtAmount;
    private Button mBtnNext;
    /**
     * Amount text captured at click time; wxWithdraw sends this value after authorization and the
     * open id lookup, so it must be set before wxVerfiy runs.
     */
    private String mAmount;

    private String mAccount = null;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_withdraw_activity_layout);

        init();
    }

    private void init(){
        mTitlebar = (TitleBar) findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.withdraw);
        mEtAmount = (EditText) findViewById(R.id.amount);
        mBtnNext = (Button) findViewById(R.id.next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is not trimmed, so any surrounding spaces reach RegUtil.parseAmount
                // and the server unchanged.
                mAmount = mEtAmount.getText().toString();
                if (mAmount == null || mAmount.equals("")) {
                    Toast.makeText(WxWithDrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                }
                else if (RegUtil.parseAmount(mAmount) <= 0){
                    Toast.makeText(WxWithDrawActivity.this, "提现金额错误", Toast.LENGTH_SHORT).show();
                }else{
                    // Authorization starts only while mAccount is null; otherwise a valid click
                    // does nothing further here.
                    if (mAccount == null) {
                        wxVerfiy();
                    }
                }
            }
        });

        // Receives the result of the WeChat authorization request
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "result" extra defaults to -1 and is handled as a failure, like any
                // non-zero code; only 0 passes the "code" extra on.
                int errorCode = intent.getIntExtra("result", -1);
                if (errorCode == 0) {
                    getOpenId(intent.getStringExtra("code"));
                }
                else{
                    Toast.makeText(WxWithDrawActivity.this, "获取账号信息失败，支付取消", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_withdraw");
        // Registered here and unregistered in onDestroy, so authorization results are received
        // only while this activity exists.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void wxVerfiy(){
        // The authorization answer does not come back from this call; it arrives later through the
        // "wx_withdraw" broadcast handled in init.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "briratec";
        api.sendReq(req);
    }

    private void getOpenId(String code) {
        Bundle params = new Bundle();
        params.putString("code", code);

        HttpUtil.getWxOpneId(WxWithDrawActivity.this, params, new HttpUtil.VolleyRequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt yields 0 when "error" is absent, so a reply without it also counts as
                // success; the "data" string is then used as the open id.
                if (jsonObject.optInt("error") == 0) {
                    wxWithdraw(jsonObject.optString("data"));
                }else{
                    Toast.makeText(WxWithDrawActivity.this, "获取账号信息失败，支付取消", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(WxWithDrawActivity.this, "获取账号信息失败，支付取消", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void wxWithdraw(String openId) {
        Bundle params = new Bundle();
        params.putString("uid", SharedPreferenceUtil.getUserId(WxWithDrawActivity.this));
        // Reuses the amount captured on click, exactly as the user typed it.
        params.putString("total_amount", mAmount);
        params.putString("openid", openId);

        HttpUtil.wxWithdraw(WxWithDrawActivity.this, params, new HttpUtil.VolleyRequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("error") == 0) {
                    Toast.makeText(WxWithDrawActivity.this, "提现申请已提交，24小时内到账", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(WxWithDrawActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
                }
                // The screen closes whatever the server answered; only the toast text differs.
                finish();
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(WxWithDrawActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
