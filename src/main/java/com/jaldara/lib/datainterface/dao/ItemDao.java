package com.jaldara.lib.datainterface.dao;

import android.widget.BaseAdapter;

/**
 * A paged source of items for a list.
 */
public interface ItemDao<T> {

	public void first();

	/** Loads the first page; true forces a new load even while one runs or a cached page exists. */
	public void first(boolean flag);

	public void next();

	/**
	 * True marks the load as a refresh, which skips a cached page.
	 */
	public void next(boolean flag);

	/**
	 * True once any page has answered; clear() resets it.
	 */
	public boolean isLoadCount();

	public int getCount();

	public T getItem(int location);

	public void setAdapter(BaseAdapter adapter);

	public void clear();

	public void setPageSize(int pageSize);

	public void setUrl(String url);

	public void setCurrentPage(int currentPage);

	public void setRefresh(boolean isRefresh);

	public int getTotalCount();

	public boolean isLoading();

	public void setCachetime(long mCachetime);
}
