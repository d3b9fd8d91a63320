/*
 * Network callback that reacts only to failures, showing a short toast; the prepare, complete,
 * progress and cancel callbacks do nothing.
 */
package com.jaldara.gamehelper.listener.impl;

import android.content.Context;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.lib.network.HttpError;
import com.jaldara.lib.network.SimpleHttpListener;

import java.util.List;

public class HttpSimpleListenerImpl<T> implements SimpleHttpListener<T> {

    private Context context;

    public HttpSimpleListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onError(int resultCode, Throwable ex, Object obj) {
        // Result codes found in HttpError.httpErrorDict show their mapped message; any code not in
        // that table falls back to the mzw_net_unkonw string.
        if (HttpError.httpErrorDict.containsKey(resultCode)) {
            Toast.makeText(context, HttpError.httpErrorDict.get(resultCode),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.mzw_net_unkonw, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onComplete(int totalCount, List<T> datas) {
    }

    @Override
    public void onCompleting(int totalCount, List<T> datas) {

    }

    @Override
    public void onCancel() {
    }
}
