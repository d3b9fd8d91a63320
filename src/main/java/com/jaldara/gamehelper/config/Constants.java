/*
 * Shared fixed values used across the app: bundle and preference keys, menu sort ids, install and
 * uninstall codes, package-type flags, package names and input-checking regexes. It has no
 * behaviour.
 */
package com.jaldara.gamehelper.config;

public class Constants {
	
	public static final  String  update="update";
	
	public static final int MENU_CATEGROY_KEY=1;
	public static final int MENU_TIME_KEY=2;
	public static final int MENU_SIZE_KEY=3;
	public static final int MENU_NAME_KEY=4;
	
	public static final String DIALOGPERKEY="dialog_key";
	public static final String MENUKEY="menu_key";
	public static final String CACHETIMEKEY="cacheTimeKey";
	
	public static final int  TYPE_INSTALL=0x1;
	public static final int  TYPE_UNINSTALL=0x2;
	
	public static final String INSTALLED_ACTION="installed";
	
	public static final String UNINSTALLED_ACTION="uninstalled";
	
	public static final String INSTALLED_BUNDLE="bundle";
	
	// 表示新安装
	public static final String BUNDLE_TYPE="type";
	public static final int BUNDLE_TYPE_INSTALL=0X01;
	// 表示卸载
	public static final int BUNDLE_TYPE_UNINSTALL=0X02;
	
	public static final int TYPE_APK=0x1;
	public static final int TYPE_GPK=0x2;
	
	public static final String PACKAGENAME="com.kkinstaller.helper".intern();
	
	public static final String jaldara_package="com.jaldara.market".intern();
	
	public static final String SERPATH="/scaned.ser";
	
	
	
	
	/**
	 * Matches a whole string of 6 to 17 ASCII letters or digits. Any other character fails.
	 */
	public static final String REGULAR_PWD="^[0-9a-zA-Z]{6,17}$";

	/**
	 * Letter and digit runs before the @ may be joined by single -, +, . or ' characters. The part
	 * after it needs at least one literal dot.
	 */
	public static final String REGULAR_MAIL="[0-9a-zA-Z]+([-+.'][0-9a-zA-Z]+)*@[0-9a-zA-Z]+([-.][0-9a-zA-Z]+)*\\.[0-9a-zA-Z]+([-.][0-9a-zA-Z]+)*";

	
}
