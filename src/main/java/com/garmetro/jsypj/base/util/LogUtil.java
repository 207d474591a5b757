/*
 * Debug logging gate: d writes nothing until openAll sets the static flag, which then stays on for
 * the rest of the process.
 */
package com.garmetro.jsypj.base.util;

import android.util.Log;

/**
 * 日志：openAll() 之后才输出
 */
public class LogUtil {

	private static boolean open = false;

	public static void openAll() {
		open = true;
	}

	public static void d(String tag, String msg) {
		if (open) {
			Log.d(tag, msg);
		}
	}
}
