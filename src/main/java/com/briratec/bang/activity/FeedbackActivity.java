/*
 * Collects feedback text and a contact entry, checks that both are filled, and posts them to the
 * server. The activity is its own request listener, so the reply comes back through onSuccess or
 * onError. On success the screen closes, while on any failure it stays open with the input kept so
 * the user can send again.
 */
package com.briratec.bang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.view.TitleBar;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements HttpUtil.VolleyRequestListener {
    private TitleBar mTitlebar;
    private EditText mEtContent;
    private EditText mEtContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.feed_back);
        mEtContent = (EditText)findViewById(R.id.content);
        mEtContract = (EditText)findViewById(R.id.contract);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEtContent.getText().toString().trim();
                String contract = mEtContract.getText().toString().trim();
                // Content is checked before contact, so when both are blank only the
                // missing-feedback message is shown.
                if (content == null || content.equals("")) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
                } else if (contract == null || contract.equals("")) {
                    Toast.makeText(FeedbackActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
                } else {
                    feedback(content, contract);
                }
            }
        });
    }

    private void feedback(String content, String contract) {
        Bundle params = new Bundle();
        params.putString("content", content);
        // The contact text is sent under the "email" key whatever form it takes.
        params.putString("email", contract);
        HttpUtil.feedback(this, params, this);
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A reply without an "error" key also reads as 0 here and counts as success.
        if (result.optInt("error") == 0) {
            Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "反馈失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(this, "反馈失败", Toast.LENGTH_SHORT).show();
    }
}
