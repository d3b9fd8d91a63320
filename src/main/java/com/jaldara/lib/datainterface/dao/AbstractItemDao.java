/*
 * Pages through a server list for an adapter and a DataView. first() restarts at page 1, and
 * next() moves on while the loaded pages cover less than totalCount. Both go through load, which
 * builds the request and its url, then either replays a fresh cached page or starts an
 * HttpAsyncTask. The DAO is the request's DataListener, so its callbacks update loading, the page
 * number, itemDatas, the adapter and the view. The static CACHE is shared by every DAO and locked
 * on itself.
 */
package com.jaldara.lib.datainterface.dao;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.jaldara.lib.datainterface.utils.NetworkUtils;
import com.jaldara.lib.network.EncyptGetHttpHandler;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.HttpAsyncTask;
import com.jaldara.lib.network.HttpError;
import com.jaldara.lib.network.HttpHandler;
import com.jaldara.lib.network.PostExecuteRequest;
import com.jaldara.lib.network.PostHttpResponseHandler;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.utils.DataListener;
import com.jaldara.lib.view.common.DataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A paged item source loaded from the server. A DAO made with a url sends GET with the query
 * parameters "page", "pagesize" and those of params (encrypted into one parameter when
 * needEncypt); one made with a PostRequest sends POST to its url, params going into the url.
 * Subclasses fill params and extras in prepare. Loaded rows are appended to itemDatas; the
 * DataView, if any, shows loading, content, empty, error or server error. Pages of DAOs that want it are kept
 * in memory for the cache time.
 */
public abstract class AbstractItemDao<T> implements ItemDao<T>, DataListener {

	/** Name of the query parameter that carries the encrypted parameters. */
	public static final String ENCYPT_KEY = "p";

	/**
	 * Keyed by the full request url, query included, so each page and parameter set has its own
	 * entry. A value holds, in order, the store time in ms, a copy of the rows, the count and the
	 * code.
	 */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

	protected DataView dataView;
	protected String url;
	protected PostRequest postRequest;
	protected List<T> itemDatas = new ArrayList<T>();
	protected int totalCount;
	protected BaseAdapter adapter;
	protected HashMap<String, Object> params = new HashMap<String, Object>();

	private int pageSize = 20;
	private int currentPage;
	private boolean refresh;
	private boolean loadCount;
	/**
	 * Five minutes in milliseconds; an entry this old or older is fetched again.
	 */
	private long cachetime = 5 * 60 * 1000;
	private volatile boolean loading;
	private HttpAsyncTask task;

	public AbstractItemDao(DataView dataView, String url) {
		this.dataView = dataView;
		this.url = url;
	}

	public AbstractItemDao(DataView dataView, PostRequest postRequest) {
		this.dataView = dataView;
		this.postRequest = postRequest;
		this.url = postRequest.getUrl();
	}

	protected abstract Class<T> getItemClass();

	/** Fills params, post fields and in-extras just before the request is sent. */
	protected void prepare(ExecuteRequest request) {
	}

	protected boolean needEncypt() {
		return false;
	}

	public boolean needLoadCache() {
		return false;
	}

	protected String getCountTag() {
		return null;
	}

	protected String getIconPath(int pos) {
		return null;
	}

	@Override
	public void first() {
		first(false);
	}

	@Override
	public void first(boolean flag) {
		// Without the flag, a running load wins and the call is dropped. With it, the running
		// request is aborted and loading cleared before the new load starts.
		if (loading) {
			if (!flag) {
				return;
			}
			stopHTTP();
		}
		refresh = flag;
		currentPage = 1;
		load();
	}

	@Override
	public void next() {
		next(false);
	}

	@Override
	public void next(boolean flag) {
		// Example with pageSize 20 and totalCount 45: pages 2 and 3 load (20 and 40 are below 45),
		// then 60 stops it. Before the first answer totalCount is 0, so nothing loads.
		if (!loading && currentPage * pageSize < totalCount) {
			refresh = flag;
			currentPage++;
			load();
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		ExecuteRequest request;
		HttpHandler handler;
		if (postRequest != null) {
			request = new PostExecuteRequest(url, postRequest, this);
			handler = new PostHttpResponseHandler();
		} else {
			// Only the GET path sends page and pagesize; a POST load adds neither.
			params.put("page", currentPage);
			params.put("pagesize", pageSize);
			request = new ExecuteRequest(url, this);
			handler = new EncyptGetHttpHandler();
		}
		request.putInExtends("class", getItemClass());
		request.putInExtends("countTag", getCountTag());
		// Set before prepare so that a failure in prepare or buildUrl goes through onError, which
		// clears it again.
		loading = true;
		try {
			prepare(request);
			request.setUrl(buildUrl());
		} catch (Throwable e) {
			e.printStackTrace();
			onError(DataListener.RESULT_ERROR, e, request);
			return;
		}
		Object[] cached = null;
		// refresh skips the cache read, but onComplete still stores the new answer.
		if (!refresh && needLoadCache()) {
			synchronized (CACHE) {
				cached = CACHE.get(request.getUrl());
			}
		}
		if (cached != null && System.currentTimeMillis() - (Long) cached[0] < cachetime) {
			request.putOutExtends("datas", new ArrayList<T>((List<T>) cached[1]));
			request.putOutExtends("count", cached[2]);
			request.putOutExtends("code", cached[3]);
			// A hit replays the listener calls synchronously on the caller's thread, and
			// onComplete then stores the entry again with a new time.
			onPrepare();
			onCompleting(request);
			onComplete(request);
			return;
		}
		task = new HttpAsyncTask(request, handler).start();
	}

	private String buildUrl() {
		// Built from the base url each time, so earlier queries never pile up. A base url that
		// already has a query gets "&", any other gets "?".
		String query = needEncypt() ? NetworkUtils.encodeParams(ENCYPT_KEY, params)
				: NetworkUtils.convertParams(params);
		if (TextUtils.isEmpty(query)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public void putParam(String key, Object value) {
		params.put(key, value);
	}

	/** Aborts the request in flight; its listener gets onCancel. */
	public void stopHTTP() {
		if (task != null) {
			task.stop();
			task = null;
		}
		loading = false;
	}

	/** Drops the cached pages of this DAO's url. */
	public void deleteCache() {
		synchronized (CACHE) {
			Iterator<String> it = CACHE.keySet().iterator();
			while (it.hasNext()) {
				// The prefix match drops every page and parameter set of this url, and also any
				// other key that begins with the same text.
				if (it.next().startsWith(url)) {
					it.remove();
				}
			}
		}
	}

	@Override
	public void onPrepare() {
		// Only the first page shows the loading view, so later pages load beneath the list already
		// shown.
		if (dataView != null && currentPage <= 1) {
			dataView.showLoadingView();
		}
	}

	@Override
	public void onProgress(long max, long process) {
	}

	@Override
	public void onError(int resultCode, Throwable throwable, Object data) {
		loading = false;
		// A failed later page rolls the number back so the next next() asks for it again, and the
		// view is left as it is.
		if (currentPage > 1) {
			currentPage--;
		} else if (dataView != null) {
			if (HttpError.httpServerErrorDict.containsKey(resultCode)) {
				dataView.showServerErrorView();
			} else {
				dataView.showErrorView();
			}
		}
	}

	@Override
	public void onCompleting(Object data) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object data) {
		loading = false;
		ExecuteRequest request = (ExecuteRequest) data;
		List<T> rows = (List<T>) request.getOutExtends("datas");
		Integer count = (Integer) request.getOutExtends("count");
		// Stores a copy of the rows, so later changes to the list handed on do not reach the
		// cache.
		if (needLoadCache() && rows != null) {
			synchronized (CACHE) {
				CACHE.put(request.getUrl(), new Object[] { System.currentTimeMillis(),
						new ArrayList<T>(rows), count, request.getOutExtends("code") });
			}
		}
		if (rows != null) {
			itemDatas.addAll(rows);
		}
		// A missing count makes totalCount 0, which stops next() from loading more.
		totalCount = count == null ? 0 : count;
		loadCount = true;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (dataView != null) {
			// Only an empty first page counts as empty; an empty later page keeps the content
			// view.
			if (currentPage <= 1 && (rows == null || rows.isEmpty())) {
				dataView.showEmptyView();
			} else {
				dataView.showContentView();
			}
		}
	}

	@Override
	public void onCancel() {
		loading = false;
	}

	@Override
	public boolean isLoadCount() {
		return loadCount;
	}

	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public T getItem(int location) {
		return itemDatas.get(location);
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void clear() {
		itemDatas.clear();
		totalCount = 0;
		// With page 0 and totalCount 0, next() does nothing until first() loads again.
		currentPage = 0;
		loadCount = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	public void setRefresh(boolean isRefresh) {
		this.refresh = isRefresh;
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public void setCachetime(long mCachetime) {
		this.cachetime = mCachetime;
	}
}
