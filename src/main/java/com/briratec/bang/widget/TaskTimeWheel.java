/*
 * Presents an hour wheel and a minute wheel and reports the pair through
 * OnTimePickListener.onConfirm when ok is tapped, or calls onCancel when cancel is tapped. Every
 * constructor calls init, which inflates the layout, wires the taps and configures both wheels to
 * start at 00:00. Only a time of day is picked; no date is involved.
 */
package com.briratec.bang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.bang.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TaskTimeWheel extends LinearLayout {

    public interface OnTimePickListener {
        void onConfirm(int hour, int min);
        void onCancel();
    }

    private WheelView mWvHour;
    private WheelView mWvMin;
    private TextView mTvCancel;
    private TextView mTvOk;
    private OnTimePickListener mOnTimePickListener;

    public TaskTimeWheel(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TaskTimeWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskTimeWheel(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.time_wheel_view_layout, this);
        mTvCancel = (TextView) findViewById(R.id.cancel);
        mTvCancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnTimePickListener != null) {
                    mOnTimePickListener.onCancel();
                }
            }
        });
        // The ok handler reads both wheels, which are looked up only later in init. This works
        // because clicks arrive only after init returns.
        mTvOk = (TextView) findViewById(R.id.ok);
        mTvOk.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnTimePickListener != null) {
                    // Both adapters start at 0, so the zero-based current item equals the shown
                    // number and needs no offset. For example, hour index 14 and minute index 5
                    // are reported as 14 and 5.
                    mOnTimePickListener.onConfirm(mWvHour.getCurrentItem(), mWvMin.getCurrentItem());
                }
            }
        });
        mWvHour = (WheelView) findViewById(R.id.hour);
        mWvMin = (WheelView) findViewById(R.id.min);
        mWvHour.setVisibleItems(5);
        mWvMin.setVisibleItems(5);
        // Hours run 0 to 23 and minutes 0 to 59, so onConfirm receives values in exactly those
        // ranges.
        mWvHour.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23));
        mWvMin.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59));
        // The same default index of 0 on both wheels gives the initial 00:00.
        mWvHour.setCurrentItem(0);
        mWvMin.setCurrentItem(0);
        mWvHour.setWheelBackground(R.drawable.wheel_bg_holo);
        mWvHour.setWheelForeground(R.drawable.wheel_val_holo);
        mWvMin.setWheelBackground(R.drawable.wheel_bg_holo);
        mWvMin.setWheelForeground(R.drawable.wheel_val_holo);
    }

    /**
     * Replaces any previous listener; passing null makes both ok and cancel do nothing.
     */
    public void setOnPickListener(OnTimePickListener l) {
        mOnTimePickListener = l;
    }
}
