/*
 * Common reply fields, read-only; nothing in this class assigns them.
 */
package com.garmetro.jsypj.bean;

/**
 * 接口返回的结果：result 为 "success" 表示成功，resume 为提示信息，ecode 为结果代码
 */
public class BaseResult {
	private String result;
	private String resume;
	private String ecode;

	public String getResult() {
		return result;
	}

	public String getResume() {
		return resume;
	}

	public String getEcode() {
		return ecode;
	}
}
