/*
 * Holds the screen width in pixels, read once from the first context given to initUIUtil; later
 * init calls keep the first value, and getInstance returns null until then.
 */
package com.jaldara.lib.utils;

import android.content.Context;

public class UIUtil {

    private static UIUtil instance;

    private final int mScreenWidth;

    private UIUtil(Context context) {
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static synchronized void initUIUtil(Context context) {
        if (instance == null) {
            instance = new UIUtil(context);
        }
    }

    public static UIUtil getInstance() {
        return instance;
    }

    public int getmScreenWidth() {
        return mScreenWidth;
    }
}
