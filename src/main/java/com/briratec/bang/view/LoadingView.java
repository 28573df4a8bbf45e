/*
 * Placeholder with three states. LOADING shows a spinning image and loading text, SUCCESS hides
 * the whole view, and FAIL shows a failure text that can be tapped to retry. setStatus stores the
 * state and redraws. The click handler acts only in FAIL with a listener set, and it switches back
 * to LOADING before calling onRefresh, so further taps during the retry are ignored.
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

public class LoadingView extends LinearLayout{
	
	public static final int LOADING = 1;
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	
	private ImageView mIvLoading;
	private TextView mTvResult;
	private Animation animation;
	/**
	 * Current state; values other than the three constants are stored but leave the display
	 * unchanged.
	 */
	private int status;
	
	private OnRefreshListener mOnRefreshListener;
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.loading_view_layout, this);
		mIvLoading = (ImageView)v.findViewById(R.id.img);
		mTvResult = (TextView)v.findViewById(R.id.tip);
		
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
		// Starts in LOADING, so the view is visible and spinning as soon as it is constructed.
		setStatus(LOADING);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(status == FAIL && mOnRefreshListener!=null){
					setStatus(LoadingView.LOADING);
					mOnRefreshListener.onRefresh();
				}				
			}
		});
		
	}
	
	public void setStatus(int status){
		this.status = status;	
		initWithStatus(status);
	}
	
	public void setOnRefreshListener(OnRefreshListener l){
		mOnRefreshListener  = l;
	}
	
	private void initWithStatus(int status){
		// Each call in LOADING restarts the spin animation from the beginning.
		if(status==LOADING){
			setVisibility(VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mIvLoading.startAnimation(animation);
			mTvResult.setText(R.string.loading);
		}else if(status == SUCCESS){
			// The animation is not cleared here; it is only hidden together with the view.
			setVisibility(GONE);
		}else if(status == FAIL){
			setVisibility(VISIBLE);
			mIvLoading.clearAnimation();
			// INVISIBLE rather than GONE keeps the image's space, so the failure text stays where
			// the loading text was.
			mIvLoading.setVisibility(View.INVISIBLE);
			mTvResult.setText(R.string.loading_fail);
		}
	}
	
	public interface OnRefreshListener{
		void onRefresh();
	}

}
