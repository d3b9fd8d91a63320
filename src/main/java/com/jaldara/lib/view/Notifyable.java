package com.jaldara.lib.view;

/**
 * Something whose shown data can be told to refresh, such as a list adapter.
 */
public interface Notifyable {
    /**
     * Same signature as BaseAdapter's method, so a BaseAdapter subclass implements this without
     * extra code.
     */
    void notifyDataSetChanged();
}
