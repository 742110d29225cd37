/*
 * Stand-in for the Google Mobile Ads AdMob adapter class, which no registry here serves. The app
 * only uses the class as the key of its network extras bundle.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
