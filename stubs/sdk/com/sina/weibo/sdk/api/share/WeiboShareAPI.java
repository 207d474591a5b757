/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 * Sharing through the Weibo client (package com.sina.weibo): a request goes to the client as
 * an Intent carrying the message's fields, and the client's answer comes back as an Intent
 * carrying _weibo_resp_errcode, which handleWeiboResponse hands to the Response. The API level
 * that the client supports is its version code.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

class WeiboShareAPI implements IWeiboShareAPI {

	static final String WEIBO_PACKAGE = "com.sina.weibo";
	static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
	static final String RESP_ERRCODE = "_weibo_resp_errcode";

	private final Context context;
	private final String appKey;

	WeiboShareAPI(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	private PackageInfo client() {
		try {
			return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return client() != null;
	}

	@Override
	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		if (intent == null || !intent.hasExtra(RESP_ERRCODE)) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra(RESP_ERRCODE, 2);
		resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
		resp.transaction = intent.getStringExtra("_weibo_transaction");
		response.onResponse(resp);
		return true;
	}

	/**
	 * showDownloadDialog is ignored here, so a missing client only makes this return false; the
	 * real SDK can also prompt to download the Weibo client.
	 */
	@Override
	public boolean checkEnvironment(boolean showDownloadDialog) {
		return isWeiboAppInstalled();
	}

	@Override
	public boolean registerApp() {
		return isWeiboAppInstalled();
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return isWeiboAppInstalled();
	}

	@Override
	public int getWeiboAppSupportAPI() {
		PackageInfo info = client();
		return info == null ? -1 : info.versionCode;
	}

	@Override
	public boolean sendRequest(BaseRequest request) {
		if (!isWeiboAppInstalled()) {
			return false;
		}
		Intent intent = new Intent(ACTION_WEIBO_ACTIVITY);
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra("_weibo_appKey", appKey);
		intent.putExtra("_weibo_appPackage", context.getPackageName());
		intent.putExtra("_weibo_transaction", request.transaction);
		request.fill(intent);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	static void putWebpage(Intent intent, WebpageObject page) {
		if (page == null) {
			return;
		}
		intent.putExtra("_weibo_webpage_identify", page.identify);
		intent.putExtra("_weibo_webpage_title", page.title);
		intent.putExtra("_weibo_webpage_description", page.description);
		intent.putExtra("_weibo_webpage_actionUrl", page.actionUrl);
		intent.putExtra("_weibo_webpage_defaultText", page.defaultText);
		intent.putExtra("_weibo_webpage_thumb", page.thumbImage);
	}
}
