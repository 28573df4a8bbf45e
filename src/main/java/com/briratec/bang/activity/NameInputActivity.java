/*
 * Lets the user edit their nickname, starting from the "name" extra, and saves it through the
 * title bar's save action. Unchanged or blank input sends nothing. The activity itself receives
 * the server reply; on success it stores the new name locally, sends a "modify" broadcast and
 * closes, and on failure it stays open.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.briratec.bang.R;
import com.briratec.bang.utils.HttpUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.TitleBar;

import org.json.JSONObject;

public class NameInputActivity extends BaseActivity implements HttpUtil.VolleyRequestListener {
    private TitleBar mTitlebar;
    private String mOriginName;
    private EditText mEtInput;
    private String mNewName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_input_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.name);
        mTitlebar.setOperation(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field because onSuccess later stores this same value once the server
                // accepts it.
                mNewName = mEtInput.getText().toString().trim();
                // Comparing against mOriginName skips a request when the trimmed text equals the
                // starting name, for example "Tom " when the name was "Tom".
                if (mNewName == null || mNewName.equals("") || mNewName.equals(mOriginName)) {
                    // do nothing
                } else {
                    modifyName(mNewName);
                }
            }
        });
        // The listener above reads mEtInput and mOriginName only when tapped, so setting them
        // after registering it is fine.
        mOriginName = getIntent().getStringExtra("name");
        mEtInput = (EditText)findViewById(R.id.input);
        mEtInput.setText(mOriginName);
    }

    private void modifyName(String name) {
        Bundle params = new Bundle();
        params.putString("uid", SharedPreferenceUtil.getUserId(this));
        // Sends the field rather than the parameter; the two match because the only caller passes
        // mNewName.
        params.putString("nickname", mNewName);
        HttpUtil.modifyProfile(this, params, this);
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (result.optInt("error") == 0) {
            Toast.makeText(this, "修改名字成功", Toast.LENGTH_SHORT).show();
            // The local copy is updated only after the server confirms, so a failed request leaves
            // the stored name as it was.
            SharedPreferenceUtil.setName(this, mNewName);
            Intent i = new Intent();
            i.setAction("modify");
            sendBroadcast(i);
            finish();
        } else {
            Toast.makeText(this, "修改名字失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(this, "修改名字失败", Toast.LENGTH_SHORT).show();
    }
}
