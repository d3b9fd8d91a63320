/*
 * Turns an XML string into a list of beans with an XmlPull parser. A start tag equal to the bean
 * class's simple name (first letter lowered by BeanUtils) creates an instance and binds the
 * BeanPropertiesDescriptor to it with updateBean; later child elements that match properties push
 * their trimmed text through the descriptor. An array property gathers "item" texts (and "subitem"
 * in two overloads) into a temporary list and pushes it as one array at its end tag. The listener
 * overload reports through callbacks, while the other two wrap any failure in ConvertException;
 * one of these also returns count and code attributes.
 */
package com.jaldara.lib.datainterface.parser.xml;

import com.jaldara.lib.datainterface.parser.xml.exception.ConvertException;
import com.jaldara.lib.utils.beanutils.BeanUtils;
import com.jaldara.lib.utils.beanutils.domain.BeanPropertiesDescriptor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 相对于<code>JAXP</code> 其性质为pull
 * 
 */
public class XMLWorker {

	/**
	 * Parses src and reports only through the listener. getConvertClass picks the bean type and
	 * getCountTag names the element whose count attribute goes to onCountLoad. onKeyLoad may
	 * supply an existing bean for an element's key attribute, and onNewLoad may replace each bean
	 * that was filled here. onLoaded receives the list. Any exception stops parsing and calls
	 * onError instead, so onLoaded is not reached then.
	 */
	public static <T> void readBeanList(String src, XmlListener<T> listener) {

		Class<T> c = listener.getConvertClass();
		String clazzTag = BeanUtils.lowerCaseFieldName(c.getSimpleName());

		String countTag = listener.getCountTag();
		ArrayList<T> datas = null;
		Object newInstance = null;
		String currentTag = null;
		int countItem = 0;
		List<Object> lsitTemp = null;
		String arrayTag = null;
		String id = null;
		BeanPropertiesDescriptor bd = null;
		// True while the current bean is newly created and its texts should be pushed; false once
		// onKeyLoad returned a bean, so text events are ignored until the next class start tag
		// sets it again.
		boolean flag = true;
		try {
			bd = new BeanPropertiesDescriptor(c, true);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(src));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The parser starts at START_DOCUMENT, so the list exists before any end tag
					// adds to it.
					datas = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					// An array property opens its collecting list at its own start tag, so items
					// written right after it, with no text between, are gathered too.
					if (flag && bd.isArray(currentTag)) {
						lsitTemp = new ArrayList<Object>();
						arrayTag = currentTag;
					}
					if (clazzTag.equals(currentTag)) {
						try {
							// getAttributeValue gives null when the attribute is absent, and that
							// null is passed to onKeyLoad.
							id = parser.getAttributeValue(null, "key");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A bean returned here is used as-is: it is added at its end tag without
						// onNewLoad and without any of its child texts.
						newInstance = listener.onKeyLoad(id);
						if(newInstance == null){
							flag = true;
						}else{
							flag = false;
						}
						
						if(flag){
							// Needs an accessible no-argument constructor; a failure lands in the
							// outer catch and ends in onError.
							newInstance = c.newInstance();
							bd.updateBean(newInstance);
						}

					}
					// Matched ignoring case, unlike the class tag. A missing or non-numeric count
					// makes Integer.valueOf throw; that is swallowed here, so onCountLoad is
					// simply not called.
					if (currentTag.equalsIgnoreCase(countTag)) {
						try {
							String v = parser.getAttributeValue(null, "count");
							countItem = Integer.valueOf(v);
							listener.onCountLoad(countItem);
						} catch (Exception e) {

						}
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					if (clazzTag.equals(endTag)) {
						if(flag){
							// The listener's return value replaces the filled bean in the list, so
							// it can substitute another object.
							newInstance = listener.onNewLoad(id,(T)newInstance);
						}
						datas.add((T) newInstance);
						newInstance = null;
					}
					// An array property closes here: the "item" texts gathered since its own start
					// tag are pushed as one array.
					if (endTag != null && endTag.equals(arrayTag)) {
						bd.push(arrayTag, lsitTemp.toArray());
						lsitTemp = null;
						arrayTag = null;
					}
					// Clearing the tag keeps whitespace text that follows an end tag from being
					// pushed into the property just closed.
					currentTag = null;
					break;
				case XmlPullParser.TEXT:
					if(!flag){
						break;
					}
					if (currentTag != null) {
						// Item texts go into the list opened by the enclosing array property's
						// start tag.
						if ("item".equals(currentTag)) {
							lsitTemp.add(parser.getText().trim());
						} else if (bd.isProperties(currentTag)) {
							// An array property's own text is skipped: its list opened at its
							// start tag.
							if (!bd.isArray(currentTag)) {
								bd.push(currentTag, parser.getText().trim());
							}
						}
					}
					break;

				}
				// Text events include whitespace between tags, which is why every pushed value is
				// trimmed.
				event = parser.next();
			}
			listener.onLoaded(datas);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError();
		}
	}

	@SuppressWarnings("unused")
	public static <T> Object[] readBeanList(String src, Class<T> c, String countTag, String codeTag ) throws ConvertException {

		String clazzTag = BeanUtils.lowerCaseFieldName(c.getSimpleName());

		ArrayList<T> datas = null;
		Object newInstance = null;
		String currentTag = null;
		int countItem = 0, codeItem = 0;
		List<Object> lsitTemp = null;
		String arrayTag = null;

		Object[] result = new Object[3];
		BeanPropertiesDescriptor bd = null;
		try {
			bd = new BeanPropertiesDescriptor(c, true);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(src));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					datas = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					// Unlike the listener overload, array detection is not gated by a key lookup.
					if (bd.isArray(currentTag)) {
						lsitTemp = new ArrayList<Object>();
						arrayTag = currentTag;
					}
					if (clazzTag.equals(currentTag)) {
						newInstance = c.newInstance();
						bd.updateBean(newInstance);
					}
					if (currentTag.equalsIgnoreCase(countTag)) {
						String v = parser.getAttributeValue(null, "count");
						if (v == null)//如果为null则为0
							v = "0";
						countItem = Integer.valueOf(v);
						
						String code = parser.getAttributeValue(null, "code");
						if (code == null)
							code = "0";
						codeItem = Integer.valueOf(code);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					if (clazzTag.equals(endTag)) {
						datas.add((T) newInstance);
						newInstance = null;
					}
					if (endTag != null && endTag.equals(arrayTag)) {
						bd.push(arrayTag, lsitTemp.toArray());
						lsitTemp = null;
						arrayTag = null;
					}
					currentTag = null;
					break;
				case XmlPullParser.TEXT:
					if (currentTag != null) {
						// Item and subitem texts are collected only while an array list is open;
						// outside one they fall through to the ordinary property check.
						if (("subitem".equals(currentTag) || "item".equals(currentTag)) && lsitTemp != null) {
							lsitTemp.add(parser.getText().trim());
						} else if (bd.isProperties(currentTag)) {
							if (!bd.isArray(currentTag)) {
								bd.push(currentTag, parser.getText().trim());
							}
						}
					}
					break;

				}
				event = parser.next();
			}
			result[0] = countItem;
			result[1] = datas;
			result[2] = codeItem;
		} catch (Exception e) {
			throw new ConvertException(e);
		}
		return result;
	}

	/**
	 * Returns just the list, which is non-null on success because it is created at START_DOCUMENT;
	 * any parse, reflection or push failure is wrapped in ConvertException.
	 */
	public static <T> ArrayList<T> readBeanList(String src, Class<T> c) throws ConvertException {
		String clazzTag = BeanUtils.lowerCaseFieldName(c.getSimpleName());
		ArrayList<T> datas = null;

		Object newInstance = null;
		String currentTag = null;

		List<Object> lsitTemp = null;
		String arrayTag = null;

		BeanPropertiesDescriptor bd = null;
		try {
			bd = new BeanPropertiesDescriptor(c, true);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(src));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					datas = new ArrayList<T>();
					break;
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					if (bd.isArray(currentTag)) {
						lsitTemp = new ArrayList<Object>();
						arrayTag = currentTag;
					}
					if (clazzTag.equals(currentTag)) {
						newInstance = c.newInstance();
						bd.updateBean(newInstance);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					if (clazzTag.equals(endTag)) {
						datas.add((T) newInstance);
						newInstance = null;
					}
					if (endTag != null && endTag.equals(arrayTag)) {
						bd.push(arrayTag, lsitTemp.toArray());
						lsitTemp = null;
						arrayTag = null;
					}
					currentTag = null;
					break;
				case XmlPullParser.TEXT:
					if (currentTag != null) {
						if (("subitem".equals(currentTag) || "item".equals(currentTag)) && lsitTemp != null) {
							lsitTemp.add(parser.getText().trim());
						} else if (bd.isProperties(currentTag)) {
							if (!bd.isArray(currentTag)) {
								bd.push(currentTag, parser.getText().trim());
							}
						}
					}
					break;

				}
				event = parser.next();
			}

		} catch (Exception e) {
			throw new ConvertException(e);
		}
		return datas;
	}
	
	public void reset(){	
	}
	
	/**
	 * Callbacks driven by the listener overload of readBeanList, in document order.
	 */
	public static interface XmlListener<T>{
		public Class<T> getConvertClass();
		public String getCountTag();
		public T onKeyLoad(String key);
		public T onNewLoad(String key,T bean);
		public void onCountLoad(int count);
		public void onLoaded(List<T> datas);
		public void onError();
	}

}
