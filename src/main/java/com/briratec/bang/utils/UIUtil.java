/*
 * Provides screen-size helpers, bottom-sheet show and hide animations, and intents for the camera,
 * gallery, main screen and picture preview. Both animations reach the activity's layout root
 * through getContentView, which must contain views with ids parent and cover.
 * popupFromBottomAnimation adds the view to parent and reveals cover. hideToBottomAnimation hides
 * cover and removes the view when its animation ends, so the two are called in that order on the
 * same view. CAMERA, GALLERY and PREVIEW are the request codes given to startActivityForResult,
 * letting the caller tell the results apart.
 */
package com.briratec.bang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briratec.bang.R;
import com.briratec.bang.activity.MainActivity;
import com.briratec.bang.activity.PreViewActivity;
import com.briratec.bang.model.Task;

import java.io.File;

public class UIUtil {
	
	public static final int CAMERA = 1;
	public static final int GALLERY = 2;
	public static final int PREVIEW = 3;
	
	
	public static int getDisplayWidth(Context ctx){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();  
		return dm.widthPixels;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5
	 * = 5.
	 */
	public static int dip2px(Context context, float dipValue) { 
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    } 
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */
    public static int px2dip(Context context, float pxValue) {  
        // Same rounding in reverse: 100px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
	
	/**
	 * 从下而上的动画效果
	 * @param v
	 */
	public static void popupFromBottomAnimation(Context ctx ,View v){
		// The view gets full width, its own height, and is pinned to the bottom; the bottom rule
		// only applies if parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		View container = getContentView((Activity) ctx);
		ViewGroup parent =  (ViewGroup)container.findViewById(R.id.parent);
		// v must have no parent yet, or addView throws IllegalStateException, so any earlier
		// hideToBottomAnimation has to have finished first.
		parent.addView(v, lp);
		v.setVisibility(View.VISIBLE);
		container.findViewById(R.id.cover).setVisibility(View.VISIBLE);
		Animation showAnimation = AnimationUtils.loadAnimation(ctx, R.anim.show_pick_animation);
		v.startAnimation(showAnimation);
	}
	
	public static void hideToBottomAnimation(final Context ctx,final View v){
		Animation hideAnimation = AnimationUtils.loadAnimation(ctx, R.anim.hide_pick_animation);
		final View container = getContentView((Activity) ctx);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Cover is hidden as soon as the slide-out starts, not after it ends.
				container.findViewById(R.id.cover).setVisibility(View.GONE);				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {			
				// Removal waits for the animation end, so the slide plays while the view is still
				// attached.
				v.setVisibility(View.INVISIBLE);
				ViewGroup parent =  (ViewGroup)container.findViewById(R.id.parent);
				parent.removeView(v);
			}
		});
		v.startAnimation(hideAnimation);		
	}
	
	/**
	 * Returns the first child of android.R.id.content, which is the root of the layout the
	 * activity set as its content.
	 */
	private static View getContentView(Activity activity){
		ViewGroup rootView  = (ViewGroup) activity.getWindow().getDecorView();  
        FrameLayout contentParent = (FrameLayout)rootView.findViewById(android.R.id.content);  
        return  contentParent.getChildAt(0);
	}
	
	
	public static void startGallery(Activity activity){
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore .Images.Media.EXTERNAL_CONTENT_URI);  
		activity.startActivityForResult(intent, GALLERY);  
	}
	
	public static void startCamera(Activity activity, String fileName){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo is written under the DCIM folder of external storage as fileName; the caller
		// needs that same name to find the image when the CAMERA result arrives.
		Uri uri = Uri.fromFile(new File(   
				Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DCIM,   
				fileName));  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);                		
        activity.startActivityForResult(intent, CAMERA);	
	}
	
	public static void enterApp(Context ctx){
		Intent intent = new Intent(ctx,MainActivity.class);
		ctx.startActivity(intent);
	}
	
	public static void toPicPreview(Context ctx,Task task, int index,String path,String thumbnail_path, Bitmap thumbnail){
		Intent intent = new Intent(ctx,PreViewActivity.class);	
		// With a bitmap, the local path and the bitmap itself are sent. Without one, path is sent
		// as "url" and thumbnail_path as "thumbnail_url".
		if(thumbnail!=null){
			intent.putExtra("path", path);
			intent.putExtra("thumbnail", thumbnail);
		}else{
			intent.putExtra("url", path);
			intent.putExtra("thumbnail_url", thumbnail_path);
		}	
		intent.putExtra("tid", task.id);
		// index must be a valid position in task.pic.
		intent.putExtra("photoName", task.pic.get(index));
		intent.putExtra("status",task.status);		
		intent.putExtra("posterId", task.poster.id);
		((Activity)ctx).startActivityForResult(intent, PREVIEW);
	}
	
	/**
	 * Splits the screen width into cnt equal widgets after two side margins and cnt-1 gaps. At
	 * 1080px and density 3, with dipLeft 10, dipMid 5 and cnt 3: 1080 - 30*2 - 15*2 = 990, and
	 * 990/3 = 330. A cnt of 0 throws ArithmeticException.
	 */
	public static int getWidgtWidth(Context ctx, int dipLeft, int dipMid, int cnt){
		int total = getDisplayWidth(ctx);
		int available = total - dip2px(ctx,dipLeft)*2-dip2px(ctx,dipMid)*(cnt-1);
		return available/cnt;
	}

}
