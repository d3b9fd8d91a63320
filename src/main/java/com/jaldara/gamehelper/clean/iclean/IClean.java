package com.jaldara.gamehelper.clean.iclean;

import com.jaldara.gamehelper.clean.listener.CleanListener;

import java.util.List;

/**
 * Cleaner of rows of type T. Listeners get onStart, progress and onEnd with CODE_CLEAN_END or
 * CODE_CLEAN_STOP.
 */
public interface IClean<T> {

    /**
     * onEnd code of a clean that deleted every given row (the main button goes back to scan).
     */
    public static final int CODE_CLEAN_END = 10000;
    /**
     * onEnd code of a stopped clean: rows are left (the main button stays at clean all).
     */
    public static final int CODE_CLEAN_STOP = 10001;

    public void registerListener(CleanListener listener);

    public void clean(List<T> list);

    public void cleanAll(List<T> list);

    /**
     * true ends the clean before its next row; false lets a later clean run.
     */
    public void stop(boolean stop);
}
