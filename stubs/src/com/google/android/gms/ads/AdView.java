/*
 * Stand-in for play-services-ads' AdView (com.google.android.gms:play-services-ads), which no
 * registry here serves; ad services are not rebuilt. A plain ViewGroup that keeps its ad size's
 * room, loads nothing and calls no listener: loadAd only writes the request to android.util.Log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
    private static final String TAG = "AdViewStub";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd (nothing is loaded) unit=" + adUnitId + " size=" + adSize + " " + request);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize != null ? Math.round(adSize.width * density) : 0;
        int height = adSize != null ? Math.round(adSize.height * density) : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
