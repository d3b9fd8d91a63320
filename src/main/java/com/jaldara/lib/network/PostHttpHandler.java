/*
 * Builds an Apache HttpClient POST from a PostExecuteRequest and routes the response, the outcome,
 * upload progress and lifecycle events to the request's DataListener. processRequest chooses the
 * body: a url-encoded form or a text-only multipart when there are no binary parameters, otherwise
 * a multipart with text fields plus file parts that report upload progress through the
 * HttpAsyncTask. It keeps the built request in the uriRequest field so that processResponse can
 * pass it to the subclass's process, which turns the response into a result code. processResult
 * then maps that code to onComplete, onCancel or onError.
 */
package com.jaldara.lib.network;

import com.jaldara.lib.log.MzwLogger;
import com.jaldara.lib.utils.DataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public abstract class PostHttpHandler implements HttpHandler {

    public static final String TAG = "PostHttpHandler";
    /**
     * Set by processRequest and read by processResponse, so processRequest must run first on the
     * same instance; a later processRequest on this handler replaces it.
     */
    protected HttpUriRequest uriRequest;

    /**
     * Returns the built HttpPost, or null when anything throws, for example when the request is
     * not a PostExecuteRequest; the error is only printed.
     */
    public HttpUriRequest processRequest(ExecuteRequest request, HttpAsyncTask httpAsyncTask) {
        try {
            PostExecuteRequest req = (PostExecuteRequest) request;
            HttpPost httppost = new HttpPost(request.getUrl());
            if (req.getBinaryParameter() == null) {
                List<BasicNameValuePair> param = req
                        .getParamsList(req.getPostParameter());
                // category 0: url-encoded form, otherwise multipart
                if (req.getPostRequestCategory() == 0) {
                    httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
                } else {
                    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    for (int i = 0; i < param.size(); i++) {
                        reqEntity.addPart(param.get(i).getName(), new StringBody(param
                                .get(i).getValue(), "text", Charset.forName("UTF-8")));
                    }
                    httppost.setEntity(reqEntity);
                }
            } else {
                // With binary parameters the body is always multipart, and the text fields are
                // added first as text/plain parts; a null parameter list just adds no text parts.
                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                httppost.addHeader("User-Agent", "Android");
                List<BasicNameValuePair> param = req
                        .getParamsList(req.getPostParameter());
                for (int i = 0; param != null && i < param.size(); i++) {
                    reqEntity.addPart(param.get(i).getName(), new StringBody(param
                            .get(i).getValue(), "text/plain", Charset
                            .forName("UTF-8")));
                }
                for (Map.Entry<String, PostRequest.PostContent> postContent : req.getBinaryParameter()
                        .entrySet()) {
                    PostRequest.PostContent pc = postContent.getValue();
                    File f = new File(pc.getFilePath());
                    // A path that does not exist or is a directory is logged and skipped, so the
                    // request is still sent without that part.
                    if (f.exists() && f.isFile()) {
                        FileBodyKownSizeBody fileBody;
                        // The part constructor follows which of content type and filename are set:
                        // neither gives application/octet-stream, a content type alone is used as
                        // the MIME type, and a filename, with or without a type, uses the
                        // four-argument form.
                        if (pc.getContentType() == null && pc.getFilename() == null) {
                            fileBody = new FileBodyKownSizeBody(f, httpAsyncTask);
                        } else if (pc.getContentType() != null
                                && pc.getFilename() == null) {
                            fileBody = new FileBodyKownSizeBody(f, pc.getContentType(), httpAsyncTask);
                        } else {
                            fileBody = new FileBodyKownSizeBody(f, pc.getContentType(), pc.getFilename(), httpAsyncTask);
                        }
                        reqEntity.addPart(postContent.getKey(), fileBody);
                    } else {
                        MzwLogger.e(TAG, "filePath is error!");
                    }
                }
                httppost.setEntity(reqEntity);
            }
            this.uriRequest = httppost;
            return httppost;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    protected abstract int process(HttpUriRequest uriRequest, HttpResponse response,
                                   ExecuteRequest request, HttpAsyncTask task) throws Throwable;

    /**
     * Final wrapper that does not throw: an exception from process is stored under the exception
     * out-extend for processResult and becomes RESULT_ERROR. onCompleting runs only when process
     * returns normally, including when it returns an HttpError code.
     */
    public final Integer processResponse(HttpResponse response, ExecuteRequest request,
                                         HttpAsyncTask task) {
        int result;
        try {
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

    /**
     * Success and cancel codes go to their own callbacks; any other code reaches onError with the
     * exception recorded by processResponse, falling back to the throwable passed in when none was
     * stored.
     */
    public void processResult(ExecuteRequest request, Integer resultCode,
                              Throwable throwable) {
        DataListener listener = request.getListener();
        if (resultCode == DataListener.RESULT_SUCCESS) {
            listener.onComplete(request);
        } else if (resultCode == DataListener.RESULT_CANCEL) {
            listener.onCancel();
        } else {
            Throwable t = (Throwable) request.getOutExtends("exception");
            if (t == null) {
                t = throwable;
            }
            listener.onError(resultCode, t, request);
        }
    }

    /**
     * Uses the first two values as the two onProgress arguments, so a call with fewer than two
     * values throws ArrayIndexOutOfBoundsException.
     */
    public void processProgress(ExecuteRequest request, Integer... values) {
        request.getListener().onProgress(values[0], values[1]);
    }

    public void requestPrepare(ExecuteRequest request) {
        request.getListener().onPrepare();
    }

    /**
     * File part that streams the file itself so it can report upload progress to the HttpAsyncTask
     * as bytes sent and total length.
     */
    private static class FileBodyKownSizeBody extends FileBody {

        private HttpAsyncTask httpAsyncTask;
        private File file;

        private final int PERSEND = 1500;// 每1.5秒一次

        private final float PERCENT = 0.02f; // 每百分之2发送

        private long sendTime = 0;

        /**
         * Accumulates over all writeTo calls on this instance, as nothing in this class resets it.
         */
        private int sentBytes = 0; // 已发送的总字节

        public FileBodyKownSizeBody(File file, HttpAsyncTask httpAsyncTask) {
            super(file, "application/octet-stream");
            this.file = file;
            this.httpAsyncTask = httpAsyncTask;
        }

        public FileBodyKownSizeBody(File file, String mimeType, HttpAsyncTask httpAsyncTask) {
            super(file, mimeType, null);
            this.file = file;
            this.httpAsyncTask = httpAsyncTask;
        }

        public FileBodyKownSizeBody(File file, String mimeType, String filename, HttpAsyncTask httpAsyncTask) {
            super(file, filename, mimeType, null);
            this.file = file;
            this.httpAsyncTask = httpAsyncTask;
        }

        /**
         * Passes filename before mimeType, matching the superclass order, unlike the
         * three-argument form above, which takes mimeType first.
         */
        public FileBodyKownSizeBody(File file, String filename, String mimeType, String charset, HttpAsyncTask httpAsyncTask) {
            super(file, filename, mimeType, charset);
            this.file = file;
            this.httpAsyncTask = httpAsyncTask;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Rejects a null stream before opening the file, so that case leaves no file handle
            // open.
            if (out == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            InputStream in = new FileInputStream(file);
            try {
                byte[] tmp = new byte[4096];
                int l;
                float pprogress = 0; // 前一进度
                float progress = 0; // 当前进度
                // Copies in 4096-byte chunks; after each chunk progress is the fraction sent so
                // far, e.g. 300 of 1000 bytes gives 0.3, which is handed to sendMessageByPercent.
                while ((l = in.read(tmp)) != -1) {
                    out.write(tmp, 0, l);
                    sentBytes += l;
                    progress = (float) sentBytes / getContentLength();
                    sendMessageByPercent(progress, pprogress);
                }
                // A final publish after the loop reports the completed count even if the last
                // chunk triggered none; the int cast assumes the length fits in an int.
                httpAsyncTask.publish(sentBytes, (int) getContentLength());
                out.flush();
            } finally {
                in.close();
            }
        }

        /**
         * Publishes only when progress is at least PERCENT (0.02) above pprogress.
         */
        private void sendMessageByPercent(float progress, float pprogress) {
            if (progress - pprogress >= PERCENT) {
                httpAsyncTask.publish(sentBytes, (int) getContentLength());
            }
        }

        /**
         * Time-based check: publishes at most once per PERSEND milliseconds and records when it
         * did so.
         */
        private void sendMessageByTime() {
            if (System.currentTimeMillis() - sendTime >= PERSEND) {
                httpAsyncTask.publish(sentBytes, (int) getContentLength());
                sendTime = System.currentTimeMillis();
            }
        }

    }
}
