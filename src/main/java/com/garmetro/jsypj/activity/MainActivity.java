/*
 * Hosts the app's four bottom tabs as fragments and launches the share screens. setChioceItem
 * swaps the visible fragment and restyles the tab buttons, hiding every existing fragment and then
 * adding or showing the chosen one in a single transaction. onCreate also uses stored values from
 * AppKvDao to post an auto-login and a user update, and it writes the app icon to external storage
 * for the QQ share to use. Each share handler builds its text and link from fragmentFlg, from pca
 * and cityName set by getCityInfo, and from sortField set by getSort. A second back press within
 * two seconds leaves to the home screen.
 */
package com.garmetro.jsypj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.AbMd5;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.CityInfo;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.dao.CityDao;
import com.garmetro.jsypj.entity.AppKv;
import com.garmetro.jsypj.qqapi.QQShareActivity;
import com.garmetro.jsypj.wbapi.WBShareActivity;
import com.garmetro.jsypj.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 首页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{
	private AbImageLoader abImageLoader;
	/**
	 * Each fragment is created on its first selection and kept from then on, so null means that
	 * tab has never been shown.
	 */
	private Fragment indexFragment, typeFragment, myFragment, moreFragment;
	private LinearLayout indexLayout, typeLayout, myLayout, moreLayout;
	private View indexImg, typeImg, myImg, moreImg;
	private TextView indexText, typeText, myText, moreText;
	private FragmentManager fManager;
	private AppKvDao appKvDao;
	private CityDao cityDao;
	/**
	 * Time of the last back press, checked in onKeyDown. It starts at 0, so the first press always
	 * counts as outside the two-second window.
	 */
	private long mExitTime;
	/**
	 * Hidden in onActivityResult when a share launched with request code 0 returns.
	 */
	private RelativeLayout rlShare;
	// 判断哪个Fragment（0:indexFragment 1:typeFragment 3:moreFragment）
	private int fragmentFlg;
	/**
	 * getCityInfo fills pca and cityName, and getSort fills sortField. A failed lookup keeps the
	 * previous values, which are null until a lookup first succeeds.
	 */
	private String pca,cityName,sortField;

	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		// The layout must be inflated before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_main);
		fManager = getSupportFragmentManager();
		abImageLoader = AbImageLoader.getInstance(getApplicationContext());
		
		indexLayout = (LinearLayout) findViewById(R.id.indexLayout);
		indexImg = findViewById(R.id.indexImg);
		indexText = (TextView) findViewById(R.id.indexText);
		typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
		typeImg = findViewById(R.id.typeImg);
		typeText = (TextView) findViewById(R.id.typeText);
		myLayout = (LinearLayout) findViewById(R.id.myLayout);
		myImg = findViewById(R.id.myImg);
		myText = (TextView) findViewById(R.id.myText);
		moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
		moreImg = findViewById(R.id.moreImg);
		moreText = (TextView) findViewById(R.id.moreText);
		
		// All four tabs share one listener and are told apart by view id in onClick.
		indexLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		
		rlShare = (RelativeLayout)findViewById(R.id.rlShare);
		
		// Created before setChioceItem, updateUserPhoto and autoLogin, because the last two read
		// stored values through it.
		appKvDao = new AppKvDao(getApplicationContext());
		// Opens on the index tab. This needs the tab views and abImageLoader, which are set up
		// above.
		setChioceItem(0);
		updateUserPhoto();
		autoLogin();
		saveAppIcon();
	}
	@Override
	public void onClick(View v) {
		// Maps each tab layout id to a tab index and records it for the share handlers. The My tab
		// records nothing.
		switch (v.getId()) {
		case R.id.indexLayout:
			setChioceItem(0);
			fragmentFlg = 0;
			break;
		case R.id.typeLayout:
			setChioceItem(1);
			fragmentFlg = 1;
			break;
		case R.id.myLayout:
			setChioceItem(2);
			break;
		case R.id.moreLayout:
			setChioceItem(3);
			fragmentFlg = 3;
			break;
		default:
			break;
		}
	}
	/**
	 * Resets all four tabs to their default look, then queues hide operations for every existing
	 * fragment. It then highlights the chosen tab and either adds its new fragment to
	 * contentFrameLayout or shows the one that already exists, and commits once. For example, the
	 * first switch from 0 to 1 hides indexFragment and adds typeFragment. An index outside 0–3
	 * leaves every fragment hidden but still commits.
	 */
	public void setChioceItem(int index) {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(fTransaction);
		switch (index) {
		case 0:
			indexImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.index_select));
			indexText.setTextColor(getResources().getColor(R.color.index_text_select));
			if (indexFragment == null) {
				indexFragment = new IndexFragment();
				fTransaction.add(R.id.contentFrameLayout, indexFragment);
			} else {
				fTransaction.show(indexFragment);
			}
			break;
		case 1:
			typeImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.type_select));
			typeText.setTextColor(getResources().getColor(R.color.index_text_select));
			if (typeFragment == null) {
				typeFragment = new TypeFragment();
				fTransaction.add(R.id.contentFrameLayout, typeFragment);
			} else {
				fTransaction.show(typeFragment);
			}
			break;
		case 2:
			myImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.my_select));
			myText.setTextColor(getResources().getColor(R.color.index_text_select));
			if (myFragment == null) {
				myFragment = new MyFragment();
				fTransaction.add(R.id.contentFrameLayout, myFragment);
			} else {
				fTransaction.show(myFragment);
			}
			break;
		case 3:
			moreImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.more_select));
			moreText.setTextColor(getResources().getColor(R.color.index_text_select));
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				fTransaction.add(R.id.contentFrameLayout, moreFragment);
			} else {
				fTransaction.show(moreFragment);
			}
			break;
		}
		fTransaction.commit();
	}
	/**
	 * Fragments that were never created are skipped, so this is safe to call before any tab has
	 * been opened.
	 */
	private void hideFragments(FragmentTransaction fTransaction) {
		if (indexFragment != null) {
			fTransaction.hide(indexFragment);
		}
		if (typeFragment != null) {
			fTransaction.hide(typeFragment);
		}
		if (myFragment != null) {
			fTransaction.hide(myFragment);
		}
		if (moreFragment != null) {
			fTransaction.hide(moreFragment);
		}
	}
	/**
	 * Gives all four tabs their default icon and text colour, so setChioceItem only has to
	 * highlight one tab.
	 */
	private void clearChioce() {
		indexImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.index_default));
		indexText.setTextColor(getResources().getColor(R.color.index_text_color));
		typeImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.type_default));
		typeText.setTextColor(getResources().getColor(R.color.index_text_color));
		myImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.my_default));
		myText.setTextColor(getResources().getColor(R.color.index_text_color));
		moreImg.setBackgroundDrawable(abImageLoader.getDrawable(R.drawable.more_default));
		moreText.setTextColor(getResources().getColor(R.color.index_text_color));
	}
	//自动登陆
	private void autoLogin(){
		//获取用户名和密码
		AppKv usernameAppKv = appKvDao.getAppKvByKey("username", "");
		// The username and the stored key must both exist with non-null values. Otherwise no
		// request is sent and the login state is left as it is.
		AppKv usernamekeyAppKv = appKvDao.getAppKvByKey("usernameKey", "");
		if(null == usernameAppKv || null == usernameAppKv.getAppVal() 
				|| null == usernamekeyAppKv || null == usernamekeyAppKv.getAppVal()){
			return;
		}
		AbRequestParams params = new AbRequestParams();
		String username = usernameAppKv.getAppVal();
		String usernameKey = usernamekeyAppKv.getAppVal();
		// Sent as username and usernamekey form fields.
		params.setParams(new String[]{"username","usernamekey"}, new String[]{username,usernameKey});
		NetworkWeb networkWeb = NetworkWeb.newInstance(getApplicationContext(), "https://auth.app.example/api/chkaccount");
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				// A result of "success" copies the returned user data into UserInfoDefault. Any
				// other result clears the login flag. A network failure changes nothing.
				UserInfoResult userInfoResult = AbJsonUtil.fromJson(content, UserInfoResult.class);
				if("success".equals(userInfoResult.getResult())){
					UserInfoDefault.setValues(userInfoResult.getData());
				}else{
					UserInfoDefault.setLoginFlg(false);
				}
			}
			@Override
			public void onFailure(String content) {}
		});
	}
	//保存图标
	private void saveAppIcon(){
	    // Writes the app icon as a PNG at quality 100 to a fixed path that the QQ share passes as
	    // its imageUrl. Errors are printed and not rethrown, so a failed write only means that
	    // file is missing.
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
	    File file = new File("/sdcard/jsypj/");
	    // The return value is ignored, so a directory that already exists is not treated as an
	    // error.
	    file.mkdirs();
	    String dir = "/sdcard/jsypj/app_icon.jpg";
	    FileOutputStream out = null;
	    try {
	        out = new FileOutputStream(dir);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (out != null) {
	            // Flush and close are wrapped separately so that close still runs when flush
	            // throws.
	            try { out.flush(); } catch (IOException e) { e.printStackTrace(); }
	            try { out.close(); } catch (IOException e) { e.printStackTrace(); }
	        }
	    }
	}
	//更新用户头像
	private void updateUserPhoto(){
		// Runs only when a username is stored. That value is sent as uid and is also mixed into
		// the signature.
		AppKv usernameAppKv = appKvDao.getAppKvByKey("username", "");
		if(null == usernameAppKv || null == usernameAppKv.getAppVal()){
			return;
		}
		String sqh = usernameAppKv.getAppVal();
		AbRequestParams params = new AbRequestParams();
		
		// Joins two random ints in hex. For example, 26 and -1 give "1a" + "ffffffff", because a
		// negative int always becomes eight hex digits.
		String token = Integer.toHexString(new Random().nextInt()) + Integer.toHexString(new Random().nextInt());
		String md5 = "";
		// The signature input is built only when sqh has at least three characters: token + the
		// first three characters + "jsypj" + sqh. For example, "abcdef" gives token + "abc" +
		// "jsypj" + "abcdef". Shorter values leave md5 as "", which is hashed as is.
		if(null != sqh && !"".equals(sqh) && sqh.length() > 2){
			md5 = token + sqh.substring(0, 3) + "jsypj" + sqh;
		}
		// The digest is lowercased before it is sent as the md5 field with the same token.
		String md5New = AbMd5.MD5(md5).toLowerCase();
		String uid = sqh;
		params.setParams(new String[]{"token","md5","uid"}, new String[]{token,md5New,uid});
		NetworkWeb networkWeb = NetworkWeb.newInstance(getApplicationContext(), "http://api.service.example/v1/peijia/upuser.php");
		// The response is ignored in both cases.
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {}
			@Override
			public void onFailure(String content) {}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every share handler launches with request code 0, so any return from a share hides
		// rlShare, whatever the resultCode.
		if(requestCode == 0)
		rlShare.setVisibility(View.GONE);
	}
	
	//QQ分享
	public void onQqShare(View v){
		// Refreshes pca and cityName first, because the text and link for tabs 0 and 1 are built
		// from them.
		getCityInfo();
		Intent intent=new Intent(this, QQShareActivity.class);
		if(fragmentFlg == 0){
			intent.putExtra("title", "驾驶员陪驾");
			// Points at the file written by saveAppIcon in onCreate.
			intent.putExtra("imageUrl", "/sdcard/jsypj/app_icon.jpg");
			// 这条分享消息被好友点击后的跳转URL。
			intent.putExtra("targetUrl", "http://ac.app.example/share?m=pj"+"&pca="+pca);
	        intent.putExtra("summary", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
	        							+cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"+cityName+"陪驾网，" +
	        							"为您推荐"+cityName+"私人陪驾和江苏陪驾公司。"+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
	        							+cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
		}else if(fragmentFlg == 1){
			// Only the type tab adds sortField to the link. fragmentFlg becomes 1 only after
			// setChioceItem(1), so typeFragment exists by the time this reads it.
			getSort();
			intent.putExtra("title", "驾驶员陪驾");
			intent.putExtra("imageUrl", "/sdcard/jsypj/app_icon.jpg");
			// 这条分享消息被好友点击后的跳转URL。
			intent.putExtra("targetUrl", "http://ac.app.example/share?m=pj"+"&pca="+pca
					+"&sortField="+sortField+"&sortBy=desc");
	        intent.putExtra("summary", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
		        						+cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
		        						+cityName+"陪驾网，" +"为您推荐"+cityName+"私人陪驾和江苏陪驾公司。"
			        					+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
			        					+cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
		}else if(fragmentFlg == 3){
			intent.putExtra("title", "驾驶员陪驾");
			intent.putExtra("imageUrl", "/sdcard/jsypj/app_icon.jpg");
			// 这条分享消息被好友点击后的跳转URL。
			intent.putExtra("targetUrl", "http://ac.app.example/share?m=pj");
			intent.putExtra("summary", "驾驶员陪驾是最专业的汽车陪练、陪驾信息发布、查阅平台。" +
									   "专业教练一对一陪练，在线预约、价格透明、包教包会。" +
									   "驾驶员陪驾是学员、新手们寻找私人教练和陪驾公司的最佳平台。");
		}
		// Request code 0 is what onActivityResult checks to hide rlShare.
		startActivityForResult(intent, 0); 
		overridePendingTransition(R.anim.bottom_in, R.anim.stand);
	}
	
	//微信好友分享
	public void onWeixinShare(View v){
		getCityInfo();
		// Builds the same text and link per tab as the QQ share and passes the icon as a decoded
		// Bitmap.
		Intent intent=new Intent(this, WXEntryActivity.class);
		if(fragmentFlg == 0){
			intent.putExtra("sentType", "web");  
	        intent.putExtra("sentText", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
        								+cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
        								+cityName+"陪驾网，" +
        								"为您推荐"+cityName+"私人陪驾和江苏陪驾公司。"+cityName+"陪驾哪家好？"
        								+cityName+"陪练多少钱？"
        								+cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
			intent.putExtra("url", "http://ac.app.example/share?m=pj"+"&pca="+pca);
	        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		}else if(fragmentFlg == 1){
			getSort();
			intent.putExtra("sentType", "web");  
			intent.putExtra("sentText", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
										+cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
										+cityName+"陪驾网，" +"为您推荐"+cityName+"私人陪驾和江苏陪驾" +
										"公司。"+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
										+cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
			intent.putExtra("url", "http://ac.app.example/share?m=pj"+"&pca="+pca
					+"&sortField="+sortField+"&sortBy=desc");
	        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		}else if(fragmentFlg == 3){
			intent.putExtra("sentType", "web");  
	        intent.putExtra("sentText", "驾驶员陪驾是最专业的汽车陪练、陪驾信息发布、查阅平台。" +
										"专业教练一对一陪练，在线预约、价格透明、包教包会。" +
										"驾驶员陪驾是学员、新手们寻找私人教练和陪驾公司的最佳平台。");
			intent.putExtra("url", "http://ac.app.example/share?m=pj");
	        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		}
        // This flag is the only difference between this handler and onPengyouquanShare.
        intent.putExtra("isTimelineCb", false);
        startActivityForResult(intent, 0); 
		overridePendingTransition(R.anim.bottom_in, R.anim.stand);
	}
	
	//微信朋友圈分享
	public void onPengyouquanShare(View v){
		getCityInfo();
		Intent intent=new Intent(this, WXEntryActivity.class);
		if(fragmentFlg == 0){
			intent.putExtra("sentType", "web");  
	        intent.putExtra("sentText", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
										+cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
										+cityName+"陪驾网，" +
										"为您推荐"+cityName+"私人陪驾和江苏陪驾公司。"+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
										+cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
			intent.putExtra("url", "http://ac.app.example/share?m=pj"+"&pca="+pca);
	        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		}else if(fragmentFlg == 1){
			getSort();
			intent.putExtra("sentType", "web");  
			intent.putExtra("sentText", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
					+cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
					+cityName+"陪驾网，" +"为您推荐"+cityName+"私人陪驾和江苏陪驾" +
					"公司。"+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
					+cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
			intent.putExtra("url", "http://ac.app.example/share?m=pj"+"&pca="+pca
					+"&sortField="+sortField+"&sortBy=desc");
	        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		}else if(fragmentFlg == 3){
			intent.putExtra("sentType", "web");  
	        intent.putExtra("sentText", "驾驶员陪驾是最专业的汽车陪练、陪驾信息发布、查阅平台。" +
										"专业教练一对一陪练，在线预约、价格透明、包教包会。" +
										"驾驶员陪驾是学员、新手们寻找私人教练和陪驾公司的最佳平台。");
			intent.putExtra("url", "http://ac.app.example/share?m=pj");
	        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
		}
        // Set to true here and to false in onWeixinShare, with everything else built the same way.
        intent.putExtra("isTimelineCb", true);
        startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.bottom_in, R.anim.stand);
	}
	
	//新浪微博分享
	public void onXinlangweiboShare(View v){
		getCityInfo();
		// Weibo takes shareText and shareUrl. The icon is added once after the branches, so every
		// tab includes it.
		Intent intent=new Intent(this, WBShareActivity.class);
		if(fragmentFlg == 0){
			intent.putExtra("shareText", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
								  		 +cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
		    							 +cityName+"陪驾网，" +
		    							 "为您推荐"+cityName+"私人陪驾和江苏陪驾公司。"+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
		    							 +cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
			intent.putExtra("shareUrl", "http://ac.app.example/share?m=pj"+"&pca="+pca);
		}else if(fragmentFlg == 1){
			getSort();
			intent.putExtra("shareText", cityName+"陪驾陪练网为您精选"+cityName+"汽车陪练和"
		   		 +cityName+"陪练信息，"+cityName+"最专业的陪练信息全在"
				 +cityName+"陪驾网，" +
				 "为您推荐"+cityName+"私人陪驾和江苏陪驾公司。"+cityName+"陪驾哪家好？"+cityName+"陪练多少钱？"
				 +cityName+"陪驾公司在哪儿？"+cityName+"私人陪驾价格优惠。");
			intent.putExtra("shareUrl", "http://ac.app.example/share?m=pj"+"&pca="+pca
					+"&sortField="+sortField+"&sortBy=desc");
		}else if(fragmentFlg == 3){
			intent.putExtra("shareText", "驾驶员陪驾是最专业的汽车陪练、陪驾信息发布、查阅平台。" +
										"专业教练一对一陪练，在线预约、价格透明、包教包会。" +
										"驾驶员陪驾是学员、新手们寻找私人教练和陪驾公司的最佳平台。");
			intent.putExtra("shareUrl", "http://ac.app.example/share?m=pj");
		}
        intent.putExtra("shareImage", BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        startActivityForResult(intent, 0); 
		overridePendingTransition(R.anim.bottom_in, R.anim.stand);
	}
	/**
	 * Reads the stored "Location" value and looks it up with CityDao.getByPca. On a match, pca
	 * becomes the city's url and cityName its name. If either lookup returns null, both fields
	 * keep their earlier values. A new CityDao is created on every call.
	 */
	private void getCityInfo() {
		AppKv appKv = appKvDao.getAppKvByKey("Location",  "");
		cityDao = new CityDao(getApplicationContext());
		CityInfo cityInfo;
		if(null != appKv){
			String locationPca = appKv.getAppVal();
			cityInfo = cityDao.getByPca(locationPca);
			if(null != cityInfo){
				pca = cityInfo.getUrl();
				cityName = cityInfo.getName();
			}	
		}
	}
	/**
	 * Picks the sort field from whichever order label in typeFragment has the highlight colour:
	 * release gives "CDT", price gives "price" and popularity gives "browse". The labels are
	 * checked in that order and the first match wins. If none is highlighted, sortField keeps its
	 * previous value.
	 */
	private void getSort(){
		TextView txtReleaseOrder = (TextView)typeFragment
												.getView().findViewById(R.id.txtReleaseOrder);
		TextView txtPriceOrder = (TextView)typeFragment
												.getView().findViewById(R.id.txtPriceOrder);
		TextView txtPopularityOrder = (TextView)typeFragment
												.getView().findViewById(R.id.txtPopularityOrder);
		if(getResources().getColor(R.color.text_color_F5A105) == txtReleaseOrder.getCurrentTextColor()){
			sortField = "CDT";
		}else if(getResources().getColor(R.color.text_color_F5A105) == txtPriceOrder.getCurrentTextColor()){
			sortField = "price";
		}else if(getResources().getColor(R.color.text_color_F5A105) == txtPopularityOrder.getCurrentTextColor()){
			sortField = "browse";
		}
	}
	
	public void onResume() {  
	    super.onResume();     
	    // Paired with the onPause call below, so the statistics service sees each visible period
	    // of this activity.
	    StatService.onResume(this);//Resume时调用该方法  
	}  
	  
	public void onPause() {  
	    super.onPause();   
	    StatService.onPause(this);//Pause时调用该方法  
	}
	//返回双击退出
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			// For example, a press at 10000 ms records that time. A second press at 11500 ms is
			// 1500 ms later, which is not over 2000, so the app exits. A press at 12500 ms instead
			// shows the toast again and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > (2 * 1000)) {
				CustomToast.getInstance(this).showToast("再按一次退出程序", 2 * 1000);
				mExitTime = System.currentTimeMillis();
			} else {
				// Finishes this activity and then brings up the home screen. If starting the home
				// intent throws, the process is killed.
				finish();
				try {  
				    Intent intent = new Intent(Intent.ACTION_MAIN);
				    intent.addCategory(Intent.CATEGORY_HOME);  
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				    startActivity(intent);  
				}catch (Exception e) {  
				    Process.killProcess(Process.myPid());  
				    e.printStackTrace();  
				}
			}  
			// Back is always consumed here. Every other key goes to the default handling.
			return true;  
		}else{  
			return super.onKeyDown(keyCode, event);  
		}  
	}  
}
