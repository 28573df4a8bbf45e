/*
 * Shows a full-screen popup with a phone field and a verification-code field, checks the input
 * locally, and hands the work to a LoginUtil.LoginListener. The get-code button needs a non-empty
 * phone that RegUtil.isPhoneNum accepts. The login button needs that phone plus a non-empty code.
 * Neither callback carries arguments, so the listener reads the trimmed values back through
 * getPhone and getCheckCode. If no listener has been set, valid input is silently ignored.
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
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.RegUtil;

public class LoginWindow extends PopupWindow {

    /**
     * Stored so the toasts and getContext can use the context passed in, since the PopupWindow
     * itself is built with the no-argument constructor.
     */
    private Context mCtx;
    private EditText mEtPhone;
    private EditText mEtCode;
    private Button mBtnGetCode;
    private Button mBtnLogin;

    private LoginUtil.LoginListener mLoginListener;

    public LoginWindow(final Context ctx) {
        super();
        mCtx = ctx;
        // Inflated with a null parent because the view becomes the popup's content rather than a
        // child of an existing group.
        View view = LayoutInflater.from(ctx).inflate(R.layout.login_window_layout, null);
        setContentView(view);

        mEtPhone = (EditText) view.findViewById(R.id.phone);
        mEtCode = (EditText) view.findViewById(R.id.code);
        mBtnGetCode = (Button) view.findViewById(R.id.get_code);
        mBtnLogin = (Button) view.findViewById(R.id.login);

        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so a phone made only of spaces counts as empty and
                // gets the enter-phone prompt rather than the wrong-format one.
                String phone = mEtPhone.getText().toString().trim();
                if (phone == null || phone.equals("")) {
                    Toast.makeText(mCtx, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!RegUtil.isPhoneNum(phone)) {
                    Toast.makeText(mCtx, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mLoginListener != null) {
                    mLoginListener.getCode();
                }
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login repeats the phone checks from get-code because the phone field may have
                // been edited after a code was requested.
                String phone = mEtPhone.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                if (phone == null || phone.equals("")) {
                    Toast.makeText(mCtx, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!RegUtil.isPhoneNum(phone)) {
                    Toast.makeText(mCtx, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code is checked only for being non-empty; any format rule is left to the
                // listener.
                if (code == null || code.equals("")) {
                    Toast.makeText(mCtx, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mLoginListener != null) {
                    mLoginListener.login();
                }
            }
        });

        // Fills the screen. Focusable lets the EditTexts take keyboard input, and the background
        // and outside-touchable settings go with it so the popup can react to touches outside its
        // content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setLoginListener(LoginUtil.LoginListener l) {
        mLoginListener = l;
    }

    /**
     * Returns the same trimmed text the click handlers validated, so a listener that calls this
     * inside getCode or login sees the checked value.
     */
    public String getPhone() {
        return mEtPhone.getText().toString().trim();
    }

    public String getCheckCode() {
        return mEtCode.getText().toString().trim();
    }

    public Context getContext() {
        return mCtx;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
