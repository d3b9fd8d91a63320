package com.jaldara.lib.network;

import java.util.List;

/**
 * Result callbacks of a DAO. onCompleting runs on the worker thread right after parsing, the others
 * on the main thread.
 */
public interface SimpleHttpListener<T> {

    public void onPrepare();

    public void onError(int resultCode, Throwable ex, Object obj);

    /**
     * Runs on the worker thread, so it may do slow work with the parsed list but must not touch
     * views.
     */
    public void onCompleting(int totalCount, List<T> datas);

    public void onComplete(int totalCount, List<T> datas);

    public void onCancel();
}
