/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 * Sign-in through the Weibo client (package com.sina.weibo): authorize() hands the app's key,
 * redirect URL and scope to the client for a result, and authorizeCallBack() turns the
 * client's answer into onComplete (its extras), onCancel or onWeiboException (its "error").
 * With no client installed it reports an exception and nothing answers for a client.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity activity;
	private final WeiboAuth weiboAuth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		try {
			activity.getPackageManager().getApplicationInfo(WEIBO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onWeiboException(new WeiboException("Weibo client is not installed"));
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
		intent.putExtra("appKey", weiboAuth.getAppKey());
		intent.putExtra("redirectUri", weiboAuth.getRedirectUrl());
		intent.putExtra("scope", weiboAuth.getScope());
		intent.putExtra("packagename", activity.getPackageName());
		activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onCancel();
		} else if (data.getStringExtra("error") != null) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onComplete(data.getExtras());
		}
	}
}
