/*
 * Collects feedback text and a contact detail, checks them, and posts them together with device
 * and app details to a feedback service. Every other step uses the views that bindWidget finds, so
 * it must run first. bindWidgetEevent adds the back and send handlers, plus two watchers that cap
 * the fields at 100 and 500 characters and keep live counters. Sending hides the keyboard and
 * calls feedbackSubmit, whose response closes the screen only when the server's state is "200".
 */
package com.garmetro.jsypj.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.AppUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.networkbean.BaseResult;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    
    /**
     * Header text, applied in process.
     */
    private String titleString = "意见反馈";    
    private TextView sendview,headTitle,contentCountTextView,contactCountTextView;
    private EditText contentEditText;
    private EditText contactEditText;

    private ImageView btnBack;
	@Override
	public void bindWidget() {
		setContentView(R.layout.activity_feedback);
		sendview = (TextView)findViewById(R.id.sendview);
       contentEditText = (EditText) findViewById(R.id.contentEditText);
       contactEditText = (EditText) findViewById(R.id.contactEditText);
       btnBack = (ImageView) findViewById(R.id.btnBack);
       headTitle = (TextView) findViewById(R.id.headTitle);
       contentCountTextView = (TextView)findViewById(R.id.contentCountTextView);
       contactCountTextView = (TextView)findViewById(R.id.contactCountTextView);

	}

	@Override
	public void process() {
		headTitle.setText(titleString);	
	}

	@Override
	public void bindWidgetEevent() {
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			
		});
		sendview.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String contentString = contentEditText.getText().toString();
                String contactString = contactEditText.getText().toString();
                // The checks trim, so whitespace-only input is rejected, but the untrimmed text is
                // what feedbackSubmit later sends.
                if (contentString.trim().length() == 0) {
                    CustomToast.getInstance(FeedbackActivity.this).showToast("反馈意见不能为空");
                } else if (contactString.trim().length() == 0) {
                    CustomToast.getInstance(FeedbackActivity.this).showToast("联系方式不能为空");
                } else {
                    hideInput(FeedbackActivity.this, sendview);
                    feedbackSubmit();
                }
            }
            
		});
		
		contactEditText.addTextChangedListener(new TextWatcher(){
		    // Snapshot of the whole field taken before each edit, kept so an edit that goes over
		    // the limit can be undone.
		    String beforeTextString = "";
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {
                beforeTextString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // An edit past 100 characters is rolled back in full, not truncated: 98 characters
                // plus a pasted 5 gives 103, so the field returns to its 98. setText runs this
                // watcher again, and that nested pass sees the restored text and refreshes the
                // counter.
                if (s.toString().length() > 100) {
                    contactEditText.setText(beforeTextString);
                    CustomToast.getInstance(FeedbackActivity.this).showToast("超过长度!");
                } else {
                    contactCountTextView.setText(s.toString().length() + "/100") ;
                }
            }
		    
		});
		contentEditText.addTextChangedListener(new TextWatcher(){
            String beforeTextString = "";

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start, int count, int after) {
                beforeTextString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Same rule with a 500-character cap, e.g. 497 characters plus a pasted 10 gives
                // 507, so the field reverts to 497 and the counter shows "497/500".
                if (s.toString().length() > 500) {
                    contentEditText.setText(beforeTextString);
                    CustomToast.getInstance(FeedbackActivity.this).showToast("超过长度!");
                } else {
                    contentCountTextView.setText(s.toString().length() + "/500") ;
                }
            }
            
        });
	}

	/**
	 * 功能描述: 意见反馈数据处理<br>
	 */
	private void feedbackSubmit(){
		TelephonyManager mTm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
        String imei = mTm.getDeviceId();
        String model = android.os.Build.MODEL;
		String brand = android.os.Build.BRAND;
    	String osVersion = android.os.Build.VERSION.RELEASE;
		// When no PackageInfo comes back, the fixed name and "1.0" are used; otherwise appVersion
		// is the numeric versionCode as text, e.g. 12 becomes "12", not the version name.
		PackageInfo packageInfo = AppUtil.getPackageInfo(this);
		String appName = "com.garmetro.jsypj";
		String appVersion = "1.0";
		if(null != packageInfo){
			appName = packageInfo.packageName;
			appVersion = packageInfo.versionCode + "";
		}
		String os = "android";
		String content = contentEditText.getText().toString();
		String contact = contactEditText.getText().toString();
		// A substring replace, so only a package name containing "com.garmetro.jsypj" gets the
		// display name. Any other name is sent unchanged.
		appName = appName.replace("com.garmetro.jsypj", "驾驶员陪驾");
		AbRequestParams requestParams = new AbRequestParams();
		requestParams.put("contact", contact);
		requestParams.put("content", content);
		requestParams.put("appName", appName);
		// appCode carries the raw package name read straight from packageInfo, while appName
		// carries the replaced display name.
		requestParams.put("appCode", packageInfo.packageName);
		requestParams.put("appVersion", appVersion);
		requestParams.put("os", os);
		requestParams.put("brand", brand);
		requestParams.put("model", model);
		requestParams.put("imei", imei);
		requestParams.put("osVersion", osVersion);
        NetworkWeb networkWeb = NetworkWeb.newInstance(this, "http://ac.feedback.example/feedback.php");
		networkWeb.post(requestParams, new AbHttpListener() {			
			@Override
			public void onSuccess(String result) {
			    BaseResult baseResult = AbJsonUtil.fromJson(result, BaseResult.class);
			    // Success needs both a parsed reply and state "200"; in every other case the toast
			    // adds the server's msg, or an empty reason when the reply could not be parsed.
			    if (baseResult != null && "200".equals(baseResult.getState())){
		            CustomToast.getInstance(FeedbackActivity.this).showToast("反馈意见提交成功");
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }else{
                    CustomToast.getInstance(FeedbackActivity.this).showToast("反馈意见提交失败"
                            + ",原因:" + (baseResult != null ? baseResult.getMsg() : ""));
			    }
			}
			@Override
			public void onFailure(String error) {
				CustomToast.getInstance(FeedbackActivity.this).showToast("反馈意见提交失败，请稍后再试！");					
			}
		}); 
	}
	
    /**
     * 功能描述: 隐藏软键盘<br/>
     */
    public void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token identifies the window the view is attached to, so any view in that window
        // would work here.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    @Override
    public void onDestroy() {
        // Drops the view references before the base teardown.
        btnBack = null;
        headTitle = null;
        contentEditText = null;
        contentCountTextView = null;
        contactCountTextView = null;
        contactEditText = null;
        
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the back button with the same animation and returns true to stop
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Key names equal to the request parameter names that feedbackSubmit passes as literals.
	 */
	public static final String imei = "imei";
	public static final String brand = "brand";
	public static final String model = "model";
	public static final String contact = "contact";
	public static final String content = "content";
	public static final String appVersion = "appVersion";
	public static final String appCode = "appCode";
	public static final String appName = "appName";
	public static final String os = "os";
	public static final String osVersion = "osVersion";	

}
