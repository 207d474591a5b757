/*
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat), which no registry serves.
 * An analytics service: it records nothing anywhere and lets every call return.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;

public class StatService {

	public static void setDebugOn(boolean debugOn) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void bindJSInterface(Context context, WebView webView) {
	}
}
