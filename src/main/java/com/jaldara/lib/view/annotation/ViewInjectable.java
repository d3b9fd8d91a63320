package com.jaldara.lib.view.annotation;

import android.content.Context;
import android.view.View;

/**
 * A holder of views that the annotation parser can look views up in.
 */
public interface ViewInjectable {
    Context getContext();

    /**
     * May return null, and the parser then skips that field.
     */
    View findView(int id);
}
