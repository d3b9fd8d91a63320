package com.jaldara.gamehelper.clean.listener;

/**
 * Callbacks of a scanner or cleaner, delivered on the UI thread.
 */
public interface CleanListener {

    /**
     * Comes before any progress call.
     */
    public void onStart();

    /**
     * @param path the path being scanned or deleted
     */
    public void onProgress(Object path);

    /**
     * @param item the item just finished (may be null), current of total items, its size in bytes
     */
    public void onProgress(Object item, int total, int current, long size);

    /**
     * For a clean, code is IClean.CODE_CLEAN_END or IClean.CODE_CLEAN_STOP.
     */
    public void onEnd(int code);

    public void onError(int code);
}
