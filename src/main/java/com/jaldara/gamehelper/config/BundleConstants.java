package com.jaldara.gamehelper.config;

/**
 * Keys of the values passed between screens in bundles.
 */
public class BundleConstants {
    /** The SaveFile shown by the detail screen. */
    public static final String detailPage = "detailPage";
}
