/*
 * Gives every activity an optional LoadingView hook: a subclass assigns mLoadingView, and the
 * success, fail and refresh-listener helpers forward to it, each doing nothing while the field is
 * still null.
 */
package com.briratec.bang.activity;

import android.support.v4.app.FragmentActivity;

import com.briratec.bang.view.LoadingView;

public class BaseActivity extends FragmentActivity {

	protected LoadingView mLoadingView;

	protected void fecthDataSuccess() {
		if (mLoadingView != null) {
			mLoadingView.setStatus(LoadingView.SUCCESS);
		}
	}

	protected void fecthDataFail() {
		if (mLoadingView != null) {
			mLoadingView.setStatus(LoadingView.FAIL);
		}
	}

	protected void setOnRefreshListener(LoadingView.OnRefreshListener l) {
		if (mLoadingView != null) {
			mLoadingView.setOnRefreshListener(l);
		}
	}
}
