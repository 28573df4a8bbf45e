// Replacement for the kankan wheel widget: the numbers min..max as wheel items.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {

	private final int mMin;
	private final int mMax;

	public NumericWheelAdapter(Context context, int min, int max) {
		mMin = min;
		mMax = max;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	public CharSequence getItemText(int index) {
		// Any index gives a number here, even outside min..max, where kankan gives null.
		return String.valueOf(mMin + index);
	}
}
