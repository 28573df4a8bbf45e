/*
 * Builds the mine tab's view and keeps its profile header following the account. A receiver for
 * the login, logout and modify broadcasts is registered on the host activity while the view exists
 * and redraws the header on any of them. The wallet entry reads the stored login state at each
 * tap, so it follows logins made after the view was built.
 */
package com.briratec.bang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.bang.R;
import com.briratec.bang.activity.BaseFragment;
import com.briratec.bang.activity.SettingActivity;
import com.briratec.bang.activity.WalletActivity;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.view.ProfileView;

/**
 * The mine tab: the profile header, then the wallet (needs a login, it works on the user id) and settings.
 */
public class MineFragment extends BaseFragment {

	private ProfileView mProfileView;
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.mine_fragment_layout, null);
		mProfileView = (ProfileView) contentView.findViewById(R.id.profile);
		contentView.findViewById(R.id.wallet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharedPreferenceUtil.isLogin(getActivity())) {
					startActivity(new Intent(getActivity(), WalletActivity.class));
				} else {
					// Logged out, the tap opens the login flow instead of the wallet.
					LoginUtil.toLogin(getActivity());
				}
			}
		});
		contentView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mProfileView.displayWithLogStatus();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		filter.addAction("logout");
		filter.addAction("modify");
		// Registered on the activity rather than the fragment, so it outlives the view unless
		// onDestroyView unregisters it from that same activity; each onCreateView registers a new
		// receiver.
		getActivity().registerReceiver(mBroadcastReceiver, filter);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}
}
