// Replacement for the kankan wheel widget: shows the current item amid its neighbours; a vertical drag turns the wheel, a tap on a neighbour selects it.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Draws the current item in black amid grey neighbours and turns by whole rows under a drag or a
 * tap, with no scroll animation in its own code; setViewAdapter takes only a NumericWheelAdapter
 * here, where the kankan widget takes any WheelViewAdapter.
 */
public class WheelView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private NumericWheelAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrent;
	private Drawable mForeground;
	private float mDownY;
	private int mDownItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		setCurrentItem(mCurrent);
		requestLayout();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		// An out-of-range index is clamped to the nearest item here, and an empty or missing
		// adapter gives 0; the kankan widget instead leaves the current item unchanged unless the
		// wheel is cyclic.
		mCurrent = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		mForeground = getResources().getDrawable(resource);
		invalidate();
	}

	private int rowHeight() {
		return Math.max(1, getHeight() / mVisibleItems);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int row = (int) (mPaint.getTextSize() * 2);
		setMeasuredDimension(resolveSize(row * 3, widthMeasureSpec), resolveSize(row * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int row = rowHeight();
		int middle = mVisibleItems / 2;
		if (mForeground != null) {
			mForeground.setBounds(0, middle * row, getWidth(), (middle + 1) * row);
			mForeground.draw(canvas);
		}
		for (int i = 0; i < mVisibleItems; i++) {
			int item = mCurrent + i - middle;
			if (mAdapter != null && item >= 0 && item < mAdapter.getItemsCount()) {
				mPaint.setColor(i == middle ? Color.BLACK : Color.GRAY);
				float y = i * row + (row - mPaint.ascent() - mPaint.descent()) / 2;
				canvas.drawText(mAdapter.getItemText(item).toString(), getWidth() / 2f, y, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			mDownItem = mCurrent;
			break;
		case MotionEvent.ACTION_MOVE:
			setCurrentItem(mDownItem - Math.round((e.getY() - mDownY) / rowHeight()));
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(e.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				setCurrentItem(mCurrent + (int) (e.getY() / rowHeight()) - mVisibleItems / 2);
			}
			break;
		}
		return true;
	}
}
