package com.jaldara.gamehelper.listener.impl;

import android.widget.AbsListView;

import com.jaldara.lib.datainterface.dao.ItemDao;
import com.jaldara.lib.view.adapter.ArrayListAdapter;

/**
 * Loads the next page when the list is scrolled to its last row and the adapter holds fewer rows
 * than the server's total; the dao's listener appends the page to the adapter.
 */
public class SimpleOnScrollLoadMoreListener<T> implements AbsListView.OnScrollListener {
    private ItemDao<T> dao;
    private ArrayListAdapter<T> adapter;

    public SimpleOnScrollLoadMoreListener(ItemDao<T> dao, ArrayListAdapter<T> adapter) {
        this.dao = dao;
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads only at the last row, once the first page is in and fewer rows than the total are
        // held. isLoading stops repeated onScroll calls from asking twice. At 20 of 57 rows,
        // next() runs.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && adapter.getCount() > 0 && adapter.getCount() < adapter.getTotalCount() && !dao.isLoading()) {
            dao.next();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
