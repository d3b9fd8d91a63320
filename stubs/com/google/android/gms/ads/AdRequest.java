// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ads are served.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code given to onAdFailedToLoad: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
