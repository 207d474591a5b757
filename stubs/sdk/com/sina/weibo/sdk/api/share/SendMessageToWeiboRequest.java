/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	void fill(Intent intent) {
		WeiboShareAPI.putWebpage(intent, message.mediaObject);
	}
}
