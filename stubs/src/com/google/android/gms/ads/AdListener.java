/*
 * Stand-in for play-services-ads' AdListener (see AdView.java). The stand-in AdView loads nothing,
 * so it never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
