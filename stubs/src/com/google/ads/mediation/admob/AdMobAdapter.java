/*
 * Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter, part of
 * play-services-ads), which no registry here serves. The app only names its class, as the key of
 * the network extras of an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
