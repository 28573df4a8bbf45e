/*
 * Shows the wallet balance, fetched on every onResume with this activity as listener, and sends
 * deposits and withdrawals to PayWayActivity with an "operation" extra. Deposit opens that screen
 * directly. Withdraw first asks the server whether a withdrawal password exists. If none exists,
 * it opens SetWithdrawPwdActivity for a result; otherwise it shows a password window whose entry
 * is checked by the server before the payment screen opens. A RESULT_OK from the set-password
 * screen also leads to the withdraw flow.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.HttpUtil.VolleyRequestListener;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;
import com.briratec.bang.widget.WithdrawPwdWindow;
import com.briratec.bang.widget.WithdrawPwdWindow.CheckPwdListener;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements VolleyRequestListener {
    
    /**
     * These are the values sent as the "operation" extra, telling PayWayActivity which flow the
     * user picked.
     */
    public static final String DEPOSIT = "deposit";
    public static final String WITHDRAW = "withdraw";
    
    private TitleBar mTitlebar;
    private TextView mTvBalance;
    private WithdrawPwdWindow mWithdrawPwdWindow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.wallet);
        mTitlebar.setOperation(getString(R.string.history), new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletActivity.this, TradeHistoryActivity.class);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.deposit).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                toChooseWay(DEPOSIT);
            }
        });
        
        findViewById(R.id.withdraw).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                hasWithdrawPwd();
            }
        });
        
        mTvBalance = (TextView)findViewById(R.id.balance);
    }
    
    /**
     * Fetching here rather than in onCreate updates the balance each time the activity resumes,
     * including after returning from the payment or history screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBalance();
    }
    
    private void getBalance() {
        // The text is cleared first so an old balance is not shown while the request runs. It
        // stays blank on error, since onError does nothing.
        mTvBalance.setText("");
        Bundle param = new Bundle();
        param.putString("uid", SharedPreferenceUtil.getUserId(this));
        HttpUtil.getBalance(this, param, this);
    }
    
    // 判断是否有提现密码
    private void hasWithdrawPwd() {
        Bundle param = new Bundle();
        param.putString("uid", SharedPreferenceUtil.getUserId(this));
        HttpUtil.hasWithdrawPwd(this, param, new VolleyRequestListener() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("error") == 0) {
                    // 没有设置提现密码
                    if (response.optInt("data") == 0) {
                        toSetWithdrawPwd();
                    } else {
                        // 显示密码输入框
                        showCheckWithdrawPwd();
                    }
                } else {
                    Toast.makeText(WalletActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(WalletActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
            }
            
        });
    }
    
    private void showCheckWithdrawPwd() {
        mWithdrawPwdWindow = new WithdrawPwdWindow(this);
        mWithdrawPwdWindow.setCheckPwdListener(new CheckPwdListener() {
            
            @Override
            public void checkPwd(String pwd) {
                checkWithdrawPwd(pwd);
            }
        });
        // The window is anchored on the activity's decor view and centred with no offset.
        mWithdrawPwdWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    
    private void checkWithdrawPwd(String pwd) {
        // The window is closed and the field cleared before the request is sent, so a later
        // showCheckWithdrawPwd builds a fresh window.
        if (mWithdrawPwdWindow != null) {
            mWithdrawPwdWindow.dismiss();
            mWithdrawPwdWindow = null;
        }
        Bundle param = new Bundle();
        param.putString("uid", SharedPreferenceUtil.getUserId(this));
        param.putString("pwd", pwd);
        HttpUtil.checkWithdrawPwd(this, param, new VolleyRequestListener() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("error") == 0) {
                    toChooseWay(WITHDRAW);
                } else {
                    Toast.makeText(WalletActivity.this, "提现密码错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(WalletActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK result goes on to withdrawal.
        // toSetWithdrawPwd, with code 1, is the only call here that starts an activity for result.
        if (resultCode == RESULT_OK) {
            toChooseWay(WITHDRAW);
        }
    }

    private void toSetWithdrawPwd() {
        Intent intent = new Intent(this, SetWithdrawPwdActivity.class);
        startActivityForResult(intent, 1);
    }
    
    private void toChooseWay(String op) {
        Intent intent = new Intent(this, PayWayActivity.class);
        intent.putExtra("operation", op);
        startActivity(intent);
    }
    
    @Override
    public void onSuccess(JSONObject response) {
        if (response.optInt("error") == 0) {
            // The "data" value is shown as text, exactly as returned. A non-zero error code leaves
            // the field blank.
            mTvBalance.setText(response.optString("data"));
        }
    }

    @Override
    public void onError(VolleyError error) {
    }
}
