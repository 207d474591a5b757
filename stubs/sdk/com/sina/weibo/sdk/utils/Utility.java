/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/** A new unique id. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
