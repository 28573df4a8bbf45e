/*
 * Title bar for the main screens, showing a title and a post button. A logged-out tap on the
 * button opens the login popup. A logged-in tap opens PostTaskActivity with the location taken
 * from SurroundFragment's static fields, unless either coordinate is negative, in which case
 * nothing happens.
 */
package com.briratec.bang.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.bang.R;
import com.briratec.bang.activity.PostTaskActivity;
import com.briratec.bang.fragment.SurroundFragment;
import com.briratec.bang.utils.LoginUtil;
import com.briratec.bang.utils.SharedPreferenceUtil;

public class MainTitleBar extends LinearLayout{

	private TextView mTvTitle;
	private ImageView mIvPost;
	
	public MainTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MainTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainTitleBar(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.main_titlebar_layout, this);
		mTvTitle = (TextView)v.findViewById(R.id.title);
		// Looked up on this rather than v; since inflate returned this view, both search the same
		// tree.
		mIvPost = (ImageView)findViewById(R.id.post);
		mIvPost.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SharedPreferenceUtil.isLogin(getContext())){
					// Either coordinate below zero makes the tap do nothing, with no message
					// shown.
					if(SurroundFragment.mLat<0 || SurroundFragment.mLng<0){						
						return;
					}
					Intent intent = new Intent(getContext(), PostTaskActivity.class);
					intent.putExtra("lat", SurroundFragment.mLat);
					intent.putExtra("lng", SurroundFragment.mLng);
					intent.putExtra("city", SurroundFragment.mCity);
					intent.putExtra("address", SurroundFragment.mAddress);
					getContext().startActivity(intent);
				}else{
					// toLogin casts the context to Activity, so this bar must sit in an Activity.
					LoginUtil.toLogin(getContext());
				}						
			}
		});
	}
	
	/**
	 * GONE releases the button's space in the layout rather than just hiding it.
	 */
	public void enablePostFunction(boolean enable){
		if(enable){
			mIvPost.setVisibility(View.VISIBLE);
		}else{
			mIvPost.setVisibility(View.GONE);
		}
	}
	
	public void setTitle(String title){
		mTvTitle.setText(title);
	}
}
