package com.briratec.bang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.briratec.bang.R;

/**
 * A single modal loading dialog with a spinning image and a message (stringId 0 keeps the default
 * "loading" text).
 */
public class LoadingWindow {

	/**
	 * A static field means at most one loading dialog exists across the app.
	 */
	private static Dialog sDialog;

	public static void showLoadingDialog(Context ctx, int stringId) {
		// Dismissing first means a second call replaces the dialog rather than stacking another.
		dismiss();
		sDialog = new Dialog(ctx, R.style.loading_dialog);
		sDialog.setContentView(R.layout.loading_dialog);
		// The user cannot cancel it; only dismiss() removes it.
		sDialog.setCancelable(false);
		if (stringId != 0) {
			((TextView) sDialog.findViewById(R.id.tip)).setText(stringId);
		}
		sDialog.findViewById(R.id.img).startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.loading_animation));
		sDialog.show();
	}

	public static void dismiss() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}
}
