/*
 * Collects a withdrawal amount, a payout account and the account's name, checks them on click, and
 * posts them through HttpUtil.zfbWithdraw. The activity itself is the request listener, so the
 * reply arrives in onSuccess or onError. Both callbacks show a toast and close the screen.
 */
package com.briratec.bang.activity;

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

import org.json.JSONObject;

/**
 * Implementing the listener lets zfbWithdraw pass this activity as the request callback.
 */
public class ZfbWithDrawActivity extends BaseActivity implements HttpUtil.VolleyRequestListener {
    private TitleBar mTitlebar;
    private EditText mEtAmount;
    private EditText mEtAccount, mEtName;
    private Button mBtnNext;

    private String mAmount, mAccount, mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zfb_withdraw_activity_layout);

        init();
    }

    private void init(){
        mTitlebar = (TitleBar) findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.withdraw);
        mEtAmount = (EditText) findViewById(R.id.amount);
        mEtAccount = (EditText) findViewById(R.id.account);
        mEtName = (EditText) findViewById(R.id.name);

        mBtnNext = (Button) findViewById(R.id.next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account and name are trimmed so whitespace-only input counts as empty; the
                // amount is taken as typed.
                mAccount = mEtAccount.getText().toString().trim();
                mName = mEtName.getText().toString().trim();
                mAmount = mEtAmount.getText().toString();
                // Checks stop at the first failure in this order: amount empty, amount not
                // positive per RegUtil.parseAmount, account empty, name empty; only when all pass
                // is the request sent.
                if (mAmount == null || mAmount.equals("")) {
                    Toast.makeText(ZfbWithDrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                }else if (RegUtil.parseAmount(mAmount) <= 0){
                    Toast.makeText(ZfbWithDrawActivity.this, "提现金额错误", Toast.LENGTH_SHORT).show();
                }else if (mAccount == null || mAccount.equals("")) {
                    Toast.makeText(ZfbWithDrawActivity.this, "请输入支付宝账户", Toast.LENGTH_SHORT).show();
                }else if (mName == null || mName.equals("")) {
                        Toast.makeText(ZfbWithDrawActivity.this, "请输入支付宝名字", Toast.LENGTH_SHORT).show();
                }else{
                    zfbWithdraw();
                }
            }
        });
    }

    private void zfbWithdraw() {
        Bundle params = new Bundle();
        // The user id comes from stored preferences; the other three values are the fields
        // captured in the last click.
        params.putString("uid", SharedPreferenceUtil.getUserId(ZfbWithDrawActivity.this));
        params.putString("total_amount", mAmount);
        params.putString("accountName", mName);
        params.putString("account", mAccount);

        HttpUtil.zfbWithdraw(ZfbWithDrawActivity.this, params, this);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // optInt returns 0 when "error" is absent, so such a reply is treated as success.
        if (jsonObject.optInt("error") == 0) {
            Toast.makeText(ZfbWithDrawActivity.this, "提现申请已提交，24小时内到账", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(ZfbWithDrawActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
        }
        // Finishes after both outcomes; only the toast text tells the user which one occurred.
        finish();
    }

    @Override
    public void onError(VolleyError volleyError) {
        Toast.makeText(ZfbWithDrawActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}
