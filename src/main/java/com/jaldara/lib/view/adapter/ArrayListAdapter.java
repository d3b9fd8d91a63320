/*
 * Keeps the rows in mList, and every mutator calls notifyDataSetChanged so attached list views
 * redraw. Subclasses must supply getView and can use mInflater to build rows. totalCount is set
 * only through setTotalCount; addAll and clear leave it alone, so it can differ from getCount
 * while more pages remain. Set as the list's scroll listener, it forwards both scroll callbacks
 * unchanged to the optional load-more listener.
 */
package com.jaldara.lib.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list, with the server's total count for paged lists. It is also the list's
 * scroll listener and passes scroll events on to the load-more listener, if one is set.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList = new ArrayList<T>();
    private int totalCount;
    private AbsListView.OnScrollListener onScrollLoadMoreListener;

    public ArrayListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across insert or remove.
        return position;
    }

    public void addAll(List<T> list) {
        // A null page adds nothing but still notifies, so the list redraws either way.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void insert(T item, int index) {
        // index must lie in 0..getCount(); otherwise List.add throws IndexOutOfBoundsException.
        mList.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first element equal to item; with no match the list is unchanged but
        // observers are still notified.
        mList.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setOnScrollLoadMoreListener(AbsListView.OnScrollListener listener) {
        onScrollLoadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no load-more listener set, scroll events are dropped.
        if (onScrollLoadMoreListener != null) {
            onScrollLoadMoreListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollLoadMoreListener != null) {
            onScrollLoadMoreListener.onScrollStateChanged(view, scrollState);
        }
    }
}
