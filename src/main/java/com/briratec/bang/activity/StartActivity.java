/*
 * Launch screen that adds either a GuideView on the first launch or a SplashView on later launches
 * to the layout's parent container.
 */
package com.briratec.bang.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.briratec.bang.R;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.GuideView;
import com.briratec.bang.view.SplashView;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用启动界面
 */
public class StartActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.enableEncrypt(true);// 加密统计数据
		setContentView(R.layout.start_activity_layout);
		init();
	}

	private void init() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		if (!SharedPreferenceUtil.isFisrtOpen(StartActivity.this)) {
			parent.addView(new SplashView(this));
		} else { // 第一次启动应用程序时，显示引导界面
			parent.addView(new GuideView(this));
			// The flag is cleared as soon as the guide is added, so the next launch shows the
			// splash even if the guide was never finished.
			SharedPreferenceUtil.setFirstOpen(StartActivity.this, false);
		}
	}
}
