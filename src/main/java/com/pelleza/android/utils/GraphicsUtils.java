package com.pelleza.android.utils;

import android.content.Context;
import android.util.TypedValue;

public class GraphicsUtils {

	/**
	 * Density-independent pixels to pixels on this device's screen.
	 */
	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
