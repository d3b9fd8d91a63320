package com.jaldara.lib.network;

import java.util.List;

/**
 * A listener that also wants the response code.
 */
public interface SimpleHttpCodeListener<T> extends SimpleHttpListener<T> {

    /**
     * Like onComplete, but also receives the response code of the request.
     */
    public void onComplete(int totalCount, int code, List<T> datas);
}
