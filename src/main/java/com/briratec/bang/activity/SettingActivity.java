/*
 * Settings screen that shows the cache size, clears the cache on a background thread, opens the
 * feedback and about screens, and logs out. Each row is wired once in init, and the cache label
 * changes only at start-up or after a successful clear.
 */
package com.briratec.bang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briratec.bang.R;
import com.briratec.bang.utils.FileUtil;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.view.TitleBar;

public class SettingActivity extends BaseActivity {
	private TitleBar mTitlebar;
	private TextView mTvCacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		init();
	}

	// 初始化视图
	private void init() {
		mTitlebar = (TitleBar) findViewById(R.id.bar);
		mTitlebar.setTitle(R.string.setting);
		mTvCacheSize = (TextView) findViewById(R.id.cache_size);
		findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, FeedbackActivity.class);
				startActivity(i);
			}
		});
		findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(i);
			}
		});
		// Shown with one decimal and an "M" suffix, so a size of 12.34 reads "12.3M".
		mTvCacheSize.setText(String.format("%.1fM", FileUtil.getCacheDirSize(this)));

		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs out first, then closes this screen.
				LoginUtil.logout(SettingActivity.this);
				finish();
			}
		});
	}

	private void clearCache() {
		// 清理缓存
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... pArgs) {
				return FileUtil.clearCache(SettingActivity.this);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// When the clear fails, nothing is shown and the old size stays on screen.
				if (result) {
					// The label is set to zero directly, without measuring the cache again.
					mTvCacheSize.setText("0.0M");
					Toast.makeText(SettingActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
