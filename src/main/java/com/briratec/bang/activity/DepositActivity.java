/*
 * Runs a top-up of a user-entered amount through either Alipay or WeChat Pay, picked by the "way"
 * extra passed in by the caller. On a tap of the next button the amount is parsed and an order is
 * requested from the server. The server's order data is then handed to the matching payment SDK.
 * The Alipay path runs the SDK on a worker thread, passes its result back through mHandler and has
 * the server check it. The WeChat path only sends the request, and its outcome arrives later as a
 * "wx_deposit" broadcast caught by mBroadcastReceiver; both paths end by showing a message and
 * closing the screen.
 */
package com.briratec.bang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.RegUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity {
    private TitleBar mTitlebar;
    private EditText mEtInput;
    private Button mBtnNext;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Starts at -1 and is overwritten on every non-empty tap; both order requests read it, so it
     * must hold a positive value before either is called.
     */
    private int mAmount = -1;
    /**
     * Message code that lets mHandler tell the Alipay result apart from other messages.
     */
    private static final int SDK_PAY_ZFB = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.deposit);
        mEtInput = (EditText)findViewById(R.id.input);
        mBtnNext = (Button)findViewById(R.id.next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEtInput.getText().toString().equals("")) {
                    // Text that is not a whole number, for example "1.5", or a value beyond int
                    // range reads as -1 and is told as a wrong amount. Empty input is skipped
                    // above, so nothing happens.
                    mAmount = RegUtil.parseAmount(mEtInput.getText().toString());
                    if (mAmount <= 0) {
                        Toast.makeText(DepositActivity.this, "输入金额错误", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the exact value "zfb_pay" selects Alipay; every other value,
                        // including "wx_pay", takes the WeChat path.
                        if (getIntent().getStringExtra("way").equals("zfb_pay")) {
                            getZfbOrderInfo();
                        } else {
                            getWxOrderInfo();
                        }
                    }
                }

            }
        });

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "result" extra reads as -1 and so counts as failure; only 0 counts as
                // success.
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    Toast.makeText(DepositActivity.this, "支付成功，请在明细中查询交易结果", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DepositActivity.this, "支付失败，请在明细中查询交易结果", Toast.LENGTH_LONG).show();
                }
                // The screen closes after either outcome, so one WeChat payment ends the deposit
                // flow.
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_deposit");
        // Registered here for the whole life of the screen and paired with the unregister in
        // onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against init never having run, in which case there is no receiver to unregister.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void getZfbOrderInfo() {
        Bundle params = new Bundle();
        params.putString("uid", SharedPreferenceUtil.getUserId(this));
        // The whole-number amount is widened to float for the request, so 50 is sent as 50.0.
        params.putFloat("total_amount", mAmount);
        HttpUtil.getZfbOrderInfo(this, params, new HttpUtil.VolleyRequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // optInt returns 0 when "error" is absent, so a reply with no "error" key is
                // treated as success.
                if (result.optInt("error") == 0) {
                    depositWithZfb(result.optString("data"));
                } else {
                    Toast.makeText(DepositActivity.this, "获取交易订单失败，支付取消", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(DepositActivity.this, "获取交易订单失败，支付取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Created during construction of the activity, so it is bound to the main thread's looper;
     * this lets the payment thread hand its result back to code that may show toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_ZFB:
                    Map <String, String> map = (Map<String, String>) msg.obj;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("memo", map.get("memo"));
                        // The SDK's "result" entry is itself JSON text, parsed here so it nests as
                        // an object rather than a quoted string; text that does not parse lands in
                        // the catch and shows a failure message without any server check.
                        result.put("result", new JSONObject(map.get("result")));
                        result.put("resultStatus", map.get("resultStatus"));
                        checkZfbResult(result.toString());
                    } catch (JSONException e) {
                        Toast.makeText(DepositActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
            }
        }
    };

    private void depositWithZfb(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositActivity.this);
                // payV2 blocks until the Alipay flow returns, which is why this runs on its own
                // thread rather than the main one.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_ZFB;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付宝支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Sends the rebuilt Alipay result to the server for verification. The screen closes whether
     * the check succeeds, fails or the request errors, so the user is always pointed to the
     * transaction details for the final state.
     */
    private void checkZfbResult(String result) {
        Bundle params = new Bundle();
        params.putString("result", result);
        HttpUtil.checkZfbResult(this, params, new HttpUtil.VolleyRequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optInt("error") == 0) {
                    Toast.makeText(DepositActivity.this, "支付成功，请在明细中查询交易结果", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DepositActivity.this, "支付失败，请在明细中查询交易结果", Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(DepositActivity.this, "校验支付结果失败，请在明细中查询交易结果", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void getWxOrderInfo() {
        Bundle params = new Bundle();
        params.putString("uid", SharedPreferenceUtil.getUserId(this));
        params.putFloat("total_amount", mAmount);
        HttpUtil.getWxOrderInfo(this, params, new HttpUtil.VolleyRequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optInt("error") == 0) {
                    // A missing or non-object "data" gives null here, which is passed straight to
                    // depositWithWx.
                    depositWithWx(result.optJSONObject("data"));
                } else {
                    Toast.makeText(DepositActivity.this, "获取交易订单失败，支付取消", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(DepositActivity.this, "获取交易订单失败，支付取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies the server's prepay fields into a WeChat PayReq and sends it. No result comes back
     * from this method; the outcome is only seen through the "wx_deposit" broadcast handled by the
     * receiver set up in init.
     */
    private void depositWithWx(JSONObject data) {
        // The API is created with no app id and then registered with one on the next line; that
        // registration has to happen before sendReq.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        PayReq request = new PayReq();
        request.appId = data.optString("appid");
        request.partnerId = data.optString("partnerid");
        request.prepayId= data.optString("prepayid");
        // The package value is fixed rather than taken from the server data.
        request.packageValue = "Sign=WXPay";
        request.nonceStr= data.optString("noncestr");
        request.timeStamp= data.optString("timestamp");
        request.sign= data.optString("sign");
        msgApi.sendReq(request);
    }
}
