package com.jaldara.lib.network;

import android.os.AsyncTask;

import com.jaldara.lib.utils.DataListener;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Runs one request through its handler: prepare, build, send, read the response on the worker
 * thread, then hand the result code to the handler on the main thread. Network failures become
 * HttpError codes.
 */
public class HttpAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * 20000 ms, used both for connecting and for each socket read.
     */
    private static final int TIMEOUT = 20 * 1000;

    private ExecuteRequest request;
    private HttpHandler handler;
    /**
     * Written on the worker thread and read by stop on another thread.
     */
    private volatile HttpUriRequest uriRequest;
    /**
     * Set on the worker thread and read in onPostExecute on the main thread.
     */
    private Throwable throwable;

    public HttpAsyncTask(ExecuteRequest request, HttpHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    /** Starts the task on the shared pool, so requests do not wait for each other. */
    public HttpAsyncTask start() {
        // THREAD_POOL_EXECUTOR runs tasks side by side, unlike the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    /** Cancels the task and aborts a request in flight (not one whose client is being closed). */
    public void stop() {
        // Interrupting the worker does not unblock socket I/O; aborting the request does.
        cancel(true);
        // Shares the lock with the finally block, so abort never races with clearing the field.
        synchronized (this) {
            if (uriRequest != null) {
                uriRequest.abort();
            }
        }
    }

    /** Called while an upload body is written: bytes sent, total bytes. */
    public void publish(int sent, int total) {
        publishProgress(sent, total);
    }

    @Override
    protected void onPreExecute() {
        handler.requestPrepare(request);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        CloseableHttpClient client = null;
        try {
            uriRequest = handler.processRequest(request, this);
            // The handler could not build the request.
            if (uriRequest == null) {
                return HttpError.Unkonw;
            }
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT).build();
            // http only: the platform's own org.apache.http.conn.ssl classes break httpclient's SSL factory
            client = HttpClientBuilder.create().setDefaultRequestConfig(config)
                    .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
                            .<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                    .build();
            HttpResponse response = client.execute(uriRequest);
            // A cancel during execute is reported as a cancel even when a response arrived.
            if (isCancelled()) {
                return DataListener.RESULT_CANCEL;
            }
            return handler.processResponse(response, request, this);
        } catch (UnknownHostException e) {
            throwable = e;
            return HttpError.UNKNOWN_HOST;
        } catch (ConnectTimeoutException e) {
            throwable = e;
            return HttpError.CONNECT_TIMEOUT;
        } catch (SocketTimeoutException e) {
            throwable = e;
            return HttpError.SOCKET_TIMEOUT;
        } catch (Throwable e) {
            throwable = e;
            // After stop aborts the request, the client throws; while cancelled, that counts as a
            // cancel and not as an error.
            return isCancelled() ? DataListener.RESULT_CANCEL : HttpError.Unkonw;
        } finally {
            synchronized (this) {
                // Cleared so a later stop does not abort a finished request.
                uriRequest = null;
            }
            if (client != null) {
                // A new client is built for each request; a failure to close it is printed and
                // does not change the result.
                try {
                    client.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handler.processProgress(request, values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Not called after cancel; AsyncTask then calls onCancelled instead.
        handler.processResult(request, result, throwable);
    }

    @Override
    protected void onCancelled() {
        handler.requestCanceled(request);
    }
}
