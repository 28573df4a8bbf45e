/*
 * run loads the bitmap on whatever worker thread calls it, then posts to the main looper, where
 * the view and listener are touched only if cancel was not called meanwhile. A null bitmap leaves
 * the view as it was and reports onFail.
 */
package com.briratec.bang.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads a SmartImage on a worker thread and hands the bitmap to the view on the main thread.
 */
public class SmartImageTask implements Runnable {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private final Context mContext;
	private final SmartImage mImage;
	private final ImageView mView;
	private final OnCompleteListener mListener;
	private boolean mCancelled;

	public SmartImageTask(Context context, SmartImage image, ImageView view, OnCompleteListener listener) {
		mContext = context;
		mImage = image;
		mView = view;
		mListener = listener;
	}

	public void cancel() {
		mCancelled = true;
	}

	@Override
	public void run() {
		final Bitmap bitmap = mImage.getBitmap(mContext);
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Checked after loading, so a cancelled task still downloads but cannot overwrite
				// the image of a newer task on the same view.
				if (mCancelled) {
					return;
				}
				if (bitmap != null) {
					mView.setImageBitmap(bitmap);
				}
				if (mListener != null) {
					if (bitmap != null) {
						mListener.onComplete();
					} else {
						mListener.onFail();
					}
				}
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete();

		void onFail();
	}
}
