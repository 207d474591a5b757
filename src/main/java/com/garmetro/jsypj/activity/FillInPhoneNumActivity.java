/*
 * Collects a phone number for one of three flows picked by the "operationFlg" extra: registration,
 * password recovery, or binding a third-party login. It then posts the number to the endpoint for
 * that flow. bindWidget reads the views and extras, process sets the title from the flag, and the
 * Next button checks the number, builds the request and handles the reply. A successful reply with
 * ecode "200" stores the returned user data and two key-value records, then closes the screen. Any
 * other successful reply passes the number, plus the third-party profile when binding, on to
 * ValidateActivity.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.AppConfig;
import com.garmetro.jsypj.base.util.PhoneNumUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.BaseResult;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

/**
 * <pre>
 *     desc   : 填写手机号
 * </pre>
 */
public class FillInPhoneNumActivity extends BaseActivity {
    private ImageView btnBack;
    private TextView txtHeadTitle;
    private EditText edtPhoneNum;
    private Button btnNext;
    private RelativeLayout rlFillInPhoneNum;
    private int operationFlg; // 操作标识 0.注册 1.找回密码 2账号绑定
    /**
     * Created in bindWidget and set to null in onDestroy, so a network callback must not read this
     * field directly.
     */
    private AppKvDao appKvDao;

    //第三方登录
    private String applink;
    /**
     * Third-party profile values taken from the extras; they are only sent or forwarded when
     * operationFlg is 2, and stay null when the screen opens without extras.
     */
    private String nickName;
    private String sex;
    private String pca;
    private String photo;
    private String openId;

    @Override
    public void bindWidget() {
        // The listeners and the title all use the views and flag set here, so this must run before
        // bindWidgetEevent and process.
        setContentView(R.layout.activity_fill_in_phone_num);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtHeadTitle = (TextView) findViewById(R.id.headTitle);
        edtPhoneNum = (EditText) findViewById(R.id.phoneNum);
        btnNext = (Button) findViewById(R.id.btnNext);
        rlFillInPhoneNum = (RelativeLayout) findViewById(R.id.rlFillInPhoneNum);
        appKvDao = new AppKvDao(getApplicationContext());
        // Without extras, operationFlg keeps its default of 0 and the screen acts as registration.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            operationFlg = bundle.getInt("operationFlg");
            nickName = bundle.getString("nickName");
            sex = bundle.getString("sex");
            pca = bundle.getString("pca");
            photo = bundle.getString("photo");
            openId = bundle.getString("openId");
            applink = bundle.getString("applink");
        }
    }

    @Override
    public void bindWidgetEevent() {
        // Closes with the same right-slide animation as the hardware back key in onKeyDown.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not cover the toast or the next screen.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                final String phoneNum = edtPhoneNum.getText().toString();
                // 手机号码为空，点击时给出提示
                if ("".equals(phoneNum)) {
                    CustomToast.getInstance(getApplicationContext()).showToast("手机号码不能为空");
                } else if (!PhoneNumUtil.isPhone(phoneNum)) {
                    CustomToast.getInstance(getApplicationContext()).showToast("手机号码格式不正确，请重新输入");
                } else {
                    AbRequestParams params = new AbRequestParams();
                    String url = "";
                    // Registration and password recovery send the same single "username" parameter
                    // and differ only in endpoint.
                    if (operationFlg == 0) {
                        String paramName[] = {"username"};
                        String paramValue[] = {phoneNum};
                        params.setParams(paramName, paramValue);
                        url = "https://auth.example/api/register";
                    } else if (operationFlg == 1) {
                        String paramName[] = {"username"};
                        String paramValue[] = {phoneNum};
                        params.setParams(paramName, paramValue);
                        url = "https://auth.example/api/newpwd";
                    } else if (operationFlg == 2){
                        // Names and values are paired by index, so both arrays must keep the same
                        // order; for example, "mobileTel" is the eighth name and phoneNum is the
                        // eighth value.
                        String paramName[] = {"applink","openid","pkgname","nickName","sex","pca","photo","mobileTel"};
                        // pkgname is built as "android_com.garmetro.jsypj_" followed by
                        // AppConfig.APPVERSION.
                        String paramValue[] = {applink,openId,"android_com.garmetro.jsypj_" + AppConfig.APPVERSION,nickName,sex,pca,photo,phoneNum};
                        params.setParams(paramName, paramValue);
                        url = "https://auth.example/api/applink";
                    }
                    NetworkWeb networkWeb = NetworkWeb.newInstance(FillInPhoneNumActivity.this,url);
                    // 回复可能在页面关闭（onDestroy 置空 appKvDao）之后才到，登录照样保存
                    final AppKvDao dao = appKvDao;
                    // The reply is first parsed only as BaseResult to read result and ecode, and
                    // is parsed again as UserInfoResult only when user data is expected.
                    networkWeb.post(params, new AbHttpListener() {
                        @Override
                        public void onSuccess(String content) {
                            BaseResult baseResult = AbJsonUtil.fromJson(content, BaseResult.class);
                            // Any result other than "success" gets the same message as a network
                            // failure.
                            if ("success".equals(baseResult.getResult())) {
                                Intent intent = new Intent(FillInPhoneNumActivity.this,ValidateActivity.class);
                                // With ecode "200" the reply already holds user data, so the user
                                // is logged in directly and the verification screen is skipped.
                                if ("200".equals(baseResult.getEcode())){
                                    UserInfoResult userInfoResult = AbJsonUtil.fromJson(content,UserInfoResult.class);
                                    // The screen finishes before the records are saved; the writes
                                    // below use the captured dao, so they still run after
                                    // onDestroy clears appKvDao.
                                    finish();
                                    UserInfoDefault.setValues(userInfoResult.getData());
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    // Saves the returned SQH under "username" and SQHKEY under
                                    // "usernameKey", each with the same fixed expiry string,
                                    // through insertOrUpdateAppKv.
                                    AppKv usernameAppKv = new AppKv();
                                    usernameAppKv.setAppKey("username");
                                    usernameAppKv.setAppVal(userInfoResult.getData().getSQH());
                                    usernameAppKv.setAppExpValue("2099-10:10 10:00:00");
                                    dao.insertOrUpdateAppKv(usernameAppKv);
                                    AppKv usernamekeyAppKv = new AppKv();
                                    usernamekeyAppKv.setAppKey("usernameKey");
                                    usernamekeyAppKv.setAppVal(userInfoResult.getData().getSQHKEY());
                                    usernamekeyAppKv.setAppExpValue("2099-10:10 10:00:00");
                                    dao.insertOrUpdateAppKv(usernamekeyAppKv);
                                } else {
                                    // Registration and recovery forward only the flag and the
                                    // number, while binding also forwards the whole third-party
                                    // profile so ValidateActivity can complete the bind.
                                    if (operationFlg == 0 || operationFlg == 1) {
                                        intent.putExtra("operationFlg", operationFlg);
                                        intent.putExtra("phoneNum", phoneNum);
                                    }else if (operationFlg == 2){
                                        intent.putExtra("operationFlg", 2);
                                        intent.putExtra("phoneNum", phoneNum);
                                        intent.putExtra("openId", openId);
                                        intent.putExtra("nickName", nickName);
                                        intent.putExtra("sex", sex);
                                        intent.putExtra("pca", pca);
                                        intent.putExtra("photo", photo);
                                        intent.putExtra("applink", applink);
                                    }
                                    // ValidateActivity is started before this screen finishes, so
                                    // going back from it does not return here; the toast shows the
                                    // server's resume text.
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    CustomToast.getInstance(getApplicationContext()).showToast(baseResult.getResume());
                                }
                            } else {
                                CustomToast.getInstance(getApplicationContext()).showToast("验证码获取失败，请稍后再试");
                            }
                        }

                        @Override
                        public void onFailure(String content) {
                            // Transport failures show the same text as a rejected reply, so the
                            // user cannot tell the two apart.
                            CustomToast.getInstance(getApplicationContext()).showToast("验证码获取失败，请稍后再试");
                        }
                    });
                }
            }
        });

        // A touch on the background closes the keyboard.
        rlFillInPhoneNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (getCurrentFocus() != null) {
                    // 如果不是落在EditText区域，则需要关闭输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The return value reports whether the keyboard was actually hidden; the touch
                    // is consumed only in that case and otherwise passes on.
                    flag = imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                    return flag;
                }
                return flag;
            }
        });
    }

    @Override
    public void process() {
        // A flag outside 0 to 2 leaves the title as the layout sets it.
        if (operationFlg == 0) {
            txtHeadTitle.setText("填写手机号");
        } else if (operationFlg == 1) {
            txtHeadTitle.setText("忘记密码");
        } else if (operationFlg == 2) {
            txtHeadTitle.setText("绑定手机号");
        }
    }

    @Override
    protected void onDestroy(){
        // Cleared before the superclass teardown; a reply that is still pending uses the reference
        // it captured and so still saves the login.
        appKvDao = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with the right-slide animation and consumes the event, while all
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
