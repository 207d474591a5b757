/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
