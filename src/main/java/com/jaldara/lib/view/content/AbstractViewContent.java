package com.jaldara.lib.view.content;

import android.app.Activity;
import android.view.View;

/**
 * A part of a screen built on an already inflated view; subclasses bind their views in onCreate.
 */
public abstract class AbstractViewContent {
    protected View parentView;
    protected Activity context;

    public AbstractViewContent(View parentView, Activity context) {
        this.parentView = parentView;
        this.context = context;
    }

    /**
     * This class never calls it. The subclass or its owner has to.
     */
    protected abstract void onCreate(View parentView, Activity context);

    /**
     * Returns null when the id is not under parentView.
     */
    public View findView(int id) {
        return parentView.findViewById(id);
    }
}
