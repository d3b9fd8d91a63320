/*
 * Sends POST loads of GameItem rows and passes each DataListener callback on to an optional
 * SimpleHttpListener after the base class has handled it. Only the PostRequest constructor exists,
 * so the base class adds no page or pagesize. params, device values included, go into the url.
 * prepare also tells the response handler, through the decoderesponse extra, whether to decrypt.
 */
package com.jaldara.lib.datainterface.dao;

import android.os.Build;

import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.view.common.DataView;

import java.net.URLEncoder;
import java.util.List;

/**
 * Loads GameItem rows and hands them to a SimpleHttpListener. onCompleting and onComplete get the
 * same list object, so what the listener removes in onCompleting stays removed.
 */
public class GameItemDao extends AbstractItemDao<GameItem> {

	private SimpleHttpListener<GameItem> mSimpleHttpListener;
	/**
	 * Both default to true: device parameters are sent and responses are decrypted.
	 */
	private boolean generalParam = true;
	private boolean decodeReponse = true;

	public GameItemDao(DataView dataView, PostRequest postRequest) {
		super(dataView, postRequest);
	}

	/** True adds the device parameters (brand, model, versions, source) to the url. */
	public void setGeneralParam(boolean generalParam) {
		this.generalParam = generalParam;
	}

	/** False takes the response body as it comes instead of decrypting it. */
	public void setDecodeReponse(boolean decodeReponse) {
		this.decodeReponse = decodeReponse;
	}

	public void setmSimpleHttpListener(SimpleHttpListener<GameItem> mSimpleHttpListener) {
		this.mSimpleHttpListener = mSimpleHttpListener;
	}

	@Override
	protected Class<GameItem> getItemClass() {
		return GameItem.class;
	}

	@Override
	protected void prepare(ExecuteRequest request) {
		if (generalParam) {
			try {
				MzwConfig config = MzwConfig.getInstance();
				// Brand and model are URL-encoded before they enter params. A failure here is only
				// logged, and the load goes on with whatever was already put.
				params.put("brand", URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
				params.put("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
				params.put("mzwversion", String.valueOf(config.getValue("mzwversion")));
				params.put("sysversion", String.valueOf(Build.VERSION.SDK_INT));
				params.put("source", MzwConfig.SOURCE);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		request.putInExtends("decoderesponse", decodeReponse);
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		if (mSimpleHttpListener != null) {
			mSimpleHttpListener.onPrepare();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCompleting(Object data) {
		super.onCompleting(data);
		List<GameItem> rows = (List<GameItem>) ((ExecuteRequest) data).getOutExtends("datas");
		if (mSimpleHttpListener != null && rows != null) {
			// Takes the count from the request, because totalCount is set only in onComplete,
			// which runs after this call.
			mSimpleHttpListener.onCompleting(totalCount(data), rows);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(Object data) {
		super.onComplete(data);
		if (mSimpleHttpListener != null) {
			// By now super.onComplete has set totalCount; the rows handed on may be null.
			mSimpleHttpListener.onComplete(getTotalCount(),
					(List<GameItem>) ((ExecuteRequest) data).getOutExtends("datas"));
		}
	}

	@Override
	public void onError(int resultCode, Throwable throwable, Object data) {
		// The base class runs first, so a failed later page has already been rolled back when the
		// listener hears of it.
		super.onError(resultCode, throwable, data);
		if (mSimpleHttpListener != null) {
			mSimpleHttpListener.onError(resultCode, throwable, data);
		}
	}

	@Override
	public void onCancel() {
		super.onCancel();
		if (mSimpleHttpListener != null) {
			mSimpleHttpListener.onCancel();
		}
	}

	/**
	 * A missing count reads as 0, as in the base class.
	 */
	private static int totalCount(Object data) {
		Integer count = (Integer) ((ExecuteRequest) data).getOutExtends("count");
		return count == null ? 0 : count;
	}
}
