/*
 * Parses JSON with one shared Gson instance; a RuntimeException from parsing is logged and turned
 * into null, so every caller must check for null.
 */
package com.garmetro.jsypj.base.util;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class AbJsonUtil {

	private static final Gson GSON = new Gson();

	/** 把 json 解析为指定类的对象；内容无法解析为该类时返回 null */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (RuntimeException e) {
			LogUtil.d("AbJsonUtil", "json解析失败：" + e.getMessage());
			return null;
		}
	}
}
