/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves.
 * A share or a sign-in goes to the QQ client (package com.tencent.mobileqq) as an Intent
 * carrying the app id, the action and the values; AssistActivity starts it for a result on the
 * main thread and gives the client's answer to the IUiListener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;

public class Tencent {

	public static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, android.content.Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		AssistActivity.start(activity, clientIntent("action_share", params), listener);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("scope", scope);
		AssistActivity.start(activity, clientIntent("action_login", params), listener);
		return 0;
	}

	private Intent clientIntent(String action, Bundle params) {
		Intent intent = new Intent();
		intent.setClassName(QQ_PACKAGE, "com.tencent.open.agent.AgentActivity");
		intent.putExtra("key_action", action);
		intent.putExtra("appid", appId);
		intent.putExtras(params);
		return intent;
	}
}
