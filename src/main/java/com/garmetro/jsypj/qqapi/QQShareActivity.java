/*
 * Shares a title, summary, target URL and image URL to QQ through the Tencent SDK. onCreate first
 * checks that the QQ client package is installed. If it is, the four extras are copied into
 * fields, a Tencent instance is created and the share starts. If it is not, a toast is shown and
 * the activity closes. getShareBundle turns the fields into a Bundle, which reaches the background
 * Runnable through the shareParams field. The listener built in doShareToQQ reports success, error
 * or cancel with a toast and finishes the activity.
 */
package com.garmetro.jsypj.qqapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 腾讯分享接口
 *
 */
public class QQShareActivity extends BaseActivity {

  //应用申请对应的APP_ID
  private static final String APP_ID = "YOUR_QQ_APP_ID";
  	
  /**
   * Filled from the intent extras in onCreate and copied unchanged into the share Bundle; each
   * stays null when the extras are missing or lack its key.
   */
  private String targetUrl;
  private String imageUrl;
  private String summary;
  private String title;
  
  /**
   * Extra keys a caller must use when starting this activity; onCreate reads each with getString.
   */
  public static final String PARAM_TARGETURL = "targetUrl";
  public static final String PARAM_SUMMARY = "summary";
  public static final String PARAM_TITLE = "title";
  public static final String PARAM_IMAGEURL = "imageUrl";
  private Tencent mTencent;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The package check comes before any SDK call, so without the QQ client no Tencent instance is
    // created and mTencent stays null.
    boolean is_installed = isApkInstalled(getApplicationContext(), "com.tencent.mobileqq");
    if (is_installed) {
	    Context context = getApplicationContext();
	    Bundle extras = getIntent().getExtras();
	    if(extras!=null){
	    	imageUrl = extras.getString(PARAM_IMAGEURL);
	    	targetUrl = extras.getString(PARAM_TARGETURL);
	    	summary = extras.getString(PARAM_SUMMARY);
	    	title = extras.getString(PARAM_TITLE);
	    }
	    // mTencent must be assigned before onClickShareToQQ, because the thread it starts calls
	    // doShareToQQ, which dereferences it.
	    mTencent = Tencent.createInstance(APP_ID, context);
	    onClickShareToQQ();
    } else { //没有安装QQ客户端，提示后关闭
    	CustomToast.getInstance(QQShareActivity.this).showToast("分享失败，没有安装QQ客户端");
    	QQShareActivity.this.finish();
    	QQShareActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
    
  }
  

  private void onClickShareToQQ() {
 
    final Bundle b = getShareBundle();
    if(b!=null){
    	// Assigned before the thread starts so the Runnable reads this Bundle rather than an
    	// earlier one.
    	shareParams = b;
    	Thread thread = new Thread(shareThread);
    	thread.start();
    }
    // finish is called here as soon as the thread is started, independent of the share outcome;
    // the SDK callbacks call finish again.
    finish();
  }
  
  Bundle shareParams = null;
  Handler shareHandler = new Handler() {
      public void handleMessage(Message msg) {
      }
  };
  
  /**
   * Runs on the worker thread: it shares with whatever shareParams holds, then sends an empty
   * Message to shareHandler.
   */
  Runnable shareThread = new Runnable() {
      @Override
      public void run() {
    	  doShareToQQ(shareParams);
          Message msg = shareHandler.obtainMessage();
          shareHandler.sendMessage(msg);
      }
  };
  
  /**
   * Stores the four fields under keys equal to the PARAM_ constants, plus fixed site and appName
   * values; a null field becomes a null entry rather than a missing one.
   */
  private Bundle getShareBundle(){
	  Bundle bundle = new Bundle();
	  bundle.putString("title", title);
	  bundle.putString("imageUrl", imageUrl);
	  bundle.putString("targetUrl", targetUrl);
	  bundle.putString("summary",  summary);
	  bundle.putString("site", "2222");
	  bundle.putString("appName",  "驾驶员陪驾" );
	  return bundle;
  }
  
  private void doShareToQQ(final Bundle params) {
      // All three overridden callbacks do the same three steps with different toast text: show a
      // toast, finish, and apply the fade transition.
      mTencent.shareToQQ(QQShareActivity.this, params, new BaseUiListener() {
          protected void doComplete(JSONObject values) {
        	  CustomToast.getInstance(QQShareActivity.this).showToast("分享成功！");
        	  QQShareActivity.this.finish();
        	  QQShareActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
          }
          @Override
          public void onError(UiError e) {
        	  CustomToast.getInstance(QQShareActivity.this).showToast("分享异常！");
        	  QQShareActivity.this.finish();
        	  QQShareActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
          }
          @Override
          public void onCancel() {
        	  CustomToast.getInstance(QQShareActivity.this).showToast("分享取消！");
        	  QQShareActivity.this.finish();
        	  QQShareActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
          }
       });
  }
  
  /**
   * Casts each onComplete response to JSONObject and passes it to doComplete, so a response of
   * another type throws ClassCastException; the empty defaults let subclasses override only what
   * they need.
   */
  private class BaseUiListener  implements IUiListener {

      public void onComplete(Object response) {
          JSONObject jo = (JSONObject) response;
          doComplete(jo);
      }

      protected void doComplete(JSONObject values) {

      }

      public void onError(UiError e) {
      }

      public void onCancel() {
      }
  }
  
  /**
   * 判断程序是否安装
   * @param context 上下文
   * @param packageName 包名
   * @return 已安装返回 true
   */
  public static final boolean isApkInstalled(Context context, String packageName) {
   boolean is_installed = false;
   try {
    // getApplicationInfo throws NameNotFoundException for an unknown package, so is_installed
    // becomes true only when the lookup returns; GET_UNINSTALLED_PACKAGES also matches packages
    // removed with their data kept.
    context.getPackageManager().getApplicationInfo(packageName,
      PackageManager.GET_UNINSTALLED_PACKAGES);
    is_installed = true;
   } catch (PackageManager.NameNotFoundException e) {
   }
   return is_installed;
  }
}
