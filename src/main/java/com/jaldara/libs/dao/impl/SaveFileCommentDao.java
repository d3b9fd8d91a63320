package com.jaldara.libs.dao.impl;

import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.bean.SaveFileComment;

/**
 * Pages through the comments of one save (by its md5). The listener gets each page on its own,
 * since the detail screen appends the pages to its adapter.
 */
public class SaveFileCommentDao extends AbstractItemDao<SaveFileComment> {

	private SimpleHttpListener<SaveFileComment> httpListener;
	private String id;

	public SaveFileCommentDao(DataView dataView, String url) {
		super(dataView, url);
	}

	public void setHttpListener(SimpleHttpListener<SaveFileComment> httpListener) {
		this.httpListener = httpListener;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void onError(int code, Throwable ex, Object obj) {
		super.onError(code, ex, obj);
		if (httpListener != null) {
			httpListener.onError(code, ex, obj);
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		if (httpListener != null) {
			httpListener.onPrepare();
		}
	}

	@Override
	public void onComplete(Object resultData) {
		// super runs first, so the listener sees whatever super put into itemDatas for this page.
		super.onComplete(resultData);
		if (httpListener != null) {
			httpListener.onComplete(getTotalCount(), itemDatas);
		}
		// The page has been handed over; the next page is passed on alone.
		itemDatas.clear();
	}

	@Override
	protected void prepare(ExecuteRequest request) {
		// id is sent as set by setId; set it before the request is prepared.
		params.put("id", id);
		request.putInExtends("decoderesponse", false);
		// The response is parsed into SaveFileComment items.
		request.putInExtends("class", SaveFileComment.class);
	}

	@Override
	protected boolean needEncypt() {
		return false;
	}

	@Override
	public boolean needLoadCache() {
		return true;
	}

	@Override
	protected String getIconPath(int pos) {
		return null;
	}

	@Override
	protected Class<SaveFileComment> getItemClass() {
		return SaveFileComment.class;
	}

	@Override
	protected String getCountTag() {
		return "datas";
	}
}
