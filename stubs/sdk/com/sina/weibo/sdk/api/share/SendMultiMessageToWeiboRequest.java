/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	void fill(Intent intent) {
		if (multiMessage.textObject != null) {
			intent.putExtra("_weibo_message_text", multiMessage.textObject.text);
		}
		if (multiMessage.imageObject != null) {
			intent.putExtra("_weibo_message_image", multiMessage.imageObject.image);
		}
		WeiboShareAPI.putWebpage(intent, multiMessage.mediaObject);
	}
}
