/*
 * Footer row for paged lists. A click, when a listener is set, shows a spinning image with loading
 * text and calls load; the owner calls endLoading when the load completes to hide the image and
 * restore the idle text. LOAD_SIZE_1 and LOAD_SIZE_2 are page sizes for callers and are not read
 * here.
 */
package com.briratec.bang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.bang.R;

public class LoadMoreView extends LinearLayout{
	
	
	/**
	 * 第一次加载的项目数
	 */
	public static final int LOAD_SIZE_1 = 10;
	
	/**
	 * 以后每次加载的项目数
	 */
	public static final int LOAD_SIZE_2 = 15;
	
	private TextView mTvTitle;
	private ImageView mIvLoading;
	private Animation animation;
	
	private onLoadMoreListener mOnLoadMoreListener;

	public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.load_more_layout, this);
		mTvTitle = (TextView)v.findViewById(R.id.tip);
		mIvLoading = (ImageView)v.findViewById(R.id.img);
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
		// inflate with this as root returns this view, so the whole row is clickable. Each click
		// with a listener set restarts the animation and calls load again.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnLoadMoreListener!=null){
					startLoading();
					mOnLoadMoreListener.load();
				}
				
			}
		});
	}
	
	public void setOnLoadMoreListener(onLoadMoreListener l){
		mOnLoadMoreListener = l;
	}
	
	public interface onLoadMoreListener{
		void load();
	}
	
	private void startLoading(){
		mIvLoading.setVisibility(View.VISIBLE);
		mIvLoading.startAnimation(animation);
		mTvTitle.setText(R.string.loading_more);
	}
	
	/**
	 * The owner must call this after every load, whether it succeeded or failed, or the spinner
	 * keeps running.
	 */
	public void endLoading(){
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
		mTvTitle.setText(R.string.to_load);
	}

}
