// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): plain local ads, no network.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A native ad; loadAd fills it at once with the stand-in's own plain text. It has no images.
 */
public class NativeAd {
    private static int served;

    private String title;
    private String body;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public void loadAd() {
        synchronized (NativeAd.class) {
            served++;
            title = "Sample ad " + served;
        }
        body = "A plain ad of the ads stand-in.";
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "";
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
    }

    public static class Image {
    }
}
