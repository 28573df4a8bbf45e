package com.briratec.bang.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.briratec.bang.R;
import com.briratec.bang.utils.UIUtil;

/**
 * Shows the splash background and opens the main screen after DELAY milliseconds.
 */
public class SplashView extends View{
	
	private static final int DELAY = 2000;

	private Handler handler;
	

	public SplashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SplashView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setBackgroundResource(R.drawable.bg_splash);
		handler = new Handler();
		// The Handler is tied to the creating thread, and the context must be an Activity. The
		// task is dropped if the view leaves its window earlier, as when the activity closes.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				UIUtil.enterApp(getContext());
				((Activity)getContext()).finish();
			}
		}, DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
	}
	

}
