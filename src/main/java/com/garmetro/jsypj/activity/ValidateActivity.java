/*
 * Drives one screen for three flows picked by the operationFlg extra: registration (0), password
 * reset (1) and phone binding (2). bindWidget reads the views and extras and creates the timer and
 * dao that process and the click handlers rely on, so it must run first. process labels the screen
 * for the flow and starts the 60-second resend countdown. Both buttons post to the flow's endpoint
 * through NetworkWeb: registration and reset build signed fields through setRequestParams, while
 * binding sends its profile fields without a signature. A successful submit closes the screen,
 * fills UserInfoDefault and persists two login keys through AppKvDao.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.AbMd5;
import com.garmetro.jsypj.base.util.AppConfig;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.BaseResult;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

import java.util.Date;
import java.util.Random;

public class ValidateActivity extends BaseActivity{
	private TextView txtPwd;
	private TextView txtHeadTitle;
	private ImageView btnBack;
	private Button btnNewCode,btnSubmit;
	private TimeCount time;
	private TextView txtPhoneNum;
	private EditText edtVerifyCode,edtPwd;
	private LinearLayout lyPwd;
	private RelativeLayout rlValidate;
	//1、传值过来的标识（0：注册 1：忘记密码 2：手机绑定）
	private int operationFlg;
	private String phoneNum;
	/**
	 * Profile values from the extras; only the binding flow (2) sends them, as named form fields.
	 */
	private String nickName,sex,pca,photo,openId,applink;
	private AppKvDao appKvDao;
	@Override
	public void bindWidget(){
		this.setContentView(R.layout.activity_validate);
		this.btnBack = (ImageView)findViewById(R.id.btnBack);
		this.txtHeadTitle = (TextView)findViewById(R.id.headTitle);
		this.txtPwd = (TextView)findViewById(R.id.txtPwd);
		this.btnNewCode = (Button)findViewById(R.id.btnNewCode);
		this.txtPhoneNum = (TextView)findViewById(R.id.txtPhoneNum);
		this.edtVerifyCode = (EditText)findViewById(R.id.verifyCode);
		this.edtPwd = (EditText)findViewById(R.id.edtPwd);
		this.lyPwd = (LinearLayout)findViewById(R.id.lyPwd);
		this.btnSubmit = (Button)findViewById(R.id.btnSubmit);
		this.rlValidate = (RelativeLayout)findViewById(R.id.rlValidate);
		// 60 000 ms in 1 000 ms steps gives about sixty ticks, each showing the remaining whole
		// seconds on btnNewCode.
		time= new TimeCount(60000, 1000);
		this.appKvDao = new AppKvDao(getApplicationContext());
		// Without extras operationFlg stays 0 and phoneNum stays null, so the screen acts as
		// registration with no number.
		Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	this.operationFlg = bundle.getInt("operationFlg");
        	this.phoneNum = bundle.getString("phoneNum");
        	this.nickName = bundle.getString("nickName");
        	this.sex = bundle.getString("sex");
        	this.pca = bundle.getString("pca");
        	this.photo = bundle.getString("photo");
        	this.openId = bundle.getString("openId");
        	this.applink = bundle.getString("applink");
        }
	}
	
	@Override
	public void bindWidgetEevent(){
		//返回事件
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateActivity.this.finish();
				ValidateActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		//重新获取验证码
		this.btnNewCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送验证码点击后变为(60-按钮点击时间)秒后可重发转
				ValidateActivity.this.time.start();
				AbRequestParams params = new AbRequestParams();
				String urlApi = "";
				 // Flags 0 and 1 build the same signed fields (flg 0, empty code and password) and
				 // differ only in endpoint; any other flag leaves urlApi empty and params with no
				 // fields.
				 if(ValidateActivity.this.operationFlg == 0){//用户注册时调用发送验证码接口
					 ValidateActivity.this.setRequestParams(params,0,"","");
					 urlApi = "https://auth.example/api/register";
				 }else if(ValidateActivity.this.operationFlg == 1){//找回密码时调用发送验证码接口
					 ValidateActivity.this.setRequestParams(params,0,"","");
					 urlApi = "https://auth.example/api/newpwd";
				 }else if(ValidateActivity.this.operationFlg == 2){//手机绑定时调用手机绑定接口
					 String[] keys = {"applink","openid","pkgname","nickName","sex","pca","photo","mobileTel"};
					 String[] vals = {ValidateActivity.this.applink, ValidateActivity.this.openId,
							 "android_com.garmetro.jsypj_" +AppConfig.APPVERSION,
							 ValidateActivity.this.nickName,ValidateActivity.this.sex,ValidateActivity.this.pca,
							 ValidateActivity.this.photo, ValidateActivity.this.phoneNum};
					 params.setParams(keys, vals);
					 urlApi = "https://auth.example/api/applink";
				 }
				 NetworkWeb networkWeb = NetworkWeb.newInstance(ValidateActivity.this, urlApi);
				 networkWeb.post(params, new AbHttpListener() {
					@Override
					public void onSuccess(String content) {
						BaseResult result = AbJsonUtil.fromJson(content, BaseResult.class);
						// A reply that does not parse shows the generic failure text; otherwise
						// the server's resume text is shown, whatever the outcome.
						CustomToast.getInstance(getApplicationContext()).showToast(result == null ? "验证码获取失败，请稍后再试" : result.getResume());
					}
					@Override
					public void onFailure(String content) {
						CustomToast.getInstance(getApplicationContext()).showToast("验证码获取失败，请稍后再试");
					}
				 });
			}
		});	
		//手机注册
		this.btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转页面后收起键盘
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		        }
				//验证码
				String verifyCode = ValidateActivity.this.edtVerifyCode.getText().toString();
				String passWord = "";
				// Only an exactly empty string is caught; spaces count as an entered code.
				if("".equals(verifyCode)){//验证码为空的话
					CustomToast.getInstance(getApplicationContext()).showToast("验证码不能为空");
				}else{//验证码正常输入了
					AbRequestParams params = new AbRequestParams();
					String urlApi = "";
					if (ValidateActivity.this.operationFlg == 0){//注册
						passWord = ValidateActivity.this.edtPwd.getText().toString();
						// Passwords under six characters are rejected locally; for example "12345"
						// (length 5) shows a toast and sends nothing.
						if("".equals(passWord) || passWord.length()<6){
							CustomToast.getInstance(getApplicationContext()).showToast("密码格式输入有误，请重新输入");
							return;
						}
						urlApi = "https://auth.example/api/register";
						ValidateActivity.this.setRequestParams(params,1,verifyCode,passWord); 
					}else if(ValidateActivity.this.operationFlg == 1){//找回密码
						passWord = ValidateActivity.this.edtPwd.getText().toString();
						if("".equals(passWord) || passWord.length()<6){
							CustomToast.getInstance(getApplicationContext()).showToast("密码格式输入有误，请重新输入");
							return;
						}
						urlApi = "https://auth.example/api/newpwd";
						ValidateActivity.this.setRequestParams(params,1,verifyCode,passWord);
					}else if (ValidateActivity.this.operationFlg == 2) {//手机绑定
						String[] keys = {"applink","openid","pkgname","nickName","sex","pca","photo","mobileTel","verifyCode"};
						String[] vals = {ValidateActivity.this.applink, ValidateActivity.this.openId,
								"android_com.garmetro.jsypj_" +AppConfig.APPVERSION, ValidateActivity.this.nickName,
								ValidateActivity.this.sex,ValidateActivity.this.pca,
								ValidateActivity.this.photo, ValidateActivity.this.phoneNum,verifyCode};
						params.setParams(keys, vals);
						urlApi = "https://auth.example/api/applink";
					}
					NetworkWeb networkWeb = NetworkWeb.newInstance(ValidateActivity.this, urlApi);
					// 回复可能在页面关闭（onDestroy 置空 appKvDao）之后才到，登录照样保存
					final AppKvDao dao = ValidateActivity.this.appKvDao;
					networkWeb.post(params, new AbHttpListener() {
						@Override
						public void onSuccess(String content) {
							// The reply is read as UserInfoResult first; only when that yields
							// null is it read again as BaseResult to show its message.
							UserInfoResult userInfoResult = AbJsonUtil.fromJson(content, UserInfoResult.class);
							if(userInfoResult==null){
								BaseResult baseResult = AbJsonUtil.fromJson(content, BaseResult.class);
								CustomToast.getInstance(getApplicationContext()).showToast(baseResult == null ? "操作失败，请稍后再试" : baseResult.getResume());
							}else{
								// Any result other than "success" is reported as a wrong
								// verification code, whatever the server's reason.
								if("success".equals(userInfoResult.getResult())){
									ValidateActivity.this.finish();
									UserInfoDefault.setValues(userInfoResult.getData());
									ValidateActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
									// Stores the returned SQH and SQHKEY values under "username"
									// and "usernameKey" through the dao captured before posting.
									AppKv appKv = new AppKv();
									appKv.setAppKey("username");
									appKv.setAppVal(userInfoResult.getData().getSQH());
									appKv.setAppExpValue("2099-10:10 10:00:00");
									dao.insertOrUpdateAppKv(appKv);
									appKv = new AppKv();
									appKv.setAppKey("usernameKey");
									appKv.setAppVal(userInfoResult.getData().getSQHKEY());
									appKv.setAppExpValue("2099-10:10 10:00:00");
									dao.insertOrUpdateAppKv(appKv);
									CustomToast.getInstance(getApplicationContext()).showToast(userInfoResult.getResume());
								}else{
									CustomToast.getInstance(getApplicationContext()).showToast("验证码输入有误，请重新输入");
								}
							}
						}
						@Override
						public void onFailure(String content) {
							CustomToast.getInstance(getApplicationContext()).showToast("操作失败，请稍后再试");
						}
					});
				}
			}
		});
		//空白处触碰事件
		this.rlValidate.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returns true only when a keyboard was actually hidden, which consumes the touch;
				// otherwise the event passes on.
				boolean flg = false;
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            flg = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		        }  
				return flg; 
			}
			
		});
	}

	@Override
	public void process(){
		// Uses the views and timer created in bindWidget.
		this.txtPhoneNum.setText(phoneNum);
		
		if (this.operationFlg == 0){//注册
			this.txtHeadTitle.setText("快速注册");
			this.txtPwd.setText("密　码");
			this.btnSubmit.setText("立即注册");
		}else if(this.operationFlg == 1){//找回密码
			this.txtHeadTitle.setText("重置密码");
			this.txtPwd.setText("新密码");
			this.btnSubmit.setText("重置密码");
		}else if (this.operationFlg == 2) {//手机绑定
			this.txtHeadTitle.setText("手机绑定");
			this.btnSubmit.setText("立即绑定");
			// Hiding lyPwd matches the binding submit, which never reads edtPwd.
			this.lyPwd.setVisibility(View.GONE);
		}
		// Starting here locks the resend button for the first 60 seconds after the screen opens.
		this.time.start();//刚进来倒计时开始
	}
	
	//组装HTTP请求公共参数
	private void setRequestParams(AbRequestParams params,int flg,String verifyCode,String passWord){
		String privateKey = "YOUR_PRIVATE_KEY";
		// Two random ints in hex form a per-request token of 2 to 16 characters.
		String token = Integer.toHexString(new Random().nextInt()) + Integer.toHexString(new Random().nextInt());
		String app = "android_com.garmetro.jsypj_" +AppConfig.APPVERSION;
		// Whole seconds since the epoch.
		String timestamp =  String.valueOf(new Date().getTime()/1000);
		// Signed input is token, app, timestamp, phone, code and password in that order, wrapped
		// on both sides by privateKey before hashing, then lowercased.
		String secKeyStr = token + app + timestamp + this.phoneNum +verifyCode+passWord;
		String secKey = AbMd5.MD5(privateKey + secKeyStr + privateKey).toLowerCase();
		// Numeric prefixes follow the signing order; the secKey takes slot 07 when code and
		// password are present and slot 05 otherwise.
		params.put( "01_token",token);
		params.put( "02_app",app);
		params.put( "03_timestamp",timestamp);
		params.put( "04username",this.phoneNum);
		if(flg==1){//注册或重置密码
			params.put( "05verifyCode",verifyCode);//验证码
			// Under flg 1 the password key depends on the flow: "06password" for registration,
			// "06newpwd" for reset.
			if(this.operationFlg==0){
				params.put( "06password",passWord);//注册密码
			}else if(this.operationFlg==1){
				params.put( "06newpwd",passWord);//重置密码
			}
			params.put( "07_secKey",secKey);
		}else{
			params.put( "05_secKey",secKey);
		}
	}
	
	//定义一个倒计时的内部类
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			ValidateActivity.this.btnNewCode.setText("点击重新获取");
			ValidateActivity.this.btnNewCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			ValidateActivity.this.btnNewCode.setClickable(false);
			// Integer division truncates, so 59 400 ms shows 59.
			ValidateActivity.this.btnNewCode.setText("剩余"+millisUntilFinished/1000+"秒");
		}
	}
	
	@Override
	protected void onDestroy(){
		// Cancelling keeps ticks from touching btnNewCode after the activity is gone.
		this.time.cancel();
		this.appKvDao = null;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
        // Back finishes with the same slide animation as btnBack and returns true, consuming the
        // key; other keys go to the superclass.
        switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				ValidateActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default: 
				retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
	}
	
}
