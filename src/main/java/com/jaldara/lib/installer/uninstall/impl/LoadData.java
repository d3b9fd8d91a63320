/*
 * Generic loader that turns a source of type S into a T; DefaultLoadData parses JSON into a
 * DataInfo.
 */
package com.jaldara.lib.installer.uninstall.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public interface LoadData<T, S> {

    public T Load(S s) throws Exception;

    /**
     * Reads the record {"size":n,"paths":["..."]}; "paths" becomes DataInfo.getPath().
     */
    public static class DefaultLoadData implements LoadData<DataInfo, String> {

        @Override
        public DataInfo Load(String json) throws Exception {
            JSONObject o = JSON.parseObject(json);
            DataInfo info = new DataInfo();
            info.setSize(o.getLongValue("size"));
            // "paths" must be present, because getJSONArray returns null without it.
            info.setPath(o.getJSONArray("paths").toArray(new String[0]));
            return info;
        }
    }
}
