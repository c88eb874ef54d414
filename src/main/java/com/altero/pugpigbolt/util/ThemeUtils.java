/*
 * Applies colours to a SwitchCompat and to an activity's status bar. Switch tints are built as
 * ColorStateLists over a fixed table of enabled and checked combinations. The status bar icon
 * style is chosen from whether the colour is light.
 */
package com.altero.pugpigbolt.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

public class ThemeUtils
{
    /**
     * The four rows cover every pair of enabled and checked, in the order that the colour arrays
     * below follow. A negated attribute means that state is absent.
     */
    private static final int[][] ENABLED_CHECKED_STATES = new int[][] {
            new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
            new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
            new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
            new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked }
    };

    public static void themeSwitch(final SwitchCompat switchCompat, final @Nullable Integer onColour, final @Nullable Integer offColour)
    {
        final int onCol = (onColour != null) ? onColour : Color.WHITE;
        final int offCol = (offColour != null) ? offColour : Color.WHITE;
        // Checked rows take the on colour and unchecked rows take the off colour, whether enabled
        // or not. A null colour falls back to white.
        int [] thumbColours = new int[] { onCol, offCol, onCol, offCol };
        // The track uses the same colours at alpha 128, about half opaque.
        int translucentOn = ColorUtils.setAlphaComponent(onCol, 128);
        int translucentOff = ColorUtils.setAlphaComponent(offCol, 128);
        int[] trackColours = new int[] { translucentOn, translucentOff, translucentOn, translucentOff };
        switchCompat.setThumbTintList(new ColorStateList(ENABLED_CHECKED_STATES, thumbColours));
        switchCompat.setTrackTintList(new ColorStateList(ENABLED_CHECKED_STATES, trackColours));
    }

    public static void themeStatusBar(Window activityWindow, @ColorInt int theColour)
    {
        activityWindow.setStatusBarColor(theColour);

        View rootView = activityWindow.getDecorView();
        int systemUiVisibility = rootView.getSystemUiVisibility();
        // A light colour sets the light status bar flag so the icons turn dark; otherwise the flag
        // is cleared. The other visibility bits are kept.
        rootView.setSystemUiVisibility((ColourUtils.isLightColor(theColour)) ?
                systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR :
                systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
    }
}
