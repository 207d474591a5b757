/*
 * Saves and loads a Weibo Oauth2AccessToken in one private SharedPreferences file, using three
 * keys for the uid, the token string and the expiry time. What writeAccessToken stores,
 * readAccessToken reads back.
 */
package com.garmetro.jsypj.wbapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权的 Token 保存在 SharedPreferences 中
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token makes the call do nothing, with no error.
		if (context == null || token == null) {
			return;
		}
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the defaults are used, so a token object is still returned rather
		// than null.
		return new Oauth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, ""), pref.getString(KEY_UID, ""),
				pref.getLong(KEY_EXPIRES_TIME, 0));
	}
}
