/*
 * Lays plain coloured views over the system bars of a window that draws behind translucent bars.
 * The constructor checks the window flags once and adds one view per translucent bar, sized from
 * the platform's bar height. The other methods only change the visibility or colour of the views
 * that exist.
 */
package com.jaldara.gamehelper;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar and navigation bar with views laid over the
 * window's decor view. A bar that is not translucent gets no tint view.
 */
public class SystemBarTintManager {
    private View statusBarTintView;
    private View navigationBarTintView;

    /**
     * Flags are read only here, so translucency turned on later gets no tint view.
     */
    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            statusBarTintView = addTintView(activity, decor, "status_bar_height", Gravity.TOP);
        }
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            navigationBarTintView = addTintView(activity, decor, "navigation_bar_height", Gravity.BOTTOM);
        }
    }

    private static View addTintView(Activity activity, ViewGroup decor, String heightName, int gravity) {
        Resources res = activity.getResources();
        // Looks up the platform dimension by name; an id of 0 means it is missing, and the view
        // then gets height 0.
        int id = res.getIdentifier(heightName, "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        View view = new View(activity);
        // Full width and bar height, pinned by gravity to the top or bottom of the decor.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity));
        // Starts hidden; the enable methods make it visible.
        view.setVisibility(View.GONE);
        decor.addView(view);
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navigationBarTintView != null) {
            navigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets one colour for both bars and skips a bar that has no view.
     */
    public void setTintColor(int color) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
        if (navigationBarTintView != null) {
            navigationBarTintView.setBackgroundColor(color);
        }
    }
}
