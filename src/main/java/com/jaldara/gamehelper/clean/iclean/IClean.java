package com.jaldara.gamehelper.clean.iclean;

import com.jaldara.gamehelper.clean.listener.CleanListener;

import java.util.List;

public interface IClean<T> {

    /**
     * onEnd code of cleanAll: nothing is left to clean.
     */
    public static final int CODE_CLEAN_ALL = 10000;
    /**
     * onEnd code of clean (a part of the rows) or of a stopped clean.
     */
    public static final int CODE_CLEAN_PART = 10001;

    public void registerListener(CleanListener listener);

    public void unregisterListener(CleanListener listener);

    public void clean(List<T> list);

    public void cleanAll(List<T> list);

    public void stop(boolean stop);
}
