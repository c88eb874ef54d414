package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.graphics.Point;
import android.util.Size;

/**
 * Implemented by analytics providers that track how far the reader scrolls through content. The
 * dispatcher forwards scroll updates only to providers that implement it.
 */
public interface AnalyticsScrollDepthTracking {

    void didScroll(Activity context, Point contentOffset, Size contentSize);
}
