/*
 * Builds the tasks tab: two tab views switch between a posted and a claimed list fragment, and an
 * overlay covers them while logged out. The lists are added to the host activity's manager under
 * tags my_post and my_claim, so they survive this view and are found again by tag. showList marks
 * one tab selected and shows its list while hiding the other in one transaction. A receiver
 * registered while the view exists flips the overlay on login and logout broadcasts.
 */
package com.briratec.bang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.bang.R;
import com.briratec.bang.activity.BaseFragment;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;

/**
 * The tasks tab: my posted and my claimed lists, covered by a login prompt while logged out.
 * Support-v4 r7 has no child fragment manager, so the two lists live in the activity's manager.
 */
public class TaskFragment extends BaseFragment {

	private View mOverlay;
	private View mTabPost;
	private View mTabClaim;
	private Fragment mPost;
	private Fragment mClaim;
	private BroadcastReceiver mBroadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.task_fragment_layout, null);
		mOverlay = contentView.findViewById(R.id.overlayout);
		// Starts from the stored login state; later changes arrive through the receiver below.
		mOverlay.setVisibility(SharedPreferenceUtil.isLogin(getActivity()) ? View.GONE : View.VISIBLE);
		contentView.findViewById(R.id.tologin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtil.toLogin(getActivity());
			}
		});
		mTabPost = contentView.findViewById(R.id.my_post);
		mTabClaim = contentView.findViewById(R.id.my_claim);
		mTabPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(true);
			}
		});
		mTabClaim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList(false);
			}
		});

		FragmentManager fm = getActivity().getSupportFragmentManager();
		mPost = fm.findFragmentByTag("my_post");
		mClaim = fm.findFragmentByTag("my_claim");
		// Both lists are added in one transaction, so a found my_post means the pair was added
		// earlier; otherwise both are created now.
		if (mPost == null) {
			mPost = new MyPostTaskFragment();
			mClaim = new MyClaimTaskFragment();
			fm.beginTransaction().add(R.id.content, mPost, "my_post").add(R.id.content, mClaim, "my_claim").commit();
		}
		// Runs after mPost and mClaim are set, which showList needs; the posted list is the
		// default.
		showList(true);

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the login action hides the overlay; logout, the one other action in the
				// filter, shows it.
				mOverlay.setVisibility(intent.getAction().equals("login") ? View.GONE : View.VISIBLE);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		filter.addAction("logout");
		getActivity().registerReceiver(mBroadcastReceiver, filter);
		return contentView;
	}

	private void showList(boolean post) {
		mTabPost.setSelected(post);
		mTabClaim.setSelected(!post);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.show(post ? mPost : mClaim).hide(post ? mClaim : mPost).commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
	}
}
