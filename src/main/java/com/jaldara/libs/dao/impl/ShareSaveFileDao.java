/*
 * Sends one id as the "id" parameter through the AbstractItemDao request cycle, with no encryption
 * or cache, and decodes the reply as Result items. After the base class handles each stage
 * (prepare, error, complete or cancel), it passes that stage on to an optional SimpleHttpListener.
 * On complete, the listener gets the total count and itemDatas. setId has to be called before the
 * request runs, because prepare reads the field at that point.
 */
package com.jaldara.libs.dao.impl;

import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.datainterface.domain.Result;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.view.common.DataView;

/**
 * Shares an uploaded save (by its server id); the answer is one Result, code 1 meaning shared.
 */
public class ShareSaveFileDao extends AbstractItemDao<Result> {

	private SimpleHttpListener<Result> listener;
	private String id;

	public ShareSaveFileDao(DataView dataView, String url) {
		super(dataView, url);
	}

	public void setListener(SimpleHttpListener<Result> listener) {
		this.listener = listener;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void onError(int code, Throwable ex, Object obj) {
		super.onError(code, ex, obj);
		if (listener != null) {
			listener.onError(code, ex, obj);
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		if (listener != null) {
			listener.onPrepare();
		}
	}

	@Override
	public void onComplete(Object resultData) {
		super.onComplete(resultData);
		if (listener != null) {
			listener.onComplete(getTotalCount(), itemDatas);
		}
	}

	@Override
	public void onCancel() {
		super.onCancel();
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	protected void prepare(ExecuteRequest request) {
		// params is the base class's parameter map, so the id is sent as whatever setId last
		// stored.
		params.put("id", id);
		request.putInExtends("decoderesponse", false);
		request.putInExtends("class", Result.class);
	}

	@Override
	protected boolean needEncypt() {
		return false;
	}

	@Override
	public boolean needLoadCache() {
		return false;
	}

	@Override
	protected String getIconPath(int pos) {
		return null;
	}

	@Override
	protected Class<Result> getItemClass() {
		return Result.class;
	}

	@Override
	protected String getCountTag() {
		return "datas";
	}
}
