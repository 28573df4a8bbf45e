package com.briratec.bang.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briratec.bang.smartimage.SmartImageView;

/**
 * The user's avatar: an image view loading its picture from a URL.
 */
public class AvatarView extends SmartImageView {

	/**
	 * There is only the attribute constructor, so the view is built with attributes, as from a
	 * layout.
	 */
	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
