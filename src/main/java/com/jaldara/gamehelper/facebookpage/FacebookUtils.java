package com.jaldara.gamehelper.facebookpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.kkinstaller.helper.R;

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
        // Each call replaces the previous first manager, and getManagerNextNativeAd reads only the
        // newest one.
        manager = new NativeAdsManager(context, PLACEMENT_ID, count);
        manager.setListener(listener);
        manager.loadAds();
        return manager;
    }

    /** The next ad of the first manager, or null while it has none. */
    public static NativeAd getManagerNextNativeAd() {
        // Returns null rather than asking a manager that has not finished loading.
        if (manager == null || !manager.isLoaded()) {
            return null;
        }
        return manager.nextNativeAd();
    }

    /** The one ad of the exit dialog, loaded on first use; null until it is loaded. */
    public static NativeAd getStaticFacebookAd(Context context) {
        // staticAd is never reset, so only the first call's context is used and the load starts
        // only once. Later calls return null until that ad has loaded.
        if (staticAd == null) {
            staticAd = new NativeAd(context, PLACEMENT_ID);
            staticAd.loadAd();
        }
        return staticAd.isAdLoaded() ? staticAd : null;
    }

    /** Adds the next loaded ad of the first manager as the list's header; nothing while none is loaded. */
    public static void addHeaderAdView(Activity activity, ListView listView) {
        NativeAd ad = getManagerNextNativeAd();
        if (ad == null) {
            return;
        }
        // Inflated against listView with attachToRoot false, so it gets the list's layout params
        // but is added only by addHeaderView.
        View header = activity.getLayoutInflater().inflate(R.layout.k_facepage_top_item, listView, false);
        ((TextView) header.findViewById(R.id.native_ad_title)).setText(ad.getAdTitle());
        ((TextView) header.findViewById(R.id.native_ad_body)).setText(ad.getAdBody());
        // Clicks on the header go to the ad.
        ad.registerViewForInteraction(header);
        // Each call adds one more header while ads remain.
        listView.addHeaderView(header);
    }
}
