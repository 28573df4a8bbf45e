package com.briratec.bang.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.bang.R;

/**
 * Title bar of the inner screens: a back button that finishes the activity, a title and an
 * optional operation text on the right.
 */
public class TitleBar extends LinearLayout {

	private TextView mTvTitle;
	private TextView mTvOperation;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated into this layout, so the found views are children of this bar.
		View v = LayoutInflater.from(context).inflate(R.layout.titlebar_layout, this);
		mTvTitle = (TextView) v.findViewById(R.id.title);
		mTvOperation = (TextView) v.findViewById(R.id.op);
		// The back button casts the context to Activity, so the bar must sit in an activity's
		// layout.
		v.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}

	public void setTitle(int resId) {
		mTvTitle.setText(resId);
	}

	/**
	 * The operation text stays hidden until this is called.
	 */
	public void setOperation(String text, OnClickListener l) {
		mTvOperation.setText(text);
		mTvOperation.setOnClickListener(l);
		mTvOperation.setVisibility(View.VISIBLE);
	}
}
