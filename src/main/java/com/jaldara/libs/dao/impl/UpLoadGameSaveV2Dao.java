/*
 * Uploads one save file and its icon as a multipart POST through the AbstractItemDao request
 * cycle, then forwards the outcome to a DataListener. prepare attaches both files and adds the
 * save's metadata where it is present. It then signs the request with the shared salt and appends
 * device details read from MzwConfig. setListener must be called before the request starts,
 * because every callback reaches the listener without a null check.
 */
package com.jaldara.libs.dao.impl;

import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.dao.AbstractItemDao;
import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.DataListener;
import com.jaldara.lib.utils.MD5;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.bean.UploadResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class UpLoadGameSaveV2Dao extends AbstractItemDao<UploadResult> {
	private SaveFile saveFile;
	private PostRequest postRequest;
	private DataListener listener;
	private User user;

	public UpLoadGameSaveV2Dao(SaveFile saveFile,User user, DataView dataView, PostRequest postRequest) {
		super(dataView, postRequest);
		this.saveFile = saveFile;
		this.postRequest = postRequest;
		this.user = user;
	}

	public void setListener(DataListener listener) {
		this.listener = listener;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void onError(int code, Throwable ex, Object obj) {
		super.onError(code, ex, obj);
		try {
			listener.onError(code, ex, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		try {
			listener.onPrepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(Object resultData) {
		super.onComplete(resultData);
		try {
			listener.onComplete(resultData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(long progress, long len) {
		// Unlike the other callbacks, an exception from the listener here is not caught.
		listener.onProgress(progress, len);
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
		params.clear();
		Map<String, PostRequest.PostContent> binary = postRequest.getBinaryParameter();
		Map<String, String> parameters = postRequest.getPostParameter();

		// The save goes under "files" from its local path; "iconFiles" reads the icon cache path
		// but reuses the save file's name as the part's file name.
		PostRequest.PostContent content = new PostRequest.PostContent("application/octet-stream", new File(saveFile.getLocalPath()).getName(), saveFile.getLocalPath());
		binary.put("files", content);

		PostRequest.PostContent iconContent = new PostRequest.PostContent("application/octet-stream", new File(saveFile.getLocalPath()).getName(), saveFile.getIconCachePath());
		binary.put("iconFiles", iconContent);

		// Without a user, a fixed userid is sent and authorEmail is left out.
		if (user != null) {
			parameters.put("userid", String.valueOf(user.getUserid()));
			parameters.put("authorEmail", user.getMail());
		} else {
			parameters.put("userid", String.valueOf(296894));
		}
		
		if (saveFile.getPackagename() != null)
			parameters.put("packageName", saveFile.getPackagename());

		if (saveFile.getVersionName() != null)
			parameters.put("versionName", saveFile.getVersionName());

		// A version code of -1 leaves the field out, in the same way that null leaves out the
		// other metadata.
		if (saveFile.getVersionCode() != -1)
			parameters.put("versionCode", String.valueOf(saveFile.getVersionCode()));

		if (saveFile.getAppName() != null) {
			parameters.put("appName", saveFile.getAppName());
		}

		if (saveFile.getTitle() != null)
			parameters.put("title", saveFile.getTitle());

		if (saveFile.getDescription() != null)
			parameters.put("descrption", saveFile.getDescription());

		if (saveFile.getAuthor() != null)
			parameters.put("author", saveFile.getAuthor());

		if (saveFile.getPackagename() != null)
			parameters.put("packageName", saveFile.getPackagename());

		if (saveFile.getMd5() != null)
			parameters.put("md5", saveFile.getMd5());

		// userid is read back from the map, so the signed value matches whichever userid was sent.
		// For user 42 the key is MD5(MD5("42" + md5) + SIGN_SALT), and a null md5 is concatenated
		// as "null".
		parameters.put("secret_key", MD5.md5sum(MD5.md5sum(parameters.get("userid") + saveFile.getMd5())+SaveFileSendCommentDao.SIGN_SALT));

		// Size in bytes of the save file on disk now; File.length gives 0 if the file is gone.
		parameters.put("size", "" + new File(saveFile.getLocalPath()).length());
		parameters.put("gsvVersion", "v2.0");
		// Device fields are added after secret_key is computed, so they are not part of the signed
		// string.
		initGeneralParams(parameters);
		request.putInExtends("decoderesponse", false);
		request.putInExtends("class", UploadResult.class);
	}

	@Override
	protected Class<UploadResult> getItemClass() {
		return UploadResult.class;
	}

	@Override
	protected String getCountTag() {
		return "datas";
	}

	/**
	 * Each value comes from the MzwConfig singleton, and brand and model are URL-encoded as UTF-8.
	 * A single catch covers the block, so the first missing or failing value stops the remaining
	 * keys from being added, and the error is only printed.
	 */
	private void initGeneralParams(Map<String, String> params) {
		try {
			MzwConfig config = MzwConfig.getInstance();
			String brand = (String) config.getValue("brand");
			params.put("brand", URLEncoder.encode(brand, "UTF-8"));

			String model = (String) config.getValue("model");
			params.put("model", URLEncoder.encode(model, "UTF-8"));
			params.put("mzwversion", config.getValue("mzwversion").toString());
			params.put("sysversion", config.getValue("sysversion").toString());
			params.put("cpu", config.getValue("cpu").toString());
			params.put("density", config.getValue("density").toString());
			params.put("sensor", config.getValue("sensor").toString());
			params.put("camera", config.getValue("camera").toString());
			params.put("source", MzwConfig.SOURCE);
			try {
				String language = Locale.getDefault().getLanguage();
				// A default language whose code does not contain "zh" adds en=1 through putParam.
				if (!language.toLowerCase().contains("zh")) {
					putParam("en", 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
