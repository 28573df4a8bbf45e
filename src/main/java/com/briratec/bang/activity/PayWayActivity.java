/*
 * Lets the user choose WeChat or Alipay and forwards to the next screen for a top-up or a
 * withdrawal. Tapping an option row shows its check mark, hides the other and records the choice
 * in mWay. The "operation" extra decides the target: "deposit" opens DepositActivity with the
 * choice passed as the "way" extra. Any other value opens the Alipay or WeChat withdrawal screen
 * that matches the choice.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratec.bang.R;
import com.briratec.bang.view.TitleBar;

/*
* 充值提现时选支付宝、微信
* */

public class PayWayActivity extends BaseActivity {
    private TitleBar mTitlebar;
    private ImageView mIvWxChoosed;
    private ImageView mIvZfbChoosed;
    private ViewGroup mVgWx;
    private ViewGroup mVgZfb;
    public static final String WX = "wx_pay";
    public static final String ZFB = "zfb_pay";
    /**
     * WeChat is the choice when the user taps neither row.
     */
    private String mWay = WX;
    private String mOp; // deposit 时充值，否则提现


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_way_activity_layout);
        init();
    }

    private void init() {
        mOp = getIntent().getStringExtra("operation");
        mTitlebar = (TitleBar)findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.way);
        mIvWxChoosed = (ImageView)findViewById(R.id.wx_choosed);
        mIvZfbChoosed = (ImageView)findViewById(R.id.zfb_choosed);
        mVgWx = (ViewGroup)findViewById(R.id.wx);
        mVgZfb = (ViewGroup)findViewById(R.id.zfb);
        mVgWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvWxChoosed.setVisibility(View.VISIBLE);
                mIvZfbChoosed.setVisibility(View.GONE);
                mWay = WX;
            }
        });
        mVgZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvWxChoosed.setVisibility(View.GONE);
                mIvZfbChoosed.setVisibility(View.VISIBLE);
                mWay = ZFB;
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                if (mOp.equals("deposit")) {
                    i = new Intent(PayWayActivity.this, DepositActivity.class);
                    i.putExtra("way", mWay);
                }
                else { // 提现
                    // Comparing by reference works because mWay is only ever assigned the WX or
                    // ZFB constants.
                    if (mWay == ZFB) {
                        i = new Intent(PayWayActivity.this, ZfbWithDrawActivity.class);
                    } else {
                        i = new Intent(PayWayActivity.this, WxWithDrawActivity.class);
                    }
                }
                startActivity(i);
                // Closing here means going back from the next screen skips this chooser.
                finish();
            }
        });
    }
}
