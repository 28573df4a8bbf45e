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
		Handler handler = new Handler();
		// The Handler is tied to the creating thread, and the context must be an Activity. The
		// task still runs if the activity closes earlier.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				UIUtil.enterApp(getContext());
				((Activity)getContext()).finish();
			}
		}, DELAY);
	}
	

}
