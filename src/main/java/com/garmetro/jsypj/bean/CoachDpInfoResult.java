/*
 * List of coach reviews with a count, whose items are serializable with a fixed version id.
 */
package com.garmetro.jsypj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 教练点评列表
 */
public class CoachDpInfoResult {
	/**
	 * A count kept apart from data; nothing here ties it to data's size.
	 */
	private int count;
	private List<CoachDpInfo> data;

	public int getCount() {
		return count;
	}

	public List<CoachDpInfo> getData() {
		return data;
	}

	/** 点评：grade 为四项评分 "服务-收费-技术-车况"，agree 为点赞数 */
	public static class CoachDpInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String headimg;
		private String name;
		private String date;
		private String grade;
		private String info;
		private int agree;

		public String getId() {
			return id;
		}

		public String getHeadimg() {
			return headimg;
		}

		public String getName() {
			return name;
		}

		public String getDate() {
			return date;
		}

		public String getGrade() {
			return grade;
		}

		public String getInfo() {
			return info;
		}

		public int getAgree() {
			return agree;
		}

		/**
		 * agree is the only field with a setter; the others can't be changed through this class.
		 */
		public void setAgree(int agree) {
			this.agree = agree;
		}
	}
}
