package com.garmetro.jsypj.base.util;

public class AppConfig {

	/** 应用版本名，与 AndroidManifest 的 versionName 一致 */
	public static final String APPVERSION = "1.0";
}
