/*
 * Profile header. When logged in it shows the cached avatar, name and phone from
 * SharedPreferenceUtil; when not, it shows the launcher icon and login prompts. Tapping the
 * profile area opens the login popup when logged out, or ProfileSettingActivity with the cached
 * values when logged in. The content is read only once in init, so the owner must call
 * displayWithLogStatus again after a login or logout for the view to change.
 */
package com.briratec.bang.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.bang.R;
import com.briratec.bang.activity.ProfileSettingActivity;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;
import com.briratec.bang.widget.AvatarView;

public class ProfileView extends LinearLayout{
	
	private AvatarView mIvAvatar;
	private TextView mTvName;
	private TextView mTvPhone;
	
	public ProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProfileView(Context context) {
		super(context);
		init();		
	}
	
	private void init(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.profile_view_layout, this);
		mIvAvatar = (AvatarView)v.findViewById(R.id.avatar);
		mTvName = (TextView)v.findViewById(R.id.name);
		mTvPhone = (TextView)v.findViewById(R.id.phone);
		// Only the child with id profile responds to taps, not the whole view.
		v.findViewById(R.id.profile).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!SharedPreferenceUtil.isLogin(getContext())){
					LoginUtil.toLogin(getContext());
				}else{
					toProfileSetting();
				}
			}
		});
		displayWithLogStatus();	
	}
	
	/**
	 * The login flag is read on every call, so the view reflects whatever LoginUtil last stored.
	 */
	public void displayWithLogStatus(){
		if(SharedPreferenceUtil.isLogin(getContext())){
			// If no name was stored, getName supplies its default display name.
			mIvAvatar.setImageUrl(SharedPreferenceUtil.getAvatar(getContext()));
			mTvName.setText(SharedPreferenceUtil.getName(getContext()));
			mTvPhone.setText(SharedPreferenceUtil.getCellPhone(getContext()));
		}else{
			mIvAvatar.setImageResource(R.drawable.ic_launcher);
			mTvName.setText(R.string.to_login);
			mTvPhone.setText(R.string.login_to_enjoy);
		}
	}
	
	
	/**
	 * The current cached values go out as the extras avatar, name and phonenum; the settings
	 * screen gets a snapshot, not live values.
	 */
	private void toProfileSetting(){
		Intent intent = new Intent(getContext(), ProfileSettingActivity.class);
		intent.putExtra("avatar", SharedPreferenceUtil.getAvatar(getContext()));
		intent.putExtra("name", SharedPreferenceUtil.getName(getContext()));
		intent.putExtra("phonenum", SharedPreferenceUtil.getCellPhone(getContext()));
		getContext().startActivity(intent);
	}
	
	

}
