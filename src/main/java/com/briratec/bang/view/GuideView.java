/*
 * First-run guide that pages through three full-size images in a ViewPager; tapping the third
 * image opens the main screen and finishes the hosting activity. The adapter hands out the same
 * three ImageViews kept in mViews, adding one on instantiate and removing it on destroy. Each page
 * view is therefore created once and reused when the user swipes back to it.
 */
package com.briratec.bang.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briratec.bang.R;
import com.briratec.bang.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideView extends FrameLayout{
	private List<View> mViews;
	private ViewPager mViewPager;

	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuideView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		// Inflated with this as root, so the pager becomes a child of this frame.
		LayoutInflater.from(getContext()).inflate(R.layout.guide_view_layout, this);
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViews = new ArrayList<View>();
		ImageView iv1 = new ImageView(getContext());
		iv1.setImageResource(R.drawable.splash_1);
		ImageView iv2 = new ImageView(getContext());
		iv2.setImageResource(R.drawable.splash_2);
		ImageView iv3 = new ImageView(getContext());
		iv3.setImageResource(R.drawable.splash_3);
		mViews.add(iv1);
		mViews.add(iv2);
		mViews.add(iv3);
		// Only the last page exits the guide; getContext must be an Activity, since it is cast in
		// order to finish it.
		iv3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				UIUtil.enterApp(getContext());				
				((Activity)getContext()).finish();
			}
		});
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so a page matches a view by
				// identity.
				return view == object;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view is detached so it can be added again later, since a view can have only
				// one parent.
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews.get(position));
				return mViews.get(position);
			}
		};
		mViewPager.setAdapter(adapter);
	}
	

}
