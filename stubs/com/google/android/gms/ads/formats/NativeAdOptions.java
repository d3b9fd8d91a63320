// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ads are served.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
