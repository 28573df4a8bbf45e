/*
 * Shows a full-screen popup with one password field and a check button. A non-empty trimmed
 * password is passed to CheckPwdListener.checkPwd, and an empty one produces a toast instead.
 * Nothing in this class dismisses the popup after a check.
 */
package com.briratec.bang.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.briratec.bang.R;

public class WithdrawPwdWindow extends PopupWindow {

    private EditText mEtPwd;
    private Button mBtnCheck;

    private CheckPwdListener mCheckPwdListener;

    /**
     * ctx is final because the click handler captures it for the toast. No context field is kept.
     */
    public WithdrawPwdWindow(final Context ctx) {
        super();
        View view = LayoutInflater.from(ctx).inflate(
                R.layout.withdraw_pwd_window_layout, null);
        setContentView(view);

        mEtPwd = (EditText) view.findViewById(R.id.pwd);
        mBtnCheck = (Button) view.findViewById(R.id.check);

        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = mEtPwd.getText().toString().trim();
                if (pwd == null || pwd.equals("")) {
                    Toast.makeText(ctx, "请输入提现密码", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (mCheckPwdListener != null) {
                    // The trimmed text is passed, so spaces at either end are never part of the
                    // password that gets checked. With no listener set, the tap has no effect.
                    mCheckPwdListener.checkPwd(pwd);
                }
            }
        });

        // Full-screen, focusable so the password field can take keyboard input, and touchable
        // outside its content like LoginWindow.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setCheckPwdListener(CheckPwdListener l) {
        mCheckPwdListener = l;
    }

    /**
     * Called at most once per tap of the check button, and only with a non-empty, trimmed
     * password.
     */
    public interface CheckPwdListener {
        void checkPwd(String pwd);
    }
}
