// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): plain local ads, no network.
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal row of the manager's ads, each shown as its title and body.
 */
public class NativeAdScrollView extends HorizontalScrollView {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
            NativeAd ad = manager.nextNativeAd();
            TextView text = new TextView(context);
            text.setText(ad.getAdTitle() + "\n" + ad.getAdBody());
            text.setPadding(16, 16, 16, 16);
            row.addView(text);
        }
        addView(row);
    }
}
