package com.jaldara.lib.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Builds one request and turns its response into a result code (1 success, 2 cancelled, else an
 * error code) that is dispatched to the request's listener.
 */
public interface HttpHandler {

    /**
     * Returning null makes HttpAsyncTask finish with HttpError.Unkonw.
     */
    public HttpUriRequest processRequest(ExecuteRequest request, HttpAsyncTask httpAsyncTask);

    /**
     * processRequest and processResponse run on the worker thread, the other four methods on the
     * main thread.
     */
    public Integer processResponse(HttpResponse response, ExecuteRequest request, HttpAsyncTask task);

    public void requestCanceled(ExecuteRequest request);

    public void processResult(ExecuteRequest request, Integer resultCode, Throwable throwable);

    public void processProgress(ExecuteRequest request, Integer... values);

    public void requestPrepare(ExecuteRequest request);
}
