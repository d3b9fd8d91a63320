/*
 * Posts appContent as the "appcontent" form field through the AbstractItemDao cycle and decodes
 * the reply as Sultgame items, with no encryption or cache. The base class handles each prepare,
 * error and complete first, and each is then passed on to an optional listener. Unlike the share
 * DAO, a cancel is not forwarded. setAppContent has to be called before the request, since prepare
 * reads it at that point.
 */
package com.jaldara.libs.dao.impl;

import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.bean.Sultgame;

/**
 * Posts the list of installed games (XML built by XmlPostUtil) and reads back those that have
 * shared saves.
 */
public class SultGameDao extends AbstractItemDao<Sultgame> {

	private PostRequest postRequest;
	private SimpleHttpListener<Sultgame> listener;
	private String appContent;

	public SultGameDao(DataView dataView, PostRequest postRequest) {
		super(dataView, postRequest);
		// Kept so that prepare can reach the post parameters of this same request.
		this.postRequest = postRequest;
	}

	public void setListener(SimpleHttpListener<Sultgame> listener) {
		this.listener = listener;
	}

	public void setAppContent(String appContent) {
		this.appContent = appContent;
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
	protected void prepare(ExecuteRequest request) {
		// The field is written into the post body each time prepare runs, so a later setAppContent
		// applies to the next request.
		postRequest.getPostParameter().put("appcontent", appContent);
		request.putInExtends("decoderesponse", false);
		request.putInExtends("class", Sultgame.class);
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
	protected Class<Sultgame> getItemClass() {
		return Sultgame.class;
	}

	@Override
	protected String getCountTag() {
		return "datas";
	}
}
