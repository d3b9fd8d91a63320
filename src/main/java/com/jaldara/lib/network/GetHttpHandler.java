/*
 * The base HttpHandler for GET. processRequest keeps the HttpGet it builds, so processResponse can
 * hand it to the subclass's process; the other hooks forward to the request's DataListener. The
 * code returned by process travels through HttpAsyncTask back into processResult, which picks
 * onComplete, onCancel or onError.
 */
package com.jaldara.lib.network;

import com.jaldara.lib.utils.DataListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Builds a GET of the request's url (its query already in place) and dispatches results the same
 * way as PostHttpHandler. One instance serves one request.
 */
public abstract class GetHttpHandler implements HttpHandler {

    protected HttpUriRequest uriRequest;

    public HttpUriRequest processRequest(ExecuteRequest request, HttpAsyncTask httpAsyncTask) {
        // A malformed url makes HttpGet throw; null is returned, and HttpAsyncTask turns that into
        // Unkonw.
        try {
            uriRequest = new HttpGet(request.getUrl());
            return uriRequest;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    protected abstract int process(HttpUriRequest uriRequest, HttpResponse response,
                                   ExecuteRequest request, HttpAsyncTask task) throws Throwable;

    public final Integer processResponse(HttpResponse response, ExecuteRequest request,
                                         HttpAsyncTask task) {
        int result;
        try {
            // onCompleting runs on the worker thread, only after process succeeds. A throw from
            // either is stored as the out-extra exception and the result becomes RESULT_ERROR.
            result = process(uriRequest, response, request, task);
            request.getListener().onCompleting(request);
        } catch (Throwable e) {
            request.putOutExtends("exception", e);
            e.printStackTrace();
            result = DataListener.RESULT_ERROR;
        }
        return result;
    }

    public void requestCanceled(ExecuteRequest request) {
        request.getListener().onCancel();
    }

    public void processResult(ExecuteRequest request, Integer resultCode, Throwable throwable) {
        DataListener listener = request.getListener();
        if (resultCode == DataListener.RESULT_SUCCESS) {
            listener.onComplete(request);
        } else if (resultCode == DataListener.RESULT_CANCEL) {
            listener.onCancel();
        } else {
            // The exception saved by processResponse takes precedence over the one HttpAsyncTask
            // caught, so a failure inside process reaches onError.
            Throwable t = (Throwable) request.getOutExtends("exception");
            listener.onError(resultCode, t == null ? throwable : t, request);
        }
    }

    public void processProgress(ExecuteRequest request, Integer... values) {
        // values holds bytes sent and total bytes, in the order HttpAsyncTask.publish passes them.
        request.getListener().onProgress(values[0], values[1]);
    }

    public void requestPrepare(ExecuteRequest request) {
        request.getListener().onPrepare();
    }
}
