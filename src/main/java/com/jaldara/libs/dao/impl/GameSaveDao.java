/*
 * Loads lists of SaveFile items over HTTP for one of four query kinds and forwards the results to
 * a SimpleHttpListener. prepare fills request parameters and settings according to the kind. The
 * onPrepare, onComplete and onError callbacks call the parent first and the listener second.
 * addItem and removeItem edit the held item list directly and refresh the adapter.
 */
package com.jaldara.libs.dao.impl;

import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.SimpleHttpCodeListener;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.common.DataView;

import java.util.ArrayList;

public class GameSaveDao extends AbstractItemDao<SaveFile> {

	private DaoAPI api;

	/**
	 * Chooses which parameters prepare sends.
	 */
	public static enum DaoAPI {
		HotAPI, CategoryAPI, MyShareAPI, SearchAPI;
	}

	public GameSaveDao(DaoAPI api,DataView dataView, String url) {
		super(dataView, url);
		this.api = api;
	}

	public GameSaveDao(DaoAPI api,DataView dataView, String url, String userId) {
		super(dataView, url);
		this.api = api;
		this.userId = userId;
	}

	/**
	 * Puts a new item at the front by building a new list: the item, then the old items. A null
	 * list or an item already present (by equals) leaves the list and totalCount unchanged, but
	 * the adapter is refreshed either way.
	 */
	public void addItem(SaveFile saveFile) {
		if (itemDatas != null && !itemDatas.contains(saveFile)) {
			ArrayList<SaveFile> temps = new ArrayList<SaveFile>();
			temps.add(saveFile);
			if (itemDatas.size() > 0) {
				temps.addAll(itemDatas);
			}
			itemDatas = temps;
			totalCount++;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void removeItem(SaveFile saveFile) {
		itemDatas.remove(saveFile);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private SimpleHttpListener<SaveFile> listener;

	/**
	 * When true, onComplete empties the item list after handing it to the listener.
	 */
	private boolean needClear = true;

	public boolean isNeedClear() {
		return needClear;
	}

	public void setNeedClear(boolean needClear) {
		this.needClear = needClear;
	}

	private String userId;

	private String packageName;

	private String versionCode;

	private String id;

	private String searchAppName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSearchAppName() {
		return searchAppName;
	}

	public void setSearchAppName(String searchAppName) {
		this.searchAppName = searchAppName;
	}

	public void setListener(SimpleHttpListener<SaveFile> listener) {
		this.listener = listener;
	}

	@Override
	public void onError(int errorCode, Throwable errorMessage, Object objData) {
		super.onError(errorCode, errorMessage, objData);
		// Exceptions from the listener, including a null listener, are logged and do not escape
		// the callback.
		try {
			listener.onError(errorCode, errorMessage, objData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPrepare() {
		super.onPrepare();
		try {
			listener.onPrepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(Object res) {
		super.onComplete(res);
		try {
			if (listener instanceof SimpleHttpCodeListener) {
				// A SimpleHttpCodeListener also gets the request's "code" out-extend. If that
				// value is missing, unboxing it throws, the catch logs it, and no listener method
				// is called.
				int code = (Integer) ((ExecuteRequest) res).getOutExtends("code");
				((SimpleHttpCodeListener) listener).onComplete(getTotalCount(), code, itemDatas);
			} else {
				listener.onComplete(getTotalCount(), itemDatas);
			}

			// 是否清空数据
			if (needClear) {
				// The listener receives the same list object that is cleared here, so a listener
				// that keeps the reference instead of copying it sees the list emptied.
				itemDatas.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void prepare(ExecuteRequest request) {

		switch (api) {
		case SearchAPI:
			// Search is the only kind with a required parameter; a null search name makes prepare
			// throw a RuntimeException.
			if (searchAppName == null) {
				throw new RuntimeException("请求参数不能为空".intern());
			}
			params.put("search", searchAppName);
			break;
		case MyShareAPI:
			if (userId != null) {
				params.put("userid", userId);
			}
			if (packageName != null) {
				params.put("packageName", packageName);
			}
			break;
		case CategoryAPI:
			if (packageName != null) {
				params.put("packageName", packageName);
			}
			if (versionCode != null) {
				params.put("versionCode", versionCode);
			}
			if (id != null) {
				params.put("id", id);
			}
			if (packageName != null) {
				// The code tag is requested only when a package name is set. CategoryAPI has no
				// break and falls into HotAPI's, which adds nothing.
				request.putInExtends("codeTag", "code");
			}
		case HotAPI:
			break;

		default:
			break;
		}
		// Every kind ends with these settings; the count tag matches getCountTag and the item
		// class matches getItemClass.
		request.putInExtends("countTag", "datas");
		request.putInExtends("decoderesponse", false);
		request.putInExtends("class", SaveFile.class);

	}

	@Override
	protected boolean needEncypt() {
		return false;
	}

	@Override
	public void onProgress(long transferred, long totalSize) {

	}

	@Override
	public boolean needLoadCache() {
		return true;
	}

	protected String getCountTag() {
		return "datas";
	}

	protected Class getItemClass() {
		return SaveFile.class;
	}

	protected String getIconPath(int pos) {
		return null;
	}

	@Override
	public void clear() {
		super.clear();
	}

}
