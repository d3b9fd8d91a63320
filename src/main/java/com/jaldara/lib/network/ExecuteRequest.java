package com.jaldara.lib.network;

import com.jaldara.lib.utils.DataListener;

import java.util.HashMap;

/**
 * One request: its full url (query included), the listener that receives the results, and two maps of
 * extras. In-extras steer the handlers (class, charset, decoderesponse, countTag, codeTag);
 * out-extras carry the results (result, xml, count, datas, code, daygamecount, exception).
 */
public class ExecuteRequest {

    private String url;
    private DataListener listener;
    /**
     * Out-extras are written on the worker thread; AsyncTask makes them visible to onPostExecute
     * on the main thread.
     */
    private HashMap<String, Object> inExtends = new HashMap<String, Object>();
    private HashMap<String, Object> outExtends = new HashMap<String, Object>();

    public ExecuteRequest(String url, DataListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only takes effect before the handler builds the request from getUrl.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public DataListener getListener() {
        return listener;
    }

    public Object getInExtends(String key) {
        return inExtends.get(key);
    }

    public void putInExtends(String key, Object value) {
        inExtends.put(key, value);
    }

    /**
     * Null when the key was never put.
     */
    public Object getOutExtends(String key) {
        return outExtends.get(key);
    }

    public void putOutExtends(String key, Object value) {
        outExtends.put(key, value);
    }
}
