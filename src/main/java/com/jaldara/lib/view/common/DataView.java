/*
 * Each show call walks all five configured ids, making the chosen child visible and the others
 * gone. The id setters and retry settings change nothing on screen by themselves and take effect
 * only at the next show call.
 */
package com.jaldara.lib.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jaldara.lib.R;

/**
 * A container that shows one of its children at a time: the loading, content, empty, error or
 * server-error view, each found by id (the mzw_data_* ids unless set otherwise). With retry on,
 * the error views show their retry button (mzw_error_retrybtn) with the retry listener.
 */
public class DataView extends FrameLayout {
    private int loadingId = R.id.mzw_data_loading;
    private int dataId = R.id.mzw_data_content;
    private int emptyId = R.id.mzw_data_empty;
    private int errorId = R.id.mzw_data_error;
    private int serverErrorId = R.id.mzw_data_server_error;
    private boolean showRetry;
    private View.OnClickListener retryOnClickListener;

    public DataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingid(int id) {
        loadingId = id;
    }

    public void setDataId(int id) {
        dataId = id;
    }

    public void setEmptyid(int id) {
        emptyId = id;
    }

    public void setErrorId(int id) {
        errorId = id;
    }

    public void setServerErrorId(int id) {
        serverErrorId = id;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    public void setRetryOnClickListener(View.OnClickListener listener) {
        retryOnClickListener = listener;
    }

    public View getContentView() {
        return findViewById(dataId);
    }

    public View getErrorView() {
        return findViewById(errorId);
    }

    public void showLoadingView() {
        show(loadingId);
    }

    public void showContentView() {
        show(dataId);
    }

    public void showEmptyView() {
        show(emptyId);
    }

    public void showErrorView() {
        show(errorId);
    }

    public void showServerErrorView() {
        show(serverErrorId);
    }

    private void show(int shownId) {
        // An id of 0, or one not found in the layout, is skipped, so a layout may leave out
        // states; when two states share an id, that view is shown if either is chosen.
        int[] ids = {loadingId, dataId, emptyId, errorId, serverErrorId};
        for (int id : ids) {
            View child = id != 0 ? findViewById(id) : null;
            if (child != null) {
                // GONE rather than INVISIBLE, so the hidden states take no room in the frame.
                child.setVisibility(id == shownId ? View.VISIBLE : View.GONE);
            }
        }
        View shown = shownId != 0 ? findViewById(shownId) : null;
        // The retry button is looked up only inside the shown error view, so each error layout may
        // hold its own mzw_error_retrybtn; the listener is set again on every show, and a null
        // listener clears the old one.
        if (shown != null && (shownId == errorId || shownId == serverErrorId)) {
            View retry = shown.findViewById(R.id.mzw_error_retrybtn);
            if (retry != null) {
                retry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
                retry.setOnClickListener(retryOnClickListener);
            }
        }
    }
}
