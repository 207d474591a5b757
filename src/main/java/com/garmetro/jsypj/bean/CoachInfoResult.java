/*
 * List of coaches with a result string and a count. Each CoachInfo is read-only through getters
 * and serializable with a fixed version id, and its img list holds PjImg entries that are
 * serializable too, so the whole object can be written with Java serialization. Field names such
 * as pa, PDT and PCAPY stand as they are.
 */
package com.garmetro.jsypj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 教练列表
 */
public class CoachInfoResult {
	private String result;
	private int count;
	private List<CoachInfo> data;

	public String getResult() {
		return result;
	}

	public int getCount() {
		return count;
	}

	public List<CoachInfo> getData() {
		return data;
	}

	/** 教练信息 */
	public static class CoachInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String code;
		private String title;
		private String photo;
		private String pa;
		private String astate;
		private String nickname;
		private String sex;
		private String tel;
		private String mobiletel;
		/**
		 * browse and price are the only int fields; they default to 0 where the String fields
		 * default to null, so a 0 can't be told apart from an unset value.
		 */
		private int browse;
		private int price;
		private String PDT;
		private String period;
		private String scope;
		private String tag;
		private String content;
		/**
		 * Holds PjImg items; each carries only a file name.
		 */
		private List<PjImg> img;
		private String PCAPY;

		public String getCode() {
			return code;
		}

		public String getTitle() {
			return title;
		}

		public String getPhoto() {
			return photo;
		}

		public String getPa() {
			return pa;
		}

		public String getAstate() {
			return astate;
		}

		public String getNickname() {
			return nickname;
		}

		public String getSex() {
			return sex;
		}

		public String getTel() {
			return tel;
		}

		public String getMobiletel() {
			return mobiletel;
		}

		public int getBrowse() {
			return browse;
		}

		public int getPrice() {
			return price;
		}

		public String getPDT() {
			return PDT;
		}

		public String getPeriod() {
			return period;
		}

		public String getScope() {
			return scope;
		}

		public String getTag() {
			return tag;
		}

		public String getContent() {
			return content;
		}

		public List<PjImg> getImg() {
			return img;
		}

		public String getPCAPY() {
			return PCAPY;
		}
	}

	/** 教练图片 */
	public static class PjImg implements Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName;

		public String getFileName() {
			return fileName;
		}
	}
}
