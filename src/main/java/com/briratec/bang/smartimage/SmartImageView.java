/*
 * Each setImageUrl cancels the view's previous task and queues a new WebImage load, so the latest
 * URL decides the picture even when an older download finishes last.
 */
package com.briratec.bang.smartimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its bitmap from a URL off the main thread.
 */
public class SmartImageView extends ImageView {

	/**
	 * Shared by every instance, so at most four loads run at once and the rest wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

	private SmartImageTask mTask;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null);
	}

	public void setImageUrl(String url, SmartImageTask.OnCompleteListener listener) {
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = new SmartImageTask(getContext(), new WebImage(url), this, listener);
		EXECUTOR.execute(mTask);
	}
}
