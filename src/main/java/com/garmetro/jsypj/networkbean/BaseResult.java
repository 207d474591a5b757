/*
 * Feedback reply with two read-only fields; state is text, so success is the string "200".
 */
package com.garmetro.jsypj.networkbean;

/**
 * 意见反馈接口的返回：state 为 "200" 表示成功，msg 为原因
 */
public class BaseResult {
	private String state;
	private String msg;

	public String getState() {
		return state;
	}

	public String getMsg() {
		return msg;
	}
}
