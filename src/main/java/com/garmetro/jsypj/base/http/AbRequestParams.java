/*
 * Holds request parameters in a LinkedHashMap, so they are encoded in insertion order. Putting an
 * existing key replaces its value but keeps its first position. String values of null are stored
 * as "". NetworkWeb reads the map through getParams and uses hasFile to choose the body format.
 */
package com.garmetro.jsypj.base.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按放入的顺序保存；值为文件时以 multipart/form-data 上传
 */
public class AbRequestParams {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	public void put(String key, File file) {
		params.put(key, file);
	}

	public void setParams(String[] keys, String[] values) {
		// keys and values are paired by index. A values array shorter than keys throws
		// ArrayIndexOutOfBoundsException, and extra values are ignored.
		for (int i = 0; i < keys.length; i++) {
			put(keys[i], values[i]);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public boolean hasFile() {
		for (Object value : params.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}
}
