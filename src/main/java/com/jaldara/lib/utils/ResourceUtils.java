/*
 * Looks up Android resource IDs by name through reflection on the app's generated R class, with
 * one wrapper per resource type delegating to getResource.
 */
package com.jaldara.lib.utils;

import android.content.Context;

public class ResourceUtils {

	public static int getDrawableID(Context context, String name) {
		return getResource(context, "drawable", name);
	}

	public static int getStringID(Context context, String name) {
		return getResource(context, "string", name);
	}

	public static int getDimenID(Context context, String name) {
		return getResource(context, "dimen", name);
	}

	public static int getColorID(Context context, String name) {
		return getResource(context, "color", name);
	}

	public static int getID(Context context, String name) {
		return getResource(context, "id", name);
	}

	public static int getStyleID(Context context, String name) {
		return getResource(context, "style", name);
	}
	
	public static int getLayoutID(Context context, String name) {
		return getResource(context, "layout", name);
	}

	/**
	 * Loads the nested class packageName.R$type and reads its static int field called name, so
	 * type drawable and name icon read R$drawable.icon. Any failure, such as a missing class or
	 * field, is logged and returns -1, which callers must check for.
	 */
	public static int getResource(Context context, String type, String name) {
		int ID = -1;

		try {
			Class<?> clzz = Class.forName(context.getPackageName() + ".R$"
					+ type);// 获得指定的R.java
			ID = clzz.getField(name).getInt(null); // 获得静态变量id

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ID;

	}

}
