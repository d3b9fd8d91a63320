/*
 * Builds a per-user MD5 key from the user's id or name, the app key and two fixed constants.
 */
package com.jaldara.lib.datainterface.utils;

import com.jaldara.lib.constants.UserConstants;
import com.jaldara.lib.utils.core.security.SecurityUtils;

import java.util.HashMap;

public class UserUtils {
	/**
	 * The from-id wins over "username"; when both are absent, and when the app key is absent,
	 * those parts add nothing. A null map throws.
	 */
	public static String getKey(HashMap<String, Object> datas) {
		StringBuilder b = new StringBuilder();
		if (datas.get(UserConstants.PARAM_USER_FROMID) != null)
			b.append(datas.get(UserConstants.PARAM_USER_FROMID));
		else if (datas.get("username") != null)
			b.append(datas.get("username"));

		if (datas.get(UserConstants.PARAM_APPKEY) != null)
			b.append(datas.get(UserConstants.PARAM_APPKEY));

		b.append(UserConstants.SPLIT_USER_KEY).append(UserConstants.SPLIT_USER_KEY_MZW);
		return SecurityUtils.getMd5(b.toString(), "UTF-8");
	}

}
