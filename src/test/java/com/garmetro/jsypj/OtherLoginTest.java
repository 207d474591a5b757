/*
 * Exercises login through the Weibo, QQ and WeChat clients without running any real client.
 * install registers a client package with Robolectric's package manager. Each test then plays the
 * client's part, either by feeding its answer back as an activity result or, for WeChat, by
 * building the answer Intent the SDK sends. Before a client is installed, its login icon only
 * shows a not-installed toast. An identity from a client leads to the phone-binding screen, which
 * binding checks. The Weibo test also completes binding and logs in again with the same identity,
 * once with the binding screen destroyed before the server answers.
 */
package com.garmetro.jsypj;

import static com.garmetro.jsypj.AccountTest.next;
import static com.garmetro.jsypj.AccountTest.phoneAndCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.garmetro.jsypj.activity.FillInPhoneNumActivity;
import com.garmetro.jsypj.activity.LoginActivity;
import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.wbapi.AccessTokenKeeper;
import com.garmetro.jsypj.wbapi.WBAuthActivity;
import com.garmetro.jsypj.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OtherLoginTest extends AppTestCase {

	/** The signing certificate of the WeChat client, which the WeChat SDK checks. */
	static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

	/** Makes a client app known to the package manager. */
	static void install(String packageName, String certificate) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 10352;
		// Weibo and QQ are installed with a null certificate and so have no signatures; only the
		// WeChat test passes one.
		if (certificate != null) {
			info.signatures = new Signature[]{new Signature(certificate)};
		}
		// After this the login icons stop showing the not-installed toast and go on to start the
		// client.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The Intent by which the WeChat client answers the app with resp, made as the WeChat SDK makes it. */
	static Intent wechatAnswer(BaseResp resp) {
		Bundle bundle = new Bundle();
		// The response is written into the bundle by the SDK's own method, so WXEntryActivity
		// reads back the same errCode and code that the test set.
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
		args.content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID;
		args.bundle = bundle;
		// send starts an activity from the application context, which Robolectric records instead
		// of launching. The recorded Intent is taken from the application's shadow and becomes the
		// entry screen's start Intent.
		MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
	}

	private static FillInPhoneNumActivity binding(Activity from, String applink, String openId) {
		// Checks that the previous screen started phone binding with its title and with the login
		// source and the identity's id as applink and openId. Returns the binding screen for the
		// caller to fill in.
		FillInPhoneNumActivity fill = next(from, FillInPhoneNumActivity.class);
		assertEquals("绑定手机号", ((android.widget.TextView) fill.findViewById(R.id.headTitle)).getText().toString());
		assertEquals(applink, fill.getIntent().getStringExtra("applink"));
		assertEquals(openId, fill.getIntent().getStringExtra("openId"));
		return fill;
	}

	private WBAuthActivity weiboAnswers(LoginActivity login, Intent answer) {
		// Starts Weibo login and checks the Intent addressed to the Weibo client, then returns
		// answer to the authorization screen as a RESULT_OK result. Callers install the client
		// first, because otherwise no authorization screen starts.
		login.findViewById(R.id.imgXinlangweiboLogin).performClick();
		WBAuthActivity auth = next(login, WBAuthActivity.class);
		Intent client = shadowOf(auth).getNextStartedActivity();
		assertEquals("com.sina.weibo", client.getComponent().getPackageName());
		assertEquals("YOUR_WEIBO_APP_KEY", client.getStringExtra("appKey"));
		shadowOf(auth).receiveResult(client, Activity.RESULT_OK, answer);
		return auth;
	}

	@Test
	public void weiboIdentityIsBoundToAPhoneThenLogsInDirectly() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.imgXinlangweiboLogin).performClick();
		assertEquals("登录失败，没有安装微博客户端", lastToast());

		install("com.sina.weibo", null);
		WBAuthActivity auth = weiboAnswers(login, new Intent().putExtra("access_token", "tok-2001")
				.putExtra("uid", "2001").putExtra("expires_in", "3600"));
		// The token from the client's answer is stored. After fetching the profile, the screen
		// finishes asynchronously with result code 1 and the profile as extras, the uid becoming
		// openId.
		assertEquals("tok-2001", AccessTokenKeeper.readAccessToken(auth).getToken());
		waitFor(auth::isFinishing);
		Intent profile = shadowOf(auth).getResultIntent();
		assertEquals(1, shadowOf(auth).getResultCode());
		assertEquals("2001", profile.getStringExtra("openId"));
		assertEquals("微博小驾", profile.getStringExtra("nickName"));
		assertEquals("男", profile.getStringExtra("sex"));
		assertEquals("jiangsu-suzhou", profile.getStringExtra("pca"));

		// The login screen receives that result as if the authorization screen had returned, which
		// leads to binding with applink weibo. phoneAndCode completes it, and the user is logged
		// in under the Weibo nickname.
		shadowOf(login).receiveResult(auth.getIntent(), 1, profile);
		phoneAndCode(binding(login, "weibo", "2001"), "13912345678", null, server);
		assertTrue(UserInfoDefault.isLoginFlg());
		assertEquals("微博小驾", UserInfoDefault.getNickName());

		// Logged out again, the same identity now logs in from the binding screen with only the
		// phone number typed and no code, and the binding screen finishes.
		UserInfoDefault.setLoginFlg(false);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(again).receiveResult(new Intent(again, WBAuthActivity.class), 1, profile);
		FillInPhoneNumActivity fill = binding(again, "weibo", "2001");
		AccountTest.type(fill, R.id.phoneNum, "13912345678");
		fill.findViewById(R.id.btnNext).performClick();
		waitFor(UserInfoDefault::isLoginFlg);
		assertTrue(fill.isFinishing());

		// the same, with the binding screen left before the server's answer came: the login is kept
		UserInfoDefault.setLoginFlg(false);
		// The stored username is blanked first, so the final assertion passes only if the
		// destroyed screen's reply wrote the server user's SQH.
		storeKv("username", "");
		ActivityController<FillInPhoneNumActivity> left = Robolectric.buildActivity(FillInPhoneNumActivity.class, fill.getIntent()).setup();
		AccountTest.type(left.get(), R.id.phoneNum, "13912345678");
		replyAfter(() -> {
			left.get().findViewById(R.id.btnNext).performClick();
			left.pause().stop().destroy();
		});
		waitFor(UserInfoDefault::isLoginFlg);
		assertEquals(server.users.get("13912345678").SQH, kv("username"));
	}

	@Test
	public void aWeiboProfileThatCannotBeFetchedSaysSoAndGoesBackToLogin() {
		install("com.sina.weibo", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The server address points where the profile request cannot be answered, so the screen
		// finishes with RESULT_CANCELED and the failure toast.
		System.setProperty("jsypj.server", "http://127.0.0.1:1");
		WBAuthActivity auth = weiboAnswers(login, new Intent().putExtra("access_token", "tok-2001")
				.putExtra("uid", "2001").putExtra("expires_in", "3600"));
		waitFor(auth::isFinishing);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
	}

	@Test
	public void anInvalidWeiboAnswerSaysSoAndGoesToTheMainScreen() {
		install("com.sina.weibo", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An answer without an access token fails without waiting: the toast, the start of the
		// main screen and the finish are all checked with no waitFor.
		WBAuthActivity auth = weiboAnswers(login, new Intent().putExtra("uid", "2001"));
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
		assertTrue(auth.isFinishing());
	}

	@Test
	public void qqIdentityGoesToThePhoneBinding() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.imgQqLogin).performClick();
		assertEquals("登录失败，没有安装QQ客户端", lastToast());

		install("com.tencent.mobileqq", null);
		// With the client installed, the click leads to the QQ SDK's assist screen, which starts
		// the QQ client with the login action.
		login.findViewById(R.id.imgQqLogin).performClick();
		waitFor(() -> true);
		AssistActivity assist = next(login, AssistActivity.class);
		Intent client = shadowOf(assist).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", client.getComponent().getPackageName());
		assertEquals("action_login", client.getStringExtra("key_action"));
		// The client's answer carries openid, nickname and gender, and binding receives applink
		// qq, that openid and the nickname.
		shadowOf(assist).receiveResult(client, Activity.RESULT_OK,
				new Intent().putExtra("openid", "QQ-OPENID-1").putExtra("nickname", "企鹅学员").putExtra("gender", "女"));
		FillInPhoneNumActivity fill = binding(login, "qq", "QQ-OPENID-1");
		assertEquals("企鹅学员", fill.getIntent().getStringExtra("nickName"));
	}

	@Test
	public void wechatCodeGoesToThePhoneBinding() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.imgWeixinLogin).performClick();
		assertEquals("登录失败，没有安装微信客户端", lastToast());

		// With the certificate installed, the click sends an authorization request to the WeChat
		// client asking for the snsapi_userinfo scope.
		install("com.tencent.mm", WECHAT_CERT);
		login.findViewById(R.id.imgWeixinLogin).performClick();
		Intent request = shadowOf(login).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getComponent().getPackageName());
		assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

		// A successful SendAuth response with a code is delivered through WXEntryActivity, which
		// starts binding with applink weixin and the code as openId, then finishes.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "WX-CODE-1";
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp)).setup().get();
		binding(entry, "weixin", "WX-CODE-1");
		assertTrue(entry.isFinishing());
	}
}
