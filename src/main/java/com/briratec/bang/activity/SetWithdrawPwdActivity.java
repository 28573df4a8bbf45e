/*
 * Lets the user set a withdrawal password in two steps: request an SMS code for the phone number
 * stored in SharedPreferenceUtil, then submit the code and the new password. Both requests go
 * through HttpUtil. Submitting doesn't check that a code was requested first; the two steps share
 * no state here. After a successful set, the activity returns RESULT_OK and finishes.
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
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;

import org.json.JSONObject;

public class SetWithdrawPwdActivity extends BaseActivity {
	private TitleBar mTitlebar;
	private EditText mEtCode;
	private EditText mEtPwd;
	private Button mBtnGetCode;
	private Button mBtnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_withdraw_pwd_activity_layout);
		init();
	}

	// 初始化视图
	private void init() {
		mTitlebar = (TitleBar) findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.set_withdraw_pwd);
		mEtCode = (EditText) findViewById(R.id.code);
		mEtPwd = (EditText) findViewById(R.id.pwd);
		mBtnGetCode = (Button) findViewById(R.id.get_code);
		mBtnOk = (Button) findViewById(R.id.ok);

		// 点击获取验证码
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});

		// 点击设置提现密码
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only fields count as empty and the code is
				// checked before the password.
				String code = mEtCode.getText().toString().trim();
				String pwd = mEtPwd.getText().toString().trim();
				if (code == null || code.equals("")) {
					Toast.makeText(SetWithdrawPwdActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (pwd == null || pwd.equals("")) {
					Toast.makeText(SetWithdrawPwdActivity.this, "请输入提现密码", Toast.LENGTH_SHORT).show();
				} else {
					setWithdrawPwd(code, pwd);
				}
			}
		});
	}

	private void getCode() {
		Bundle param = new Bundle();
		param.putString("mobile", SharedPreferenceUtil.getCellPhone(SetWithdrawPwdActivity.this));
		// The request sends the stored number with type 2; the typed fields are not involved.
		param.putInt("type", 2);
		HttpUtil.getPhoneMessage(this, param, new HttpUtil.VolleyRequestListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// Only an "error" of 0 is reported as sent.
				if (response.optInt("error") == 0) {
					Toast.makeText(SetWithdrawPwdActivity.this, "验证码已发送到手机中...", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SetWithdrawPwdActivity.this, "发送验证码失败.....", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(VolleyError error) {
				Toast.makeText(SetWithdrawPwdActivity.this, "发送验证码失败.....", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setWithdrawPwd(String code, String pwd) {
		Bundle param = new Bundle();
		param.putString("code", code);
		param.putString("pwd", pwd);
		// The number comes from preferences and must match the one the code was sent to in
		// getCode.
		param.putString("mobile", SharedPreferenceUtil.getCellPhone(this));
		HttpUtil.setWithdrawPwd(this, param, new HttpUtil.VolleyRequestListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// optInt gives 0 for a missing key, so a response without "error" also counts as
				// success.
				if (response.optInt("error") == 0) {
					Toast.makeText(SetWithdrawPwdActivity.this, "提现密码设置成功", Toast.LENGTH_SHORT).show();
					// The result carries no data; the caller only learns that the password was
					// set.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(SetWithdrawPwdActivity.this, "提现密码设置失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(VolleyError error) {
				Toast.makeText(SetWithdrawPwdActivity.this, "提现密码设置失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
