/*
 * Lets a user sign in with a phone number and password, or start a QQ, WeChat or Weibo sign-in
 * whose identity is passed to FillInPhoneNumActivity with operationFlg 2 so it can be bound to a
 * phone number. BaseActivity.onCreate calls bindWidget before bindWidgetEevent, so the views and
 * the AppKvDao exist before any listener can use them. A password login posts to
 * UrlConfig.checkPasswordUrlString, stores the returned user in UserInfoDefault and in two
 * key/value rows, then finishes with result code 1. Register, reset and bind flows come back
 * through onRestart, which finishes with the same result once UserInfoDefault reports a login.
 */
package com.garmetro.jsypj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UrlConfig;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;
import com.garmetro.jsypj.qqapi.QQShareActivity;
import com.garmetro.jsypj.wbapi.WBAuthActivity;
import com.garmetro.jsypj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录：手机号和密码登录，快速注册、忘记密码，以及微博、QQ、微信登录（第三方身份再绑定手机号）。
 * 登录成功返回结果码 1。
 */
public class LoginActivity extends BaseActivity {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Request code for WBAuthActivity; onActivityResult acts only on this code when the result
	 * code is 1.
	 */
	private static final int REQUEST_WEIBO = 2;

	private ImageView btnBack;
	private EditText edtUserName, edtPassword;
	private Button btnLogin;
	private TextView txtFastRegister, txtForgetPassword;
	private ImageView imgQqLogin, imgWeixinLogin, imgXinlangweiboLogin;
	private LinearLayout lyLoading;
	/**
	 * Created in bindWidget and set to null in onDestroy; reads the stored "Location" value and
	 * saves the login keys.
	 */
	private AppKvDao appKvDao;

	@Override
	public void bindWidget() {
		setContentView(R.layout.activity_login);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		edtUserName = (EditText) findViewById(R.id.userName);
		edtPassword = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		txtFastRegister = (TextView) findViewById(R.id.fastRegister);
		txtForgetPassword = (TextView) findViewById(R.id.forgetPassword);
		imgQqLogin = (ImageView) findViewById(R.id.imgQqLogin);
		imgWeixinLogin = (ImageView) findViewById(R.id.imgWeixinLogin);
		imgXinlangweiboLogin = (ImageView) findViewById(R.id.imgXinlangweiboLogin);
		lyLoading = (LinearLayout) findViewById(R.id.loading);
		appKvDao = new AppKvDao(getApplicationContext());
	}

	@Override
	public void bindWidgetEevent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = edtUserName.getText().toString();
				String password = edtPassword.getText().toString();
				// Only exact emptiness is rejected, so whitespace-only input passes and is sent;
				// the phone number's format is not checked on this path.
				if ("".equals(userName)) {
					CustomToast.getInstance(getApplicationContext()).showToast("手机号码不能为空");
				} else if ("".equals(password)) {
					CustomToast.getInstance(getApplicationContext()).showToast("密码不能为空");
				} else {
					login(userName, password);
				}
			}
		});

		txtFastRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// operationFlg 0 opens FillInPhoneNumActivity for the register flow, 1 for the
				// forgotten-password flow and 2 for binding, all on the same screen.
				openFillInPhoneNum(0);
			}
		});

		txtForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFillInPhoneNum(1);
			}
		});

		imgXinlangweiboLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installed-client check comes first, so the user gets a toast instead of an
				// auth screen that cannot complete.
				if (!QQShareActivity.isApkInstalled(getApplicationContext(), "com.sina.weibo")) {
					CustomToast.getInstance(getApplicationContext()).showToast("登录失败，没有安装微博客户端");
					return;
				}
				// The Weibo identity comes back in onActivityResult under REQUEST_WEIBO.
				startActivityForResult(new Intent(LoginActivity.this, WBAuthActivity.class), REQUEST_WEIBO);
			}
		});

		imgQqLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!QQShareActivity.isApkInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
					CustomToast.getInstance(getApplicationContext()).showToast("登录失败，没有安装QQ客户端");
					return;
				}
				// On completion the response is cast to JSONObject and read with optString, which
				// yields "" for missing keys; pca is passed as null so bindPhone falls back to the
				// stored location.
				Tencent.createInstance(QQ_APP_ID, getApplicationContext()).login(LoginActivity.this, "all", new IUiListener() {
					@Override
					public void onComplete(Object response) {
						JSONObject json = (JSONObject) response;
						bindPhone("qq", json.optString("openid"), json.optString("nickname"), json.optString("gender"),
								json.optString("figureurl_qq_2"), null);
					}

					@Override
					public void onError(UiError e) {
						CustomToast.getInstance(getApplicationContext()).showToast("QQ登录失败");
					}

					@Override
					public void onCancel() {
						CustomToast.getInstance(getApplicationContext()).showToast("QQ登录取消");
					}
				});
			}
		});

		imgWeixinLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the auth request is sent here. WeChat's reply goes to WXEntryActivity, so
				// nothing on this screen waits for it. registerApp must run before sendReq.
				IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, WXEntryActivity.APP_ID, true);
				if (!api.isWXAppInstalled()) {
					CustomToast.getInstance(getApplicationContext()).showToast("登录失败，没有安装微信客户端");
					return;
				}
				api.registerApp(WXEntryActivity.APP_ID);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "jsypj_login";
				api.sendReq(req);
			}
		});
	}

	/**
	 * Shared launcher for the register and reset flows; slides in from the right to match the
	 * slide-out used when leaving this screen.
	 */
	private void openFillInPhoneNum(int operationFlg) {
		Intent intent = new Intent(this, FillInPhoneNumActivity.class);
		intent.putExtra("operationFlg", operationFlg);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 第三方身份绑定手机号，由 FillInPhoneNumActivity、ValidateActivity 完成 */
	private void bindPhone(String applink, String openId, String nickName, String sex, String photo, String pca) {
		// A null pca means the caller had no region, so the stored "Location" value is used, or ""
		// when no row exists. Weibo's pca also lands here when its extra is absent, because
		// getString then returns null.
		if (pca == null) {
			AppKv location = appKvDao.getAppKvByKey("Location", "");
			pca = location != null ? location.getAppVal() : "";
		}
		Intent intent = new Intent(this, FillInPhoneNumActivity.class);
		// Flag 2 marks the bind flow; the identity fields travel as extras for
		// FillInPhoneNumActivity to use.
		intent.putExtra("operationFlg", 2);
		intent.putExtra("applink", applink);
		intent.putExtra("openId", openId);
		intent.putExtra("nickName", nickName);
		intent.putExtra("sex", sex);
		intent.putExtra("photo", photo);
		intent.putExtra("pca", pca);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void login(String userName, String password) {
		// The loading overlay stays visible until one of the two callbacks hides it.
		lyLoading.setVisibility(View.VISIBLE);
		AbRequestParams params = new AbRequestParams();
		params.setParams(new String[]{"username", "password"}, new String[]{userName, password});
		NetworkWeb.newInstance(this, UrlConfig.checkPasswordUrlString).post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				lyLoading.setVisibility(View.GONE);
				UserInfoResult userInfoResult = AbJsonUtil.fromJson(content, UserInfoResult.class);
				// A null result covers a body that AbJsonUtil could not parse. A parsed result
				// other than "success" shows the server's resume text instead.
				if (userInfoResult != null && "success".equals(userInfoResult.getResult())) {
					UserInfoDefault.setValues(userInfoResult.getData());
					// Saves SQH and SQHKEY under the keys "username" and "usernameKey" so the
					// login can be read back from AppKvDao later.
					AppKv appKv = new AppKv();
					appKv.setAppKey("username");
					appKv.setAppVal(userInfoResult.getData().getSQH());
					appKv.setAppExpValue("2099-10:10 10:00:00");
					appKvDao.insertOrUpdateAppKv(appKv);
					appKv = new AppKv();
					appKv.setAppKey("usernameKey");
					appKv.setAppVal(userInfoResult.getData().getSQHKEY());
					appKv.setAppExpValue("2099-10:10 10:00:00");
					appKvDao.insertOrUpdateAppKv(appKv);
					loggedIn();
				} else {
					CustomToast.getInstance(getApplicationContext()).showToast(
							userInfoResult != null ? userInfoResult.getResume() : "登录失败，请稍后再试");
				}
			}

			@Override
			public void onFailure(String content) {
				lyLoading.setVisibility(View.GONE);
				CustomToast.getInstance(getApplicationContext()).showToast("登录失败，请稍后再试");
			}
		});
	}

	private void loggedIn() {
		// Result code 1 is the success signal for whoever started this screen; the back paths
		// finish without setting it.
		setResult(1);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 从注册、找回密码或绑定界面回来时已经登录，则返回登录成功 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs whenever this screen returns to the front after another activity, so a login
		// completed in the register, reset or bind flow also closes this screen with success.
		if (UserInfoDefault.isLoginFlg()) {
			loggedIn();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores Weibo results that were cancelled or carry no data; otherwise the identity
		// extras go into the same bind flow that QQ uses.
		if (requestCode == REQUEST_WEIBO && resultCode == 1 && data != null) {
			Bundle extras = data.getExtras();
			bindPhone("weibo", extras.getString("openId"), extras.getString("nickName"), extras.getString("sex"),
					extras.getString("photo"), extras.getString("pca"));
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the DAO reference before the base class tears down.
		appKvDao = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like btnBack and consumes the event so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
