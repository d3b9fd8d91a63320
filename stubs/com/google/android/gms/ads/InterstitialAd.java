// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ads are served.
package com.google.android.gms.ads;

public class InterstitialAd {
    /**
     * Does nothing here; the real SDK fetches an interstitial ad.
     */
    public void loadAd(AdRequest request) {
    }
}
