/*
 * Mutable holder for one app parameter row, with no checks in any setter.
 */
package com.garmetro.jsypj.entity;

/**
 * app_kv 表的一行：应用参数名、值和过期时间
 */
public class AppKv {
	private int id;
	private String appKey;
	private String appVal;
	/**
	 * The expiry is kept as a String, so any parsing of it happens outside this class.
	 */
	private String appExpValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppVal() {
		return appVal;
	}

	public void setAppVal(String appVal) {
		this.appVal = appVal;
	}

	public String getAppExpValue() {
		return appExpValue;
	}

	public void setAppExpValue(String appExpValue) {
		this.appExpValue = appExpValue;
	}
}
