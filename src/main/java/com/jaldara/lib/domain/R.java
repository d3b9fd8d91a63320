package com.jaldara.lib.domain;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class style {
		public static final int AppBaseTheme=0x7f0a0002;

		public static final int AppTheme=0x7f0a0003;

	}
	public static final class string {
		public static final int app_name=0x7f0800c7;

	}
	public static final class drawable {
		public static final int ic_launcher=0x7f02004c;

	}
}
