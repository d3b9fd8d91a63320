/*
 * Sends one comment on the item named by id as a signed POST through the AbstractItemDao request
 * cycle. prepare rebuilds the post parameters from the user, the device, the id and the content.
 * setContent and a non-null user must therefore be in place before the request runs. Result
 * callbacks are passed on to the optional SimpleHttpListener, and exceptions it throws are printed
 * rather than propagated.
 */
package com.jaldara.libs.dao.impl;

import android.os.Build;

import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.datainterface.domain.Result;
import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.utils.MD5;
import com.jaldara.lib.view.common.DataView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SaveFileSendCommentDao extends AbstractItemDao<Result> {

	private String id;
	private User user;
	private SimpleHttpListener<Result> httpListener = null;
	private String content;
	private PostRequest postRequest;

	// salt appended when signing requests
	public static final String SIGN_SALT="SECRET_SALT_PLACEHOLDER";
	
	public SaveFileSendCommentDao(DataView dataView,PostRequest postRequest, SimpleHttpListener<Result> listener,  User user,String id) {
		super(dataView,postRequest);
		this.httpListener = listener;
		this.postRequest = postRequest;
		this.user = user;
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public SimpleHttpListener<Result> getmListener() {
		return httpListener;
	}

	public void setmListener(SimpleHttpListener<Result> mListener) {
		this.httpListener = mListener;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void onError(int code, Throwable ex, Object obj) {
		super.onError(code, ex, obj);
		try {
			if (httpListener != null) {
				httpListener.onError(code, ex, obj);
			}
			// clear() runs after an error even when no listener is set, whereas onComplete calls
			// it only when a listener is present.
			clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		try {
			if (httpListener != null) {
				httpListener.onPrepare();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(Object resultData) {
		super.onComplete(resultData);
		try {
			if (httpListener != null) {
				// The listener receives the total count and the parsed itemDatas, not the raw
				// resultData.
				httpListener.onComplete(getTotalCount(), itemDatas);
				clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {
		super.onCancel();
	}

	@Override
	protected String getIconPath(int pos) {
		return null;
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
	protected void prepare(ExecuteRequest request) {
		Map<String, String> hashMap = postRequest.getPostParameter();
		if (hashMap != null) {
			hashMap.clear();
		}

		// Entries are cleared first so that a reused PostRequest carries no keys from an earlier
		// send.
		hashMap.put("uid", String.valueOf(user.getUserid()));
		hashMap.put("username", user.getUsername());
		try {
			// The device value is the manufacturer, a space and the upper-cased model, URL-encoded
			// as UTF-8.
			hashMap.put("device", URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL.toUpperCase(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		hashMap.put("id", id);
		hashMap.put("comment", content);
		// The signature is the MD5 of the hex MD5 of userid + id + content, concatenated with
		// SIGN_SALT; a null content is concatenated as the text "null".
		hashMap.put("secret_key", MD5.md5sum(MD5.md5sum(user.getUserid() + id + content)+SIGN_SALT));

		// The response is not decoded by the framework and is mapped to Result.
		request.putInExtends("decoderesponse", false);
		request.putInExtends("class", Result.class);
	}

	@Override
	protected Class<Result> getItemClass() {
		return Result.class;
	}

	@Override
	protected String getCountTag() {
		return null;
	}
}
