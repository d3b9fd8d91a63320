/*
 * Network callback that drives a list footer for paged loading. onPrepare shows the spinner while
 * more rows load, onComplete appends the fetched rows to the adapter and records the reported
 * total, and onError decides whether the footer shows an end-of-list error. The footer's loading
 * view and text view are looked up by id inside footView and cached, and the ids can be replaced
 * before first use. When a fragment is set, result callbacks are ignored once it is no longer
 * added. Without a footView no callback changes anything, not even the adapter append in
 * onComplete.
 */
package com.jaldara.gamehelper.listener.impl;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.view.adapter.ArrayListAdapter;
import com.jaldara.libs.dao.R;

import java.util.List;

public class HttpViewListenerImpl<T> implements SimpleHttpListener<T> {

    private View loaddingView;
    private View footView;
    private TextView tagView;
    private int loaddingViewId = R.id.itemloading;
    private int tagViewId = R.id.footer;
    private int completeStr = com.kkinstaller.helper.R.string.mzw_complete;
    private int errorStr = com.kkinstaller.helper.R.string.mzw_error;
    private ArrayListAdapter<T> adapter;
    private Fragment fragment;

    public HttpViewListenerImpl(ArrayListAdapter<T> adapter, View footView) {
        this.adapter = adapter;
        this.footView = footView;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Looks the view up only on the first call and caches it, so changing loaddingViewId later has
     * no effect unless setLoaddingView(null) clears the cache.
     */
    public View getLoaddingView() {
        if (footView != null) {
            if (loaddingView == null) {
                loaddingView = footView.findViewById(loaddingViewId);
            }
            if (footView == null) {
                throw new IllegalArgumentException("loaddingView id Illegal");
            }
        }
        return loaddingView;
    }

    public void setLoaddingView(View loaddingView) {
        this.loaddingView = loaddingView;
    }

    public TextView getTagView() {
        if (footView != null) {
            if (tagView == null) {
                tagView = (TextView) footView.findViewById(tagViewId);
            }
            // A footer with no TextView at tagViewId fails here with a clear message, rather than
            // with a null pointer in the callers.
            if (tagView == null) {
                throw new IllegalArgumentException("tagViewId id Illegal");
            }
        }
        return tagView;
    }

    public void setTagView(TextView tagView) {
        this.tagView = tagView;
    }

    public int getLoaddingViewId() {
        return loaddingViewId;
    }

    public void setLoaddingViewId(int loaddingViewId) {
        this.loaddingViewId = loaddingViewId;
    }

    public int getTagViewId() {
        return tagViewId;
    }

    public void setTagViewId(int tagViewId) {
        this.tagViewId = tagViewId;
    }

    @Override
    public void onPrepare() {
        if (footView != null) {
            // An empty adapter hides the footer entirely. With rows present, the spinner shows and
            // the tag text is hidden while the next page loads.
            if (adapter.getCount() == 0) {
                footView.setVisibility(View.GONE);
            } else {
                footView.setVisibility(View.VISIBLE);
                getLoaddingView().setVisibility(View.VISIBLE);
                getTagView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(int resultCode, Throwable ex, Object obj) {
        boolean isAdded = true;
        // A set fragment that is no longer attached turns this into a no-op, so no view is touched
        // after it detaches; with no fragment, the update always runs.
        if (fragment != null && !fragment.isAdded()) {
            isAdded = false;
        }
        if (footView != null && isAdded) {
            if (adapter.getCount() == 0) {
                footView.setVisibility(View.GONE);
            } else {// 有错误，且集合一直，说明加载结束错误，加载完成 弹出提示
                if (adapter.getCount() >= adapter.getTotalCount()) {
                    footView.setVisibility(View.VISIBLE);
                    getLoaddingView().setVisibility(View.GONE);
                    getTagView().setVisibility(View.VISIBLE);
                    getTagView().setText(errorStr);
                } else {// 有错误但集合不一样，说明出现网络问题，但列表数据还能滑动加载，既 不存在错误提示
                    footView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onComplete(int totalCount, List<T> datas) {
        boolean isAdded = true;
        if (fragment != null && !fragment.isAdded()) {
            isAdded = false;
        }
        if (footView != null && isAdded) {
            // A null or empty page leaves the stored total unchanged, so the end-of-list check
            // below compares against the previous total.
            if (datas != null && datas.size() > 0) {
                adapter.addAll(datas);
                adapter.setTotalCount(totalCount);
            }
            // 加载结束时
            if (adapter.getCount() >= adapter.getTotalCount() && adapter.getCount() > 10) {
                footView.setVisibility(View.VISIBLE);
                getLoaddingView().setVisibility(View.GONE);
                getTagView().setVisibility(View.VISIBLE);
                getTagView().setText(completeStr);
            } else {
                footView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onCompleting(int totalCount, List<T> datas) {
    }

    @Override
    public void onCancel() {
    }

}
