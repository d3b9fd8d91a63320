package com.jaldara.lib.datainterface.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.lib.datainterface.domain.ResponseResult;
import com.jaldara.lib.datainterface.parser.xml.XMLWorker;
import com.jaldara.lib.datainterface.parser.xml.exception.ConvertException;

import java.util.List;

/**
 * Turns a response text into a ResponseResult of beans of the given class.
 */
public interface DataParser {

	public ResponseResult parse(String text, Class<?> clazz, String countTag, String codeTag) throws ConvertException;

	/**
	 * Picks the parser by MIME type: JSON types go to fastjson, everything else to XMLWorker.
	 */
	public static class DataParserFactory {

		private static final DataParser XML = new XmlDataParser();

		private static final DataParser JSON_PARSER = new JsonDataParser();

		public static DataParser getParser(String mimeType) {
			// Any MIME type containing "json", such as application/json, goes to fastjson; null
			// falls back to XML.
			if (mimeType != null && mimeType.contains("json")) {
				return JSON_PARSER;
			}
			return XML;
		}
	}

	/**
	 * The element named countTag carries the attributes count and code; the beans are the elements
	 * named after the class.
	 */
	public static class XmlDataParser implements DataParser {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public ResponseResult parse(String text, Class<?> clazz, String countTag, String codeTag) throws ConvertException {
			Object[] r = XMLWorker.readBeanList(text, clazz, countTag, codeTag);
			ResponseResult result = new ResponseResult();
			result.setTotal((Integer) r[0]);
			result.setRows((List) r[1]);
			result.setCode((Integer) r[2]);
			return result;
		}
	}

	/**
	 * A JSON array is a plain list of rows; an object holds total, code, daygamecount and the rows
	 * under countTag when present, else under "rows".
	 */
	public static class JsonDataParser implements DataParser {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public ResponseResult parse(String text, Class<?> clazz, String countTag, String codeTag) throws ConvertException {
			try {
				ResponseResult result = new ResponseResult();
				Object json = JSON.parse(text.trim());
				if (json instanceof JSONArray) {
					List rows = ((JSONArray) json).toJavaList(clazz);
					result.setRows(rows);
					// A bare array carries no total, so total is the number of rows, and code
					// stays 0.
					result.setTotal(rows.size());
					return result;
				}
				JSONObject o = (JSONObject) json;
				// Here countTag names the rows array: {"list":[...],"total":9} with countTag
				// "list" reads the rows from list.
				JSONArray rows = o.getJSONArray(countTag != null && o.containsKey(countTag) ? countTag : "rows");
				// A missing rows array gives an empty list, never null.
				result.setRows(rows == null ? new java.util.ArrayList() : rows.toJavaList(clazz));
				// getIntValue gives 0 for a missing key.
				result.setTotal(o.getIntValue("total"));
				result.setCode(o.getIntValue(codeTag != null ? codeTag : "code"));
				result.setDaygamecount(o.getIntValue("daygamecount"));
				return result;
			} catch (RuntimeException e) {
				throw new ConvertException(e);
			}
		}
	}
}
