/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 * A request to the Weibo client: writes its fields into the Intent that carries it.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public abstract class BaseRequest {
	public String transaction;

	abstract void fill(Intent intent);
}
