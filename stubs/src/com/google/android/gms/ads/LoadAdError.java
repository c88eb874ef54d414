/*
 * Stand-in for play-services-ads' LoadAdError (see AdView.java): the type of AdListener's failure
 * callback, which the stand-in AdView never makes.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private LoadAdError() {
    }
}
