/*
 * Converts dp to pixels using the system display density rather than any Context's.
 */
package com.altero.pugpigbolt.ui.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class Display
{
	public static int dpToPixelsRoundedUp(int dp)
	{
		// Rounds up: at density 1.5, 21dp is 31.5 and gives 32, where dpToPixels truncates to 31.
		return (int) Math.ceil(dp * (Resources.getSystem().getDisplayMetrics().density));
	}

	public static int dpToPixels(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics()
		);
	}
}
