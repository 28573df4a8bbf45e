/*
 * Gives subclasses a shared LoadingView and helpers to mark a load as succeeded or failed or to
 * attach a refresh listener. Each helper does nothing while the view is null.
 */
package com.briratec.bang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briratec.bang.view.LoadingView;

public class BaseFragment extends Fragment {

    protected LoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses must assign mLoadingView before these calls, or they do nothing.
     */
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

    /**
     * A listener passed before mLoadingView is set is dropped, not kept for later.
     */
    protected void setOnRefreshListener(LoadingView.OnRefreshListener l) {
        if (mLoadingView != null) {
            mLoadingView.setOnRefreshListener(l);
        }
    }
}
