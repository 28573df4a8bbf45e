/*
 * Shows an about screen with a title bar and the installed app's version, read from the package
 * manager when the activity is created.
 */
package com.briratec.bang.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.briratec.bang.R;
import com.briratec.bang.view.TitleBar;

public class AboutActivity extends BaseActivity {

    private TitleBar mTitlebar;

    private TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);
        init();
    }

    private void init() {
        mTitlebar = (TitleBar) findViewById(R.id.bar);
        mTitlebar.setTitle(R.string.about);

        mTvVersion = (TextView) findViewById(R.id.version);
        mTvVersion.setText(getAppVersion());
    }

    private String getAppVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            // Flag 0 asks only for basic package info, which is enough to read versionName for
            // this app's own package name.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return this.getString(R.string.version) + " " + version;
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.can_not_find_version);
        }
    }
}
