/*
 * Reply to an agree request; the nested type carries the new count.
 */
package com.garmetro.jsypj.bean;

/**
 * 点赞的结果：data.agree 为该点评的点赞数
 */
public class AgreeResult {
	private String result;
	private AgreeInfo data;

	public String getResult() {
		return result;
	}

	public AgreeInfo getData() {
		return data;
	}

	public static class AgreeInfo {
		private int agree;

		public int getAgree() {
			return agree;
		}
	}
}
