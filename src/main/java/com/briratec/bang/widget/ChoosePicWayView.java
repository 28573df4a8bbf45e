/*
 * Inflates a row of three controls into this LinearLayout and turns taps into callbacks. The
 * camera and gallery controls report the user's choice as the literal string "camera" or
 * "gallery", and the cancel control calls onCancel. The listener is optional and can be replaced
 * at any time. Taps made while no listener is set are dropped.
 */
package com.briratec.bang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.briratec.bang.R;

public class ChoosePicWayView extends LinearLayout {

    /**
     * onChoose only ever receives one of the two strings hard-coded in init, so implementations
     * compare against "camera" and "gallery".
     */
    public interface OnWayChooseListener {
        void onChoose(String way);
        void onCancel();
    }

    private OnWayChooseListener mOnWayChooseListener;

    public ChoosePicWayView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChoosePicWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChoosePicWayView(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this, so the children and their click handlers exist whether the
     * view comes from XML or from code. Inflating with this view as root attaches the layout as
     * children, which is why findViewById on this view finds them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.choose_way_view_layout, this);
        findViewById(R.id.camera).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnWayChooseListener != null) {
                    mOnWayChooseListener.onChoose("camera");
                }
            }
        });
        findViewById(R.id.gallery).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnWayChooseListener != null) {
                    mOnWayChooseListener.onChoose("gallery");
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnWayChooseListener != null) {
                    mOnWayChooseListener.onCancel();
                }
            }
        });
    }

    /**
     * Passing null silences all three controls, because every handler checks for null before
     * calling.
     */
    public void setOnWayChooseListener(OnWayChooseListener l) {
        mOnWayChooseListener = l;
    }
}
