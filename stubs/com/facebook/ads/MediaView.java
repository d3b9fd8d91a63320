// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): plain local ads, no network.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ad's media area; the stand-in's ads have no media, so it stays empty.
 */
public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
    }
}
