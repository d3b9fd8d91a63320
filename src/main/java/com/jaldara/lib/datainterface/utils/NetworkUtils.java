/*
 * Prepares request parameters and reads responses: parameters are joined as key=value pairs,
 * encrypted with SecurityUtils, encoded with Base, stripped of line breaks and URL-encoded under
 * one key. decodeResponse reverses the Base and encryption steps for a response body.
 */
package com.jaldara.lib.datainterface.utils;

import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkUtils {

	/**
	 * Produces "key=<encoded>" for the whole map; any failure, including an encryption error,
	 * prints and returns null.
	 */
	public static String encodeParams(String key, HashMap<String, Object> params) {
		try {
			String result = convertParams(params);

			byte[] output = SecurityUtils.encrypt(result.getBytes("UTF-8"));

			result = Base.encode(output);
			StringBuilder sb = new StringBuilder();
			// Line breaks are removed from the encoded text before URL encoding, so the value
			// carries no %0A.
			sb.append(key).append("=").append(URLEncoder.encode(result.replace("\n", ""), "UTF-8"));
			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encodeParams(String key, String result) {
		try {
			byte[] output = SecurityUtils.encrypt(result.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			sb.append(key).append("=").append(URLEncoder.encode(Base.encode(output).replace("\n", ""), "UTF-8"));
			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * No catch here, so decoding or decryption failures reach the caller.
	 */
	public static String decodeResponse(String response) {
		byte[] input = Base.decode(response);
		byte[] output = SecurityUtils.decrypt(input);
		return new String(output, Charset.forName("UTF-8"));
	}

	/**
	 * Joins entries with "&" in HashMap iteration order, which is unspecified, then drops the
	 * trailing "&": {a=1, b=x} gives "a=1&b=x" or "b=x&a=1". Values are not URL-encoded. A null or
	 * empty map gives "", and a null value throws inside and returns null.
	 */
	public static String convertParams(HashMap<String, Object> params) {

		try {
			StringBuilder sb = new StringBuilder();
			if (params != null && params.size() > 0) {
				Iterator<Map.Entry<String, Object>> entries = params.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, Object> entry = entries.next();
					sb.append(entry.getKey()).append("=").append(entry.getValue().toString()).append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
