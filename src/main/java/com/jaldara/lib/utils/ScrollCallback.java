package com.jaldara.lib.utils;

/**
 * Callback type of a list image load made while the list scrolls.
 */
public interface ScrollCallback {
}
