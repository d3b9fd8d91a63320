package com.jaldara.lib.network;

import com.jaldara.lib.utils.DataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * A request sent as POST. Category 0 sends the text fields url-encoded, any other value as
 * multipart; with file parts it is always multipart.
 */
public class PostExecuteRequest extends ExecuteRequest {

    private PostRequest postRequest;
    /**
     * Stays 0, the url-encoded form, unless something sets it.
     */
    private int postRequestCategory;

    public PostExecuteRequest(String url, PostRequest postRequest, DataListener listener) {
        super(url, listener);
        // The url argument is the one sent; the PostRequest's own url is not read here.
        this.postRequest = postRequest;
    }

    public Map<String, String> getPostParameter() {
        return postRequest.getPostParameter();
    }

    public Map<String, PostRequest.PostContent> getBinaryParameter() {
        return postRequest.getBinaryParameter();
    }

    public int getPostRequestCategory() {
        return postRequestCategory;
    }

    /** The fields as name/value pairs, or null when there are none. */
    public List<BasicNameValuePair> getParamsList(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        // Keeps the map's iteration order, so a HashMap gives no fixed field order.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return list;
    }
}
