/*
 * Holds the fixed endpoint addresses the app calls, as public static string constants read
 * directly by other classes, with no switching between hosts at runtime. They fall under two
 * hosts: one for account tasks such as verification codes for registration and new passwords,
 * account and password checks, avatar and user info changes and other-login linking, and one for
 * coach tasks such as the coach list and info, reading and posting Dp and Qa entries, Yuyue
 * submission and user update.
 */
package com.garmetro.jsypj.base.global;

public class UrlConfig {

	public static final String getRegisterVerifyCodeUrlString = "https://auth.service.example/api/register";
	public static final String getNewPwdVerifyCodeUrlString = "https://auth.service.example/api/newpwd";
	public static final String checkUserStateUrlString = "https://auth.service.example/api/chkaccount";
	public static final String checkPasswordUrlString = "https://auth.service.example/api/chkpwd";
	public static final String getCoachListUrlString = "http://api.coach.example/v1/peijia/list.php";
	public static final String getCoachInfoUrlString = "http://api.coach.example/v1/peijia/info.php";
	public static final String getCoachDpInfoUrlString = "http://api.coach.example/v1/peijia/dianping_read.php";
	public static final String postCoachDpInfoUrlString = "http://api.coach.example/v1/peijia/dianping.php";
	public static final String getCoachQaInfoUrlString = "http://api.coach.example/v1/peijia/wenda_read.php";
	public static final String postCoachQaInfoUrlString = "http://api.coach.example/v1/peijia/wenda.php";
	public static final String submitCoachYuyueUrlString = "http://api.coach.example/v1/peijia/yuyue.php";
	public static final String postUpdateUserInfoUrlString = "http://api.coach.example/v1/peijia/upuser.php";
	public static final String changeUserPhotoUrlString = "https://auth.service.example/api/upavatar";
	public static final String changeUserInfoUrlString = "https://auth.service.example/api/chguserinfo";
	public static final String postOtherLoginUrlString = "https://auth.service.example/api/applink";

}
