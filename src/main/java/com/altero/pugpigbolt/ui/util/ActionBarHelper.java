/*
 * Builds a centred ImageView from a logo drawable and places it either inside a FrameLayout or as
 * an ActionBar's custom view. Both paths share logoFromDrawable, which pads the image by fractions
 * of the theme's action-bar height read through getActionBarHeight. The FrameLayout path also adds
 * side margins chosen by the device's smallest screen width.
 */
package com.altero.pugpigbolt.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

public class ActionBarHelper
{

	public static void setLogoForActionBarView(final Context context, final FrameLayout view, final Drawable logoDrawable)
	{
		// Clearing first means repeated calls replace the old logo instead of stacking images, and
		// a null drawable leaves the frame empty.
		view.removeAllViews();

		if(logoDrawable != null)
		{
			int actualMargin;
			final int smallMargin = 32;
			final int largeMargin = 64;
			final int fiveInchPhoneScreenWidth = 320;

			int screenSizeDip = context.getResources().getConfiguration().smallestScreenWidthDp;
			// The test is strictly greater: a smallest width of 360dp gets 64dp side margins,
			// while exactly 320dp gets 32dp.
			if ((screenSizeDip > fiveInchPhoneScreenWidth)) {
				actualMargin = largeMargin;
			}
			else
			{
				actualMargin = smallMargin;
			}

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			lp.setMargins(Display.dpToPixelsRoundedUp(actualMargin), 0, Display.dpToPixelsRoundedUp(actualMargin), 0);

			view.addView(logoFromDrawable(context, logoDrawable), lp);
		}
	}

	public static void setLogoForActionBar(final Context context, final ActionBar actionBar, final Drawable logoDrawable)
	{
		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		lp.setMargins(0, 0, 0, 0);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(logoFromDrawable(context, logoDrawable), lp);
	}

	private static ImageView logoFromDrawable(final Context context, final Drawable logoDrawable)
	{
		int actionBarHeight = getActionBarHeight(context);

		// Set the logo image
		final ImageView image = new ImageView(context, null);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setImageDrawable(logoDrawable);
		image.setAdjustViewBounds(true);
		// With a 168px action bar, top padding is (int)33.6 = 33px and bottom padding is (int)16.8
		// = 16px.
		image.setPadding(0, (int) (actionBarHeight * 0.2), 0, (int) (actionBarHeight * 0.1));
		image.setAdjustViewBounds(true);

		return image;
	}

	private static int getActionBarHeight(Context context) {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// If the theme does not resolve actionBarSize the height stays 0, so the logo gets no
		// vertical padding.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
}
