/*
 * Matches 11 digits starting with 1 whose second digit is 3 to 9; nothing else may surround them,
 * and null returns false.
 */
package com.garmetro.jsypj.base.util;

import java.util.regex.Pattern;

public class PhoneNumUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否为大陆手机号码 */
	public static boolean isPhone(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
