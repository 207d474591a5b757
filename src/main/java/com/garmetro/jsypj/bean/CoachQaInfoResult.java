/*
 * List of questions and answers to a coach, with a count; each entry is read-only and
 * serializable.
 */
package com.garmetro.jsypj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 教练问答列表
 */
public class CoachQaInfoResult {
	private int count;
	private List<CoachQaInfo> data;

	public int getCount() {
		return count;
	}

	public List<CoachQaInfo> getData() {
		return data;
	}

	/** 问答：提问者头像、姓名、时间、问题，rcontent 为教练的回答 */
	public static class CoachQaInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String headimg;
		private String name;
		/**
		 * The date is kept as a String with no parsing here.
		 */
		private String publish_date;
		private String content;
		private String rcontent;

		public String getHeadimg() {
			return headimg;
		}

		public String getName() {
			return name;
		}

		public String getPublish_date() {
			return publish_date;
		}

		public String getContent() {
			return content;
		}

		public String getRcontent() {
			return rcontent;
		}
	}
}
