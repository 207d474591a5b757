package com.garmetro.jsypj.base.http;

/**
 * 网络请求的回调，在主线程执行
 */
public abstract class AbHttpListener {

	/** 请求成功，content 为返回的内容 */
	public abstract void onSuccess(String content);

	/** 请求失败，content 为失败原因 */
	public abstract void onFailure(String content);
}
