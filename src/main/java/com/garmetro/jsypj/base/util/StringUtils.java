/*
 * Maps null to "" and returns any other string as is.
 */
package com.garmetro.jsypj.base.util;

public class StringUtils {

	/** null 转为空字符串 */
	public static String toStr(String str) {
		return str == null ? "" : str;
	}
}
