/*
 * Presents a single wheel for picking a bonus from 1 to 10, starting on 5. Tapping ok reports the
 * picked value through OnBonusPickListener.onConfirm, and tapping cancel calls onCancel. Every
 * constructor calls init, which inflates the layout, wires both taps and configures the wheel.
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

public class TaskBonusWheel extends LinearLayout {

    public interface OnBonusPickListener {
        void onConfirm(int bonus);
        void onCancel();
    }

    private WheelView mWvBonus;
    private TextView mTvCancel;
    private TextView mTvOk;
    private OnBonusPickListener mOnBonusPickListener;

    public TaskBonusWheel(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TaskBonusWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskBonusWheel(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.bonus_wheel_view_layout, this);
        mTvCancel = (TextView) findViewById(R.id.cancel);
        mTvCancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnBonusPickListener != null) {
                    mOnBonusPickListener.onCancel();
                }
            }
        });
        // The ok handler reads mWvBonus, which is assigned only further down in init. This works
        // because a click can only arrive after init has returned.
        mTvOk = (TextView) findViewById(R.id.ok);
        mTvOk.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnBonusPickListener != null) {
                    // getCurrentItem is a zero-based index into an adapter that starts at 1, so
                    // one is added to get the shown value. For example, index 4 becomes a bonus of
                    // 5 and index 9 becomes 10.
                    mOnBonusPickListener.onConfirm(mWvBonus.getCurrentItem() + 1);
                }
            }
        });
        mWvBonus = (WheelView) findViewById(R.id.bonus);
        mWvBonus.setVisibleItems(5);
        // The adapter holds ten values, 1 to 10, so onConfirm always receives a bonus in that
        // range.
        mWvBonus.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 10));
        // Index 4 is the fifth entry, so the wheel opens showing a bonus of 5.
        mWvBonus.setCurrentItem(4);
        mWvBonus.setWheelBackground(R.drawable.wheel_bg_holo);
        mWvBonus.setWheelForeground(R.drawable.wheel_val_holo);
    }

    /**
     * Replaces any previous listener; passing null makes both ok and cancel do nothing.
     */
    public void setOnPickListener(OnBonusPickListener l) {
        mOnBonusPickListener = l;
    }
}
