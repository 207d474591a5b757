/*
 * Keeps the logged-in user's profile in static fields, so one copy is shared by the whole process
 * and read from anywhere, for example by CoachAdapter for the login flag and user name. setValues
 * copies a UserInfo in and raises the login flag; returnValues builds a new UserInfo from the
 * current fields. Values last until overwritten or the process ends.
 */
package com.garmetro.jsypj.base.global;

import com.garmetro.jsypj.bean.UserInfoResult;

/**
 * 用于程序中遍历用户信息
 * 
 */
public class UserInfoDefault {

	/**
	 * 判断用户是否登录
	 */
	private static boolean loginFlg;// 用于判断用户是否登录
	public static boolean isLoginFlg() {
		return loginFlg;
	}
	/**
	 * Setting false clears only the flag; the stored profile fields keep their last values.
	 */
	public static void setLoginFlg(boolean loginFlg) {
		UserInfoDefault.loginFlg = loginFlg;
	}

	/**
	 * 随机码
	 */
	private static String SQH;
	public static String getSQH() {
		return SQH;
	}
	public static void setSQH(String sQH) {
		SQH = sQH;
	}

	/**
	 * 用户名
	 */
	private static String UserName;
	public static String getUserName() {
		return UserName;
	}
	public static void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * 昵称
	 */
	private static String NickName;
	public static String getNickName() {
		return NickName;
	}
	public static void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * 真实姓名
	 */
	private static String RealName;
	public static String getRealName() {
		return RealName;
	}
	public static void setRealName(String realName) {
		RealName = realName;
	}

	/**
	 * 头像
	 */
	private static String Photo;
	public static String getPhoto() {
		return Photo;
	}
	public static void setPhoto(String photo) {
		Photo = photo;
	}

	/**
	 * 用户性别
	 */
	private static String Sex;
	public static String getSex() {
		return Sex;
	}
	public static void setSex(String sex) {
		Sex = sex;
	}

	/**
	 * 生日
	 */
	private static String BirthDay;
	public static String getBirthDay() {
		return BirthDay;
	}
	public static void setBirthDay(String birthDay) {
		BirthDay = birthDay;
	}

	/**
	 * 手机号码
	 */
	private static String MobileTel;
	public static String getMobileTel() {
		return MobileTel;
	}
	public static void setMobileTel(String mobileTel) {
		MobileTel = mobileTel;
	}

	/**
	 * 邮箱
	 */
	private static String Email;
	public static String getEmail() {
		return Email;
	}
	public static void setEmail(String email) {
		Email = email;
	}

	/**
	 * QQ
	 */
	private static String QQ;
	public static String getQQ() {
		return QQ;
	}
	public static void setQQ(String qQ) {
		QQ = qQ;
	}

	/**
	 * SQHKEY
	 */
	private static String SQHKEY;
	public static String getSQHKEY() {
		return SQHKEY;
	}
	public static void setSQHKEY(String sQHKEY) {
		SQHKEY = sQHKEY;
	}

	/**
	 * 接受数据存储到变量中
	 */
	public static void setValues(UserInfoResult.UserInfo userInfo){
		// A null argument changes nothing, so it neither logs in nor logs out and earlier values
		// remain.
		if(userInfo != null){
			setLoginFlg(true);
			setSQH(userInfo.getSQH());
			setUserName(userInfo.getUserName());
			setNickName(userInfo.getNickName());
			setRealName(userInfo.getRealName());
			setPhoto(userInfo.getPhoto());
			setSex(userInfo.getSex());
			setBirthDay(userInfo.getBirthDay());
			setMobileTel(userInfo.getMobileTel());
			setEmail(userInfo.getEmail());
			setQQ(userInfo.getQQ());
			setSQHKEY(userInfo.getSQHKEY());
		}
	}

	/**
	 * 将变量中的数据返回
	 */
	public static UserInfoResult.UserInfo returnValues(){
		UserInfoResult userInfoResult = new UserInfoResult();
		// UserInfo is created through an instance of UserInfoResult, so a throwaway outer object
		// is needed to construct it.
		UserInfoResult.UserInfo userInfo = userInfoResult.new UserInfo();

		// The login flag is not copied into the result; each call returns a new object, so editing
		// it does not change the stored values.
		userInfo.setSQH(SQH);
		userInfo.setUserName(UserName);
		userInfo.setNickName(NickName);
		userInfo.setRealName(RealName);
		userInfo.setPhoto(Photo);
		userInfo.setSex(Sex);
		userInfo.setBirthDay(BirthDay);
		userInfo.setMobileTel(MobileTel);
		userInfo.setEmail(Email);
		userInfo.setQQ(QQ);
		userInfo.setSQHKEY(SQHKEY);

		return userInfo;
	}
}
