package com.jaldara.gamehelper.facebookpage;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

/**
 * Holds the app's native ads: the manager the splash loads for the ad page, a second manager for
 * the ad page's scroll header, and one single ad for the exit dialog.
 */
public class FacebookUtils {
    private static final String PLACEMENT_ID = "kkinstaller_native";

    public static boolean ismanagerload;
    private static NativeAdsManager manager;
    public static NativeAdsManager manager2;
    private static NativeAd staticAd;

    /** Creates the first manager and starts loading count ads. */
    public static NativeAdsManager getNativeAdsManager(Context context, NativeAdsManager.Listener listener, int count) {
        manager = new NativeAdsManager(context, PLACEMENT_ID, count);
        manager.setListener(listener);
        manager.loadAds();
        return manager;
    }

    /** The next ad of the first manager, or null while it has none. */
    public static NativeAd getManagerNextNativeAd() {
        if (manager == null || !manager.isLoaded()) {
            return null;
        }
        return manager.nextNativeAd();
    }

    /** The one ad of the exit dialog, loaded on first use; null until it is loaded. */
    public static NativeAd getStaticFacebookAd(Context context) {
        if (staticAd == null) {
            staticAd = new NativeAd(context, PLACEMENT_ID);
            staticAd.loadAd();
        }
        return staticAd.isAdLoaded() ? staticAd : null;
    }
}
