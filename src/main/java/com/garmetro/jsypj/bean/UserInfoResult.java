/*
 * Serializable reply for user data: result and resume are read-only, and data holds a UserInfo.
 * UserInfo is a non-static inner class, so each instance keeps a reference to the enclosing
 * UserInfoResult and is written along with it when serialized; the outer class is Serializable as
 * well, which lets that work. UserInfo fields all have setters, so its values can be changed after
 * it is created, unlike the outer fields.
 */
package com.garmetro.jsypj.bean;

import java.io.Serializable;

/**
 * 用户信息接口的返回
 */
public class UserInfoResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String resume;
	private UserInfo data;

	public String getResult() {
		return result;
	}

	public String getResume() {
		return resume;
	}

	public UserInfo getData() {
		return data;
	}

	/** 用户信息：SQH 为用户随机码，SQHKEY 为自动登录用的密钥 */
	public class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String SQH;
		private String UserName;
		private String NickName;
		private String RealName;
		private String Photo;
		private String Sex;
		private String BirthDay;
		private String MobileTel;
		private String Email;
		private String QQ;
		/**
		 * Stored as a plain String like every other field; nothing in this class hides or clears
		 * it.
		 */
		private String SQHKEY;

		public String getSQH() {
			return SQH;
		}

		/**
		 * The setters take lower-initial parameter names and assign the capitalised fields without
		 * checks.
		 */
		public void setSQH(String sQH) {
			SQH = sQH;
		}

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			UserName = userName;
		}

		public String getNickName() {
			return NickName;
		}

		public void setNickName(String nickName) {
			NickName = nickName;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public String getPhoto() {
			return Photo;
		}

		public void setPhoto(String photo) {
			Photo = photo;
		}

		public String getSex() {
			return Sex;
		}

		public void setSex(String sex) {
			Sex = sex;
		}

		public String getBirthDay() {
			return BirthDay;
		}

		public void setBirthDay(String birthDay) {
			BirthDay = birthDay;
		}

		public String getMobileTel() {
			return MobileTel;
		}

		public void setMobileTel(String mobileTel) {
			MobileTel = mobileTel;
		}

		public String getEmail() {
			return Email;
		}

		public void setEmail(String email) {
			Email = email;
		}

		public String getQQ() {
			return QQ;
		}

		public void setQQ(String qQ) {
			QQ = qQ;
		}

		public String getSQHKEY() {
			return SQHKEY;
		}

		public void setSQHKEY(String sQHKEY) {
			SQHKEY = sQHKEY;
		}
	}
}
