/*
 * Loads dictionary rows from the server and reports the outcome to an optional ItemLoadListener.
 * Callers set the API level, the time and the listener. prepare copies the two values into the
 * request parameters when a request is built, and the result callbacks forward the start, the
 * rows, an empty result or an error to the listener.
 */
package com.jaldara.gamehelper.clean.dao;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.view.common.DataView;

import java.util.List;

/**
 * Fetches the game-data dictionary entries changed after a time (epoch ms). The query is sent
 * encrypted and the answer comes encrypted; the entries are XML rows under "datas".
 */
public class GameDataDao extends AbstractItemDao<GameDataDicItem> {

	private int apiLevel;
	private long datatime;
	private ItemLoadListener loadListener;

	public GameDataDao(DataView dataView, String url) {
		super(dataView, url);
	}

	public void setApiLevel(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	public void setDatatime(long datatime) {
		this.datatime = datatime;
	}

	public void setLoadListener(ItemLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	@Override
	protected Class<GameDataDicItem> getItemClass() {
		return GameDataDicItem.class;
	}

	@Override
	protected String getCountTag() {
		return "datas";
	}

	@Override
	protected boolean needEncypt() {
		return true;
	}

	/**
	 * Reads the fields at the moment it is called, so the setters must run before the request is
	 * prepared.
	 */
	@Override
	protected void prepare(ExecuteRequest request) {
		params.put("apilevel", apiLevel);
		params.put("datatime", datatime);
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		if (loadListener != null) {
			loadListener.onLoadStart();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object data) {
		super.onComplete(data);
		// Rows come from the response's out extras under "datas", the same tag getCountTag names.
		List<GameDataDicItem> rows = (List<GameDataDicItem>) ((ExecuteRequest) data).getOutExtends("datas");
		if (loadListener != null) {
			// A missing list and an empty list both count as empty.
			if (rows == null || rows.isEmpty()) {
				loadListener.onLoadEmpty();
			} else {
				loadListener.onLoaded(rows);
			}
		}
	}

	@Override
	public void onError(int resultCode, Throwable throwable, Object data) {
		// The base handling runs first; the listener then gets only an error signal, without the
		// code or the cause.
		super.onError(resultCode, throwable, data);
		if (loadListener != null) {
			loadListener.onLoadError();
		}
	}

	public interface ItemLoadListener {
		public void onLoadStart();

		public void onLoaded(List<GameDataDicItem> items);

		public void onLoadError();

		public void onLoadEmpty();
	}
}
