/*
 * Shows one coach's detail page and handles the actions on it. bindWidget looks up the views and
 * reads the "code" and "pca" extras, and bindWidgetEevent attaches the listeners. process then
 * starts three parallel GET requests: coach info, Q&A and reviews. Each successful response sets
 * its own flag, and only the response that completes the set calls setCoachData. setCoachData
 * fills the header, price, tags, Q&A and review previews, then fetches up to three nearby coaches.
 * Favourites live in AppKvDao as one comma-terminated code string per user name, and screens
 * started for a result come back through onActivityResult, which refetches a list or continues to
 * booking.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.adapter.ImageAdapter;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.DateUtil;
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.util.PhoneNumUtil;
import com.garmetro.jsypj.base.widget.AutoScrollViewPager;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.base.widget.TagView;
import com.garmetro.jsypj.bean.AgreeResult;
import com.garmetro.jsypj.bean.CoachDpInfoResult;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.bean.CoachQaInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;
import com.garmetro.jsypj.qqapi.QQShareActivity;
import com.garmetro.jsypj.wbapi.WBShareActivity;
import com.garmetro.jsypj.wxapi.WXEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoachInfoActivity extends BaseActivity{
	/**
	 * Image loader shared by the avatar, nearby-coach and review-photo downloads. onDestroy
	 * cancels its pending work.
	 */
	private AbImageLoader mAbImageLoader = null;
	/**
	 * Local key-value store that holds each user's favourites string under the key
	 * "<userName>Collection".
	 */
	private AppKvDao appKvDao;
	
	/**
	 * Coach identifier taken from the launching intent. It is sent as the "code" parameter of
	 * every request here and passed on to each sub-screen. pca is sent only with the nearby-coach
	 * list request and forwarded when another coach is opened.
	 */
	private String code;
	private String pca;
	/**
	 * Set only by a successful info response and null until then. Click handlers, the share
	 * methods and setCoachData dereference it, so they depend on the page having loaded.
	 */
	private CoachInfoResult.CoachInfo mCoachInfo;
	/**
	 * Replaced as a whole by getCoachInfo or getNewList. setQAScreenData, setQAScreenDisplay and
	 * the Q&A sub-screen all read it. The review list below is handled the same way and also backs
	 * the two like buttons.
	 */
	private List<CoachQaInfoResult.CoachQaInfo> mCoachQaInfoList;
	private List<CoachDpInfoResult.CoachDpInfo> mCoachDpInfoList;
	/**
	 * Each flag turns true when its request succeeds, and setCoachData runs only once all three
	 * are true. For example, if Q&A returns first, then reviews, then info, only the info callback
	 * sees all three set and fills the screen. Nothing resets the flags, so a later getNewList
	 * redraws only its own section.
	 */
	private boolean coachInfoFlg,coachQaInfoFlg,coachDpInfoFlg;
	
	private LinearLayout lyNoNet,lyShoucang,lyDetailedInfo,daLayout1,daLayout2,lyNoData,lySurrounding,lyCoachTag,lymoreDetailedInfo,
	lyMoreCoachQa,lyMoreCoachDp,lyAgree1,lyAgree2,lyAllShareArea,lyKongbaiShare,lyAreaShare;
	private ScrollView coachScrollView;
	private ImageView imgCoachIcon,imgPhone,imgDpPhoto1,imgDpPhoto2,imgAgree1,imgAgree2,imgQaPhoto1,imgQaPhoto2,imgShoucang,imgMoreDetailedInfo,btnShare;
	private RelativeLayout rlShare,rlCoachQa1,rlCoachQa2,rlCoachDp1,rlCoachDp2,rlCoachQa,rlImg;
	private TextView txtCoachTitle,txtQaName1,txtQaName2,txtRenqi,txtDaInfo2,txtCurrentCount,txtCount,txtKoubei,txtQaTime1,txtQaTime2,
	txtQaInfo1,txtQaInfo2,txtDpName1,txtDpName2,txtDpTime1,txtDpTime2,txtDpInfo1,txtDpInfo2,
	txtDaInfo1,txtCancelShare,txtPriceDescription,txtAgree1,txtAgree2,txtCoverageArea,txtPrice,txtDetailedInfo,
	btnDetailedInfo,btnAppoint,btnCoachQA,txtCoachDp,txtMoreDetailedInfo,txtAuthentication;
	private RatingBar rtCoachRating,rtCoachDp,rtDpRating1,rtDpRating2;
	private Button btnQuestion;
				
	/**
	 * Auto-scrolling image carousel. bindImageAdapter starts it at a large index, and onResume and
	 * onPause start and stop its scrolling.
	 */
	private AutoScrollViewPager viewPager;
	/**
	 * Image URLs shown in the carousel. onPageSelected divides by its size, so a page change must
	 * not arrive while it is empty.
	 */
	public List<String> imageList;
	private ImageAdapter mImageAdapter;
	private TagView mTagView;
	private ImageView btnBackView;
	
	/**
	 * Looks up every view once into the fields that the listeners and network callbacks below use.
	 * It also creates the image loader and the key-value DAO, then reads the coach code and area
	 * from the intent extras.
	 */
	@Override
	public void bindWidget() {
		setContentView(R.layout.activity_coach_info);
		mAbImageLoader = AbImageLoader.getInstance(getApplicationContext());
		appKvDao = new AppKvDao(getApplicationContext());
		lyNoNet = (LinearLayout) findViewById(R.id.noNet);
		coachScrollView = (ScrollView) findViewById(R.id.coachScrollView);
		btnBackView = (ImageView) findViewById(R.id.btnBack);
		btnShare = (ImageView) findViewById(R.id.btnShare);
		rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		lyKongbaiShare = (LinearLayout) findViewById(R.id.kongbaiShare);
		lyAreaShare = (LinearLayout) findViewById(R.id.areaShare);
		lyAllShareArea = (LinearLayout) findViewById(R.id.allAreaShare);
		txtCancelShare = (TextView) findViewById(R.id.cancelShare);
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
		txtCount = (TextView) findViewById(R.id.count);
		txtCurrentCount = (TextView) findViewById(R.id.currentCount);
		rlImg = (RelativeLayout) findViewById(R.id.rlImg);
		imgCoachIcon = (ImageView) findViewById(R.id.coachIcon);
		txtCoachTitle = (TextView) findViewById(R.id.coachTitle);
		rtCoachRating = (RatingBar) findViewById(R.id.coachRating);
		txtAuthentication = (TextView) findViewById(R.id.authentication);
		txtPriceDescription = (TextView) findViewById(R.id.priceDescription);
		txtKoubei = (TextView) findViewById(R.id.txtKoubei);
		txtRenqi = (TextView) findViewById(R.id.txtRenqi);
		lyShoucang = (LinearLayout) findViewById(R.id.lyShoucang);
		imgShoucang = (ImageView) findViewById(R.id.imgShoucang);
		txtPrice = (TextView) findViewById(R.id.price);
		txtCoverageArea = (TextView) findViewById(R.id.coverageArea);
		imgPhone = (ImageView) findViewById(R.id.imgPhone);
		btnDetailedInfo = (TextView) findViewById(R.id.btnDetailedInfo);
		txtDetailedInfo = (TextView) findViewById(R.id.txtDetailedInfo);
		lyDetailedInfo = (LinearLayout) findViewById(R.id.lyDetailedInfo);
		lymoreDetailedInfo = (LinearLayout) findViewById(R.id.moreDetailedInfo);
		txtMoreDetailedInfo = (TextView) findViewById(R.id.txtMoreDetailedInfo);
		imgMoreDetailedInfo = (ImageView) findViewById(R.id.imgMoreDetailedInfo);
		btnCoachQA = (TextView) findViewById(R.id.btnCoachQA);
		rlCoachQa = (RelativeLayout) findViewById(R.id.coachQa);
		btnQuestion = (Button) findViewById(R.id.question);
		rlCoachQa1 = (RelativeLayout) findViewById(R.id.coachQa1);
		imgQaPhoto1 = (ImageView) findViewById(R.id.qaPhoto1);
		txtQaName1 = (TextView) findViewById(R.id.qaName1);
		txtQaTime1 = (TextView) findViewById(R.id.qaTime1);
		txtQaInfo1 = (TextView) findViewById(R.id.qaInfo1);
		daLayout1 = (LinearLayout) findViewById(R.id.daLayout1);
		txtDaInfo1 = (TextView) findViewById(R.id.daInfo1);
		rlCoachQa2 = (RelativeLayout) findViewById(R.id.coachQa2);
		imgQaPhoto2 = (ImageView) findViewById(R.id.qaPhoto2);
		txtQaName2 = (TextView) findViewById(R.id.qaName2);
		txtQaTime2 = (TextView) findViewById(R.id.qaTime2);
		txtQaInfo2 = (TextView) findViewById(R.id.qaInfo2);
		daLayout2 = (LinearLayout) findViewById(R.id.daLayout2);
		txtDaInfo2 = (TextView) findViewById(R.id.daInfo2);
		lyMoreCoachQa = (LinearLayout) findViewById(R.id.lyMoreCoachQa);
		rtCoachDp = (RatingBar) findViewById(R.id.rtCoachDp);
		txtCoachDp = (TextView) findViewById(R.id.txtCoachDp);
		lyNoData = (LinearLayout) findViewById(R.id.noData);
		rlCoachDp1 = (RelativeLayout) findViewById(R.id.coachDp1);
		imgDpPhoto1 = (ImageView) findViewById(R.id.dpPhoto1);
		txtDpName1 = (TextView) findViewById(R.id.dpName1);
		txtDpTime1 = (TextView) findViewById(R.id.dpTime1);
		rtDpRating1 = (RatingBar) findViewById(R.id.dpRating1);
		txtDpInfo1 = (TextView) findViewById(R.id.dpInfo1);
		rlCoachDp2 = (RelativeLayout) findViewById(R.id.coachDp2);
		imgDpPhoto2 = (ImageView) findViewById(R.id.dpPhoto2);
		txtDpName2 = (TextView) findViewById(R.id.dpName2);
		txtDpTime2 = (TextView) findViewById(R.id.dpTime2);
		rtDpRating2 = (RatingBar) findViewById(R.id.dpRating2);
		txtDpInfo2 = (TextView) findViewById(R.id.dpInfo2);
		lyMoreCoachDp = (LinearLayout) findViewById(R.id.lyMoreCoachDp);
		lySurrounding = (LinearLayout) findViewById(R.id.lySurrounding);
		btnAppoint = (TextView) findViewById(R.id.appoint);
		mTagView = (TagView) findViewById(R.id.coachTag);
		lyCoachTag = (LinearLayout) findViewById(R.id.lyCoachTag);
		lyAgree1 = (LinearLayout) findViewById(R.id.lyAgree1);
		imgAgree1 = (ImageView) findViewById(R.id.imgAgree1);
		txtAgree1 = (TextView) findViewById(R.id.txtAgree1);
		lyAgree2 = (LinearLayout) findViewById(R.id.lyAgree2);
		imgAgree2 = (ImageView) findViewById(R.id.imgAgree2);
		txtAgree2 = (TextView) findViewById(R.id.txtAgree2);		

		// Without extras, code and pca stay null and are passed into the request parameters as
		// null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			code = extras.getString("code");
			pca = extras.getString("pca");
		}
	}

	@Override
	public void bindWidgetEevent() {
		// The back arrow closes the page with the same right-slide transition that onKeyDown uses
		// for the hardware back key.
		btnBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// The pager index is far larger than the image count, so the index is reduced modulo
			// the list size and made 1-based. For example, with 3 images and a starting page of
			// 1500, 1500 % 3 = 0 and the counter shows 1. Page 1501 then shows 2.
			@Override
			public void onPageSelected(int position) {
				txtCurrentCount.setText(String.valueOf(position%imageList.size() + 1));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		 // Auto-scroll pauses while a finger is down and restarts on move or release. Returning
		 // false leaves the event to the ViewPager, so manual swiping still works.
		 viewPager.setOnTouchListener(new View.OnTouchListener() {  
             
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                switch(event.getAction())  
                {  
                case MotionEvent.ACTION_DOWN:             
                     viewPager.stopAutoScroll();    
                    break;  
                case MotionEvent.ACTION_UP:              
                	viewPager.startAutoScroll();
                    break;  
                case MotionEvent.ACTION_MOVE:  
                    viewPager.startAutoScroll();    
                	break;
                default:  
                    break;  
                }  
                return false;  
            }  
        }); 
		
		// Toggles the favourite state of the current coach, for logged-in users only. The stored
		// value lists codes, each followed by a comma, such as "A1,B2,". The membership test puts
		// a leading comma in front so only whole codes match: ",A1,B2," contains ",B2," but not
		// ",2,".
		lyShoucang.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean mFlg = UserInfoDefault.isLoginFlg();
				if (!mFlg) {
					CustomToast.getInstance(CoachInfoActivity.this).showToast("只有登录用户才能收藏！");
				} else {
					AppKv collectionAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() + "Collection", "");
					// With no record for this user yet, a new one is created that holds only this
					// code.
					if (collectionAppKv == null) {
						AppKv appKv = new AppKv();
						appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
						appKv.setAppVal(mCoachInfo.getCode() + ",");
						// Every branch writes the same expiry value, so it does not change when a
						// record is updated.
						appKv.setAppExpValue("2099-10:10 10:00:00");
						appKvDao.insertOrUpdateAppKv(appKv);
						imgShoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collected));
					} else {
						// Removing a code replaces ",code," with a single comma and then drops the
						// added leading comma. For example, ",A1,B2," with A1 removed becomes
						// ",B2," and then "B2,".
						if (("," + collectionAppKv.getAppVal()).contains("," + mCoachInfo.getCode() + ",")) {
							AppKv appKv = new AppKv();
							appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
							appKv.setAppVal(("," + collectionAppKv.getAppVal()).replace("," + mCoachInfo.getCode() + ",", ",").substring(1));
							appKv.setAppExpValue("2099-10:10 10:00:00");
							appKvDao.insertOrUpdateAppKv(appKv);
							imgShoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.uncollect));
						} else {
							AppKv appKv = new AppKv();
							appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
							// Appending keeps the trailing-comma format, so "A1," becomes
							// "A1,B2,".
							appKv.setAppVal(collectionAppKv.getAppVal() + mCoachInfo.getCode() + ",");
							appKv.setAppExpValue("2099-10:10 10:00:00");
							appKvDao.insertOrUpdateAppKv(appKv);
							imgShoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collected));
						}
					}
				}
			}
		});
		
		// Dials the coach. The mobile number is chosen when it starts with "1", otherwise the
		// landline. The number must pass PhoneNumUtil.isPhone or, failing that, checkTelephone,
		// which allows dashes. Intent.ACTION_CALL places the call directly instead of opening the
		// dialer, so the app needs the CALL_PHONE permission.
		imgPhone.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String tel1 = mCoachInfo.getMobiletel();
		        String tel2 = mCoachInfo.getTel();
		        String tel = tel1.startsWith("1")?tel1:tel2;
		        boolean mFlg = PhoneNumUtil.isPhone(tel);
		        if(!mFlg){
		        	mFlg = checkTelephone(tel);
		        }
		        if(!mFlg){
		        	 CustomToast.getInstance(CoachInfoActivity.this).showToast("您所拨的号码不正确！");
		        } else {
		        	Intent intent = new Intent();  
		            intent.setAction(Intent.ACTION_CALL);  
		            intent.setData(Uri.parse("tel:" + tel));  
		            startActivity(intent); 
		        }
			}
		});
		
		// Selects the detailed-introduction tab. It shows the intro, hides every Q&A row and
		// collapses the intro back to 5 lines with the "view more" label. It also disables itself
		// so that only the other tab reacts to taps.
		btnDetailedInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lyDetailedInfo.setVisibility(View.VISIBLE);
				
				// The selected tab has no background, and the unselected tab gets its edge
				// drawable. The Q&A tab handler below applies the mirror image of this.
				btnDetailedInfo.setBackgroundResource(0);
				btnCoachQA.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_info_right));  
				
				rlCoachQa.setVisibility(View.GONE);
				rlCoachQa1.setVisibility(View.GONE);
				rlCoachQa2.setVisibility(View.GONE);
				lyMoreCoachQa.setVisibility(View.GONE);
				
				txtDetailedInfo.setMaxLines(5);
				txtMoreDetailedInfo.setText("查看更多内容");
				imgMoreDetailedInfo.setImageResource(R.drawable.xia_unselected);

				btnDetailedInfo.setEnabled(false);
				btnCoachQA.setEnabled(true);
			}
		});
		
		// The expand state is kept only in the label text. "查看更多内容" ("view more content") expands
		// the intro to 100 lines and switches the label to "收起" ("collapse"), and the reverse
		// restores 5 lines. Changing either string also means changing the comparisons here and
		// the resets in btnDetailedInfo and setCoachData.
		lymoreDetailedInfo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if ("查看更多内容".equals(txtMoreDetailedInfo.getText())) {
					txtDetailedInfo.setMaxLines(100);
					txtMoreDetailedInfo.setText("收起");
					imgMoreDetailedInfo.setImageResource(R.drawable.shang_unselected);
				} else if ("收起".equals(txtMoreDetailedInfo.getText())){
					txtDetailedInfo.setMaxLines(5);
					txtMoreDetailedInfo.setText("查看更多内容");
					imgMoreDetailedInfo.setImageResource(R.drawable.xia_unselected);
				}
			}
		});
		
		// Selects the Q&A tab. It hides the intro and swaps the tab backgrounds and enabled
		// states. It then calls setQAScreenDisplay, which only sets row visibility because
		// setQAScreenData has already filled the rows.
		btnCoachQA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lyDetailedInfo.setVisibility(View.GONE);
				
				btnDetailedInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_info_left));  
				btnCoachQA.setBackgroundResource(0);
				
				btnDetailedInfo.setEnabled(true);
				btnCoachQA.setEnabled(false);
				
				setQAScreenDisplay();
			}
		});
		
		// "More Q&A" opens the full list with request code 1 and does not require login. The list
		// goes into the intent through a Serializable cast, so the list the JSON parser returns
		// must actually implement Serializable.
		lyMoreCoachQa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoachInfoActivity.this, CoachQaInfoActivity.class);
				intent.putExtra("coachQaList", (Serializable)mCoachQaInfoList);	
				intent.putExtra("code", code);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
		// The ask button opens the same Q&A screen as "more Q&A" with the same request code, but
		// only for logged-in users.
		btnQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean mFlg = UserInfoDefault.isLoginFlg();
				if (!mFlg) {
					CustomToast.getInstance(CoachInfoActivity.this).showToast("只有登录用户才可以提问");
				} else {
					Intent intent = new Intent(CoachInfoActivity.this, CoachQaInfoActivity.class);
					intent.putExtra("coachQaList", (Serializable)mCoachQaInfoList);
					intent.putExtra("code", code);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		
		// The empty-state panel is visible only when there is no Q&A. Tapping it follows the same
		// login-gated path as the ask button.
		rlCoachQa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean mFlg = UserInfoDefault.isLoginFlg();
				if (!mFlg) {
					CustomToast.getInstance(CoachInfoActivity.this).showToast("只有登录用户才可以提问");
				} else {
					Intent intent = new Intent(CoachInfoActivity.this, CoachQaInfoActivity.class);
					intent.putExtra("coachQaList", (Serializable)mCoachQaInfoList);
					intent.putExtra("code", code);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		
		// Opens the full review list with request code 2, so onActivityResult refetches the
		// reviews on return.
		lyMoreCoachDp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoachInfoActivity.this, CoachDpInfoActivity.class);
				intent.putExtra("coachDpList", (Serializable)mCoachDpInfoList);
				intent.putExtra("code", code);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});

		// Starts booking. A user who is not logged in is sent to LoginActivity with request code
		// 3, and onActivityResult continues to AppointActivity if the login took effect.
		btnAppoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean mLogFlg = UserInfoDefault.isLoginFlg();
				if (!mLogFlg) {
					Intent intent = new Intent(CoachInfoActivity.this, LoginActivity.class);
					startActivityForResult(intent, 3);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(CoachInfoActivity.this, AppointActivity.class);
					intent.putExtra("coachInfo", mCoachInfo);
					intent.putExtra("code", code);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		// Likes the first review preview. Index 0 and flg 1 match the first row that
		// setDpScreenData fills, and the second handler uses index 1 and flg 2 for the second row.
		lyAgree1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean mFlg = UserInfoDefault.isLoginFlg();
				if (!mFlg) {
					CustomToast.getInstance(CoachInfoActivity.this).showToast("只有登录用户才可以点赞");
				} else {
					doPostAgree(mCoachDpInfoList.get(0), 1);
				}
			}
		});
		
		lyAgree2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean mFlg = UserInfoDefault.isLoginFlg();
				if (!mFlg) {
					CustomToast.getInstance(CoachInfoActivity.this).showToast("只有登录用户才可以点赞");
				} else {
					doPostAgree(mCoachDpInfoList.get(1), 2);
				}
			}
		});
		
		/** 主页面中的"分享"按钮点击监听 */
		btnShare.setOnClickListener(new View.OnClickListener() {
			// Fades the dimmed overlay in over 300 ms and slides the platform panel up.
			// setAnimation only attaches each animation, and they play when the visibility change
			// below causes the views to be drawn.
			public void onClick(View v) {
				// 灰色阴影动画显示
				AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
				aa.setDuration(300);
				rlShare.setAnimation(aa);

				// 平台布局界面动画显示
				Animation animation = AnimationUtils.loadAnimation(CoachInfoActivity.this, R.anim.push_up_in);
				lyAllShareArea.setAnimation(animation);

				rlShare.setVisibility(View.VISIBLE);
			}
		});
		
		/** 空白布局的点击监听 */
		lyKongbaiShare.setOnClickListener(new View.OnClickListener() {
			// Tapping the blank area above the panel closes the share overlay with a shorter 200
			// ms fade and slide-out. The cancel button below does exactly the same.
			public void onClick(View v) {
				// 灰色阴影动画消失
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);

				// 平台布局消失动画
				Animation animation = AnimationUtils.loadAnimation(CoachInfoActivity.this, R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);

				rlShare.setVisibility(View.GONE);
			}
		});

		/** 分享布局中的"取消分享"按钮点击监听 */
		txtCancelShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(CoachInfoActivity.this, R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);

				rlShare.setVisibility(View.GONE);
			}
		});

		/** 除去图标的布局区域的触摸监听 */
		lyAreaShare.setOnTouchListener(new View.OnTouchListener() {
			// Consuming every touch on the panel area stops taps between the platform icons from
			// reaching the blank area behind it and closing the overlay.
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;// 消费掉事件
			}
		});
	}
	
	/**
	 * Posts a like for one review, sending its id, the coach code and the user's SQH value, and
	 * compares the returned count with the local one. If the server count is higher, the like is
	 * treated as new: the row's icon and count are updated, the row is disabled and the cached
	 * count is increased by one. For example, local 4 and server 5 shows the thank-you toast and
	 * "5". Local 4 and server 4 shows "already liked" and disables the row.
	 */
	private void doPostAgree(final CoachDpInfoResult.CoachDpInfo coachDpInfo, final int flg) {
		AbRequestParams mParams = new AbRequestParams();
		String str1[] = new String[] { "action", "id", "code", "sqh" };
		String str2[] = new String[] { "agree", coachDpInfo.getId(), code, UserInfoDefault.getSQH()};
		mParams.setParams(str1, str2);
		// The like is posted to the same review endpoint that the list reads from, told apart by
		// the "agree" action parameter.
		NetworkWeb web = NetworkWeb.newInstance(this, "http://api.coachapp.example/v1/peijia/dianping_read.php");
		web.post(mParams, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				// Every response here gets the same rewrite before parsing: a data field holding
				// an empty string becomes an empty JSON array.
				AgreeResult agreeResult = AbJsonUtil.fromJson(content.replaceAll("\"data\":\"\"", "\"data\": []"), AgreeResult.class);
				if ("success".equals(agreeResult.getResult())) {
					if (agreeResult.getData().getAgree() > coachDpInfo.getAgree()) {
						CustomToast.getInstance(CoachInfoActivity.this).showToast("感谢您的点赞");
						if (flg == 1) {
							imgAgree1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agree));
							txtAgree1.setText(String.valueOf(agreeResult.getData().getAgree()));
							lyAgree1.setEnabled(false);
							mCoachDpInfoList.get(0).setAgree(mCoachDpInfoList.get(0).getAgree() + 1);
						} else if (flg == 2) {
							imgAgree2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agree));
							txtAgree2.setText(String.valueOf(agreeResult.getData().getAgree()));
							lyAgree2.setEnabled(false);
							mCoachDpInfoList.get(1).setAgree(mCoachDpInfoList.get(1).getAgree() + 1);
						}
					} else {
						CustomToast.getInstance(CoachInfoActivity.this).showToast("您已经点赞过了");
						if (flg == 1) {
							lyAgree1.setEnabled(false);
						} else if (flg == 2) {
							lyAgree2.setEnabled(false);
						}
					}
				} else {
					// A result other than "success" and a network failure both show the same
					// retry-later toast, and the row stays enabled.
					CustomToast.getInstance(CoachInfoActivity.this).showToast("点赞失败，请稍后再试");
				}

			}

			@Override
			public void onFailure(String content) {
				CustomToast.getInstance(CoachInfoActivity.this).showToast("点赞失败，请稍后再试");
			}
		});
	}
	
	/**
	 * Loading begins here. Everything else on screen waits for the three requests started by
	 * getCoachInfo.
	 */
	@Override
	public void process() {
		getCoachInfo();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 1) {//查看问答界面返回
			getNewList("qa");
		} else if (requestCode == 2) {//查看点评界面返回
			getNewList("dp");
		} else if (requestCode == 0) {
			rlShare.setVisibility(View.GONE);
		} else if (requestCode == 3) {
			// After the login screen, login state is checked again directly instead of trusting
			// resultCode, so backing out of login does not open booking.
			boolean mFlg = UserInfoDefault.isLoginFlg();
			if (mFlg) {
				Intent mainIntent = new Intent(this, AppointActivity.class);
				mainIntent.putExtra("coachInfo", mCoachInfo);
				mainIntent.putExtra("code", code);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Refetches one list after a sub-screen returns and redraws only that section. Type "qa"
	 * selects the Q&A endpoint and "dp" the review endpoint, and the response is parsed with the
	 * same empty-data rewrite as the first load.
	 */
	private void getNewList(final String type) {
		AbRequestParams mParams = new AbRequestParams();
        String str1[] = new String[] {"code"};
        String str2[] = new String[] {code};
		mParams.setParams(str1, str2);
		String url = "";
		if ("qa".equals(type)) {
			url = "http://api.coachapp.example/v1/peijia/wenda_read.php";
		} else if ("dp".equals(type)) {
			url = "http://api.coachapp.example/v1/peijia/dianping_read.php";
		}
		NetworkWeb web = NetworkWeb.newInstance(getApplicationContext(), url);
		web.get(mParams, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				String json = content.replaceAll("\"data\":\"\"", "\"data\": []");
				if ("qa".equals(type)) {
					CoachQaInfoResult coachQaInfoResult = AbJsonUtil.fromJson(json, CoachQaInfoResult.class);
					mCoachQaInfoList = coachQaInfoResult.getData();
					setQAScreenData();
				} else if ("dp".equals(type)) {
					CoachDpInfoResult coachDpInfoResult = AbJsonUtil.fromJson(json, CoachDpInfoResult.class);
					mCoachDpInfoList = coachDpInfoResult.getData();
					setDpScreenData();
				}
			}

			@Override
			public void onFailure(String content) {
				// Unlike the first load, a failed refetch only shows a toast and keeps the
				// previous list and views on screen.
				CustomToast.getInstance(CoachInfoActivity.this).showToast("当前网络不可用！");
			}
		});
	}

	/**
	 * Sends three GET requests with the same code parameter, and they may complete in any order.
	 * Each success stores its data, sets its flag and checks all three flags, so setCoachData runs
	 * once, from whichever callback finishes the set. Any failure shows the no-network layout,
	 * hides the content and disables sharing, and nothing here retries.
	 */
	private void getCoachInfo(){
		AbRequestParams mParams = new AbRequestParams();
        String str1[] = new String[] {"code"};
        String str2[] = new String[] {code};
		mParams.setParams(str1, str2);
		NetworkWeb web = NetworkWeb.newInstance(getApplicationContext(), "http://api.coachapp.example/v1/peijia/info.php");
		web.get(mParams, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				// The info endpoint returns one coach object under data, so it is parsed into the
				// private CoachDetailResult instead of the list-shaped CoachInfoResult.
				CoachDetailResult coachInfoResult = AbJsonUtil.fromJson(content.replaceAll("\"data\":\"\"", "\"data\": []"), CoachDetailResult.class);
				mCoachInfo = coachInfoResult.getData();
				coachInfoFlg = true;
				if (coachInfoFlg && coachQaInfoFlg && coachDpInfoFlg) {
					lyNoNet.setVisibility(View.GONE);
					coachScrollView.setVisibility(View.VISIBLE);
					btnShare.setEnabled(true);
					setCoachData();
				}
			}
			@Override
			public void onFailure(String content) {
				lyNoNet.setVisibility(View.VISIBLE);
				coachScrollView.setVisibility(View.GONE);
				btnShare.setEnabled(false);
			}
		});
		
		// Each request gets its own parameter object, while the same key and value arrays are
		// reused for all three.
		AbRequestParams mParams1 = new AbRequestParams(); 
		mParams1.setParams(str1, str2);
		web = NetworkWeb.newInstance(getApplicationContext(), "http://api.coachapp.example/v1/peijia/wenda_read.php");
		web.get(mParams1, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				CoachQaInfoResult coachQaInfoResult = AbJsonUtil.fromJson(content.replaceAll("\"data\":\"\"", "\"data\": []"), CoachQaInfoResult.class);
				mCoachQaInfoList = coachQaInfoResult.getData();
				coachQaInfoFlg = true;
				if (coachInfoFlg && coachQaInfoFlg && coachDpInfoFlg) {
					lyNoNet.setVisibility(View.GONE);
					coachScrollView.setVisibility(View.VISIBLE);
					btnShare.setEnabled(true);
					setCoachData();
				}
			}
			@Override
			public void onFailure(String content) {
				lyNoNet.setVisibility(View.VISIBLE);
				coachScrollView.setVisibility(View.GONE);
				btnShare.setEnabled(false);
			}
		});
		
		AbRequestParams mParams2 = new AbRequestParams(); 
		mParams2.setParams(str1, str2);
		web = NetworkWeb.newInstance(getApplicationContext(), "http://api.coachapp.example/v1/peijia/dianping_read.php");
		web.get(mParams2, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				CoachDpInfoResult coachDpInfoResult = AbJsonUtil.fromJson(content.replaceAll("\"data\":\"\"", "\"data\": []"), CoachDpInfoResult.class);
				mCoachDpInfoList = coachDpInfoResult.getData();
				coachDpInfoFlg = true;
				if (coachInfoFlg && coachQaInfoFlg && coachDpInfoFlg) {
					lyNoNet.setVisibility(View.GONE);
					coachScrollView.setVisibility(View.VISIBLE);
					btnShare.setEnabled(true);
					setCoachData();
				}
			}
			@Override
			public void onFailure(String content) {
				lyNoNet.setVisibility(View.VISIBLE);
				coachScrollView.setVisibility(View.GONE);
				btnShare.setEnabled(false);
			}
		});
	}
	
	/**
	 * Fills every section from mCoachInfo and the two lists: carousel, avatar, title, rating,
	 * badge, price note, favourite icon, tags, intro, Q&A, reviews and finally the nearby coaches.
	 * It runs after all three initial requests succeed and assumes mCoachInfo and its image list
	 * are not null.
	 */
	private void setCoachData() {
		bindImageAdapter();
		
		// The total appears as "/N" next to the 1-based current index that onPageSelected keeps up
		// to date.
		txtCount.setText("/" + String.valueOf(mCoachInfo.getImg().size()));
		
		String photoUrl = mCoachInfo.getPhoto();
		// 头像
		if (photoUrl != null && !"".equals(photoUrl)) {
			// The downloaded avatar is drawn as the view's background with corner radius 10. The
			// share methods cast that background to BitmapDrawable, so the avatar must stay a
			// background BitmapDrawable in this branch and in the default-image branch below.
			mAbImageLoader.download(imgCoachIcon, photoUrl, -1, -1, new AbImageLoader.OnImageListener() {
				@Override
				public void onSuccess(ImageView iv, Bitmap bitmap) {
					iv.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), ImageUtil.toRoundCorner(bitmap, 10)));
				}

				@Override
				public void onLoading(ImageView iv) {

				}

				@Override
				public void onError(ImageView iv) {

				}

				@Override
				public void onEmpty(ImageView iv) {

				}
			});
		} else {
			imgCoachIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.default_coach), 10)));
		}
		txtCoachTitle.setText(mCoachInfo.getTitle());//标题
		// pa is the rating as text, and an empty string means 0. Any other value must parse as a
		// float, here and in the review header and the nearby rows.
		rtCoachRating.setRating("".equals(mCoachInfo.getPa())?0:Float.valueOf(mCoachInfo.getPa()));
		
		txtAuthentication = (TextView) findViewById(R.id.authentication);//认证教练
		String astate = mCoachInfo.getAstate();
		// The authentication badge is shown only when astate is exactly "9". Any other value,
		// including null, hides it.
		if ("9".equals(astate)) {
			txtAuthentication.setVisibility(View.VISIBLE);
		} else {
			txtAuthentication.setVisibility(View.GONE);
		}
		
		String PDT = "";
		int dateDifference = 0;
		if (mCoachInfo.getPDT() != null && !"".equals(mCoachInfo.getPDT())) {
			// PDT must begin with at least 10 characters in YYYY-MM-DD form. Characters 0–3, 5–6
			// and 8–9 are joined with 年, 月 and 日, so "YYYY-MM-DD…" becomes "YYYY年MM月DD日".
			PDT = mCoachInfo.getPDT().substring(0, 4) + "年" + mCoachInfo.getPDT().substring(5, 7) + "月" + mCoachInfo.getPDT().substring(8, 10) + "日";
			if (mCoachInfo.getPeriod() != null && !"".equals(mCoachInfo.getPeriod())) {
				// period holds a start date in its first 10 characters and an end date in its last
				// 10. The day count adds one to what DateUtil.getDateDifference returns, so a
				// difference of 6 shows as 7 days.
				Date startDate = DateUtil.getDateByFormat(mCoachInfo.getPeriod().substring(0, 10), DateUtil.dateFormatYMD);
				Date endDate = DateUtil.getDateByFormat(mCoachInfo.getPeriod().substring(mCoachInfo.getPeriod().length() - 10), DateUtil.dateFormatYMD);
				dateDifference = DateUtil.getDateDifference(startDate, endDate) + 1;
			}
		}
		// When PDT is missing, the sentence is still shown with an empty date and 0 days. When
		// only period is missing, the date appears with 0 days.
		String priceDescription = "本价格于" + PDT + "更新本价格还有" + String.valueOf(dateDifference) + "天优惠期，抓紧哦！";
		txtPriceDescription.setText(priceDescription);//价格描述
		
		txtKoubei.setText("口碑:" + mCoachInfo.getPa() + "分");//口碑
		txtRenqi.setText("人气:" + mCoachInfo.getBrowse() + "人");
		
		// The favourite icon is set only when this user has a record. Otherwise the layout's
		// default icon stays.
		AppKv usernameAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() + "Collection", "");//收藏状态
		if (usernameAppKv != null) {
			if (("," + usernameAppKv.getAppVal()).contains("," + mCoachInfo.getCode() + ",")) {
				imgShoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collected));
			} else {
				imgShoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.uncollect));
			}
		}
		txtPrice.setText(String.valueOf(mCoachInfo.getPrice()));//价格
		txtCoverageArea.setText(mCoachInfo.getScope());//覆盖区域
		// Tags arrive as one comma-separated string, and each piece becomes its own chip in
		// mTagView. A null or empty string hides the whole tag row.
		if (mCoachInfo.getTag() != null && !"".equals(mCoachInfo.getTag())) {
			String[] tags = mCoachInfo.getTag().split(",");
			initChildViews(tags);
		} else {
			lyCoachTag.setVisibility(View.GONE);
		}
		txtDetailedInfo.setText(mCoachInfo.getContent());//详细介绍
		
		//详细介绍与教练问答切换
		btnDetailedInfo.setEnabled(false);
		lyDetailedInfo.setVisibility(View.VISIBLE);
		btnDetailedInfo.setBackgroundResource(0);
		setQAScreenData();
		btnCoachQA.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_info_right));  
		rlCoachQa.setVisibility(View.GONE);
		rlCoachQa1.setVisibility(View.GONE);
		rlCoachQa2.setVisibility(View.GONE);
		lyMoreCoachQa.setVisibility(View.GONE);
		
		// The review header reuses the coach's pa score. Float formatting makes "4" show as
		// "4.0分".
		rtCoachDp.setRating("".equals(mCoachInfo.getPa())?0:Float.valueOf(mCoachInfo.getPa()));
		txtCoachDp.setText("" + Float.valueOf("".equals(mCoachInfo.getPa())?"0":mCoachInfo.getPa()) + "分");
		setDpScreenData();
		// Nearby coaches are requested last, after all of this coach's own data has been drawn.
		setSurrounding();
	}
	
	//设置问答展示样式
	private void setQAScreenData() {
		Resources res = getResources();
		
		if (mCoachQaInfoList != null && mCoachQaInfoList.size() == 1) {
			rlCoachQa.setVisibility(View.GONE);
			rlCoachQa1.setVisibility(View.VISIBLE);
			rlCoachQa2.setVisibility(View.GONE);
			lyMoreCoachQa.setVisibility(View.VISIBLE);
			CoachQaInfoResult.CoachQaInfo coachQaInfoTemp1 = mCoachQaInfoList.get(0);
			// A null or empty head image falls back to the bundled default photo with rounded
			// corners. A non-empty one is downloaded and rounded by setRoundedPhoto.
			if (!"".equals(coachQaInfoTemp1.getHeadimg()) && coachQaInfoTemp1.getHeadimg() != null) {
				setRoundedPhoto(imgQaPhoto1, coachQaInfoTemp1.getHeadimg());
			} else {
				imgQaPhoto1.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.default_photo)));
			}
			txtQaName1.setText(coachQaInfoTemp1.getName());//问题提问者姓名
			txtQaTime1.setText(coachQaInfoTemp1.getPublish_date());//问题发表时间
			txtQaInfo1.setText(coachQaInfoTemp1.getContent());//问题内容
			
			// The coach's answer block is shown only when the reply text is non-empty. Otherwise
			// it stays hidden, so unanswered questions show just the question.
			if (!"".equals(coachQaInfoTemp1.getRcontent()) && coachQaInfoTemp1.getRcontent() != null) {//回答教练
				daLayout1.setVisibility(View.VISIBLE);
				txtDaInfo1.setText(coachQaInfoTemp1.getRcontent());
			} else {
				daLayout1.setVisibility(View.GONE);
			}
		} else if (mCoachQaInfoList != null && mCoachQaInfoList.size() >= 2) {
			CoachQaInfoResult.CoachQaInfo coachQaInfoTemp1 = mCoachQaInfoList.get(0);
			if (!"".equals(coachQaInfoTemp1.getHeadimg()) && coachQaInfoTemp1.getHeadimg() != null) {
				setRoundedPhoto(imgQaPhoto1, coachQaInfoTemp1.getHeadimg());
			} else {
				imgQaPhoto1.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.default_photo)));
			}
			txtQaName1.setText(coachQaInfoTemp1.getName());//问题提问者姓名
			txtQaTime1.setText(coachQaInfoTemp1.getPublish_date());//问题发表时间
			txtQaInfo1.setText(coachQaInfoTemp1.getContent());//问题内容
			
			if (!"".equals(coachQaInfoTemp1.getRcontent()) && coachQaInfoTemp1.getRcontent() != null) {//回答教练
				daLayout1.setVisibility(View.VISIBLE);
				txtDaInfo1.setText(coachQaInfoTemp1.getRcontent());
			} else {
				daLayout1.setVisibility(View.GONE);
			}
			
			CoachQaInfoResult.CoachQaInfo coachQaInfoTemp2 = mCoachQaInfoList.get(1);
			if (!"".equals(coachQaInfoTemp2.getHeadimg()) && coachQaInfoTemp2.getHeadimg() != null) {
				setRoundedPhoto(imgQaPhoto2, coachQaInfoTemp2.getHeadimg());
			} else {
				imgQaPhoto2.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.default_photo)));
			}
			txtQaName2.setText(coachQaInfoTemp2.getName());//问题提问者姓名
			txtQaTime2.setText(coachQaInfoTemp2.getPublish_date());//问题发表时间
			txtQaInfo2.setText(coachQaInfoTemp2.getContent());//问题内容
			
			if (!"".equals(coachQaInfoTemp2.getRcontent()) && coachQaInfoTemp2.getRcontent() != null) {//回答教练
				daLayout2.setVisibility(View.VISIBLE);
				txtDaInfo2.setText(coachQaInfoTemp2.getRcontent());
			} else {
				daLayout2.setVisibility(View.GONE);
			}
			rlCoachQa.setVisibility(View.GONE);
			rlCoachQa1.setVisibility(View.VISIBLE);
			rlCoachQa2.setVisibility(View.VISIBLE);
			lyMoreCoachQa.setVisibility(View.VISIBLE);
		} else {
			rlCoachQa.setVisibility(View.VISIBLE);
			rlCoachQa1.setVisibility(View.GONE);
			rlCoachQa2.setVisibility(View.GONE);
			lyMoreCoachQa.setVisibility(View.GONE);
		}
	}
	
	//切换到教练问答时，按问答条数显示对应布局
	private void setQAScreenDisplay() {
		if (mCoachQaInfoList != null && mCoachQaInfoList.size() == 1) {
			rlCoachQa.setVisibility(View.GONE);
			rlCoachQa1.setVisibility(View.VISIBLE);
			rlCoachQa2.setVisibility(View.GONE);
			lyMoreCoachQa.setVisibility(View.VISIBLE);
		} else if (mCoachQaInfoList != null && mCoachQaInfoList.size() >= 2) {
			rlCoachQa.setVisibility(View.GONE);
			rlCoachQa1.setVisibility(View.VISIBLE);
			rlCoachQa2.setVisibility(View.VISIBLE);
			lyMoreCoachQa.setVisibility(View.VISIBLE);
		} else {
			rlCoachQa.setVisibility(View.VISIBLE);
			rlCoachQa1.setVisibility(View.GONE);
			rlCoachQa2.setVisibility(View.GONE);
			lyMoreCoachQa.setVisibility(View.GONE);
		}
	}
	
	//设置点评展示样式
	private void setDpScreenData() {
		Resources res = getResources();
		
		if (mCoachDpInfoList != null && mCoachDpInfoList.size() == 1) {
			CoachDpInfoResult.CoachDpInfo coachDpInfoTemp1 = mCoachDpInfoList.get(0);
			if (!"".equals(coachDpInfoTemp1.getHeadimg()) && coachDpInfoTemp1.getHeadimg() != null) {
				setRoundedPhoto(imgDpPhoto1, coachDpInfoTemp1.getHeadimg());
			} else {
				imgDpPhoto1.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.default_photo)));
			}
			txtDpName1.setText(coachDpInfoTemp1.getName());//点评者姓名
			txtDpTime1.setText(coachDpInfoTemp1.getDate());//点评发表时间
			if (coachDpInfoTemp1.getGrade() != null && !"".equals(coachDpInfoTemp1.getGrade())) {
				// grade holds four integer scores joined by "-", and the star rating is their
				// mean. For example, "5-4-4-3" gives 16 / 4 = 4.0. The string must have at least
				// four numeric parts.
				String[] gradeS = coachDpInfoTemp1.getGrade().split("-");/**教练点评评分*/
				float grade = (Integer.valueOf(gradeS[0]) + Integer.valueOf(gradeS[1]) + Integer.valueOf(gradeS[2]) + Integer.valueOf(gradeS[3])) / 4f;
				rtDpRating1.setRating(grade);
			}
			txtDpInfo1.setText(coachDpInfoTemp1.getInfo());//点评内容
			
			// A count of zero leaves the layout's default text instead of writing "0".
			if (coachDpInfoTemp1.getAgree() != 0) {
				txtAgree1.setText(String.valueOf(coachDpInfoTemp1.getAgree()));
			}
			
			lyNoData.setVisibility(View.GONE);
			rlCoachDp1.setVisibility(View.VISIBLE);
			rlCoachDp2.setVisibility(View.GONE);
			lyMoreCoachDp.setVisibility(View.VISIBLE);
		} else if (mCoachDpInfoList != null && mCoachDpInfoList.size() >= 2) {
			CoachDpInfoResult.CoachDpInfo coachDpInfoTemp1 = mCoachDpInfoList.get(0);
			if (!"".equals(coachDpInfoTemp1.getHeadimg()) && coachDpInfoTemp1.getHeadimg() != null) {
				setRoundedPhoto(imgDpPhoto1, coachDpInfoTemp1.getHeadimg());
			} else {
				imgDpPhoto1.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.default_photo)));
			}
			txtDpName1.setText(coachDpInfoTemp1.getName());//点评者姓名
			txtDpTime1.setText(coachDpInfoTemp1.getDate());//点评发表时间
			if (coachDpInfoTemp1.getGrade() != null && !"".equals(coachDpInfoTemp1.getGrade())) {
				String[] gradeS = coachDpInfoTemp1.getGrade().split("-");/**教练点评评分*/
				float grade = (Integer.valueOf(gradeS[0]) + Integer.valueOf(gradeS[1]) + Integer.valueOf(gradeS[2]) + Integer.valueOf(gradeS[3])) / 4f;
				rtDpRating1.setRating(grade);
			}
			txtDpInfo1.setText(coachDpInfoTemp1.getInfo());//点评内容
			
			if (coachDpInfoTemp1.getAgree() != 0) {
				txtAgree1.setText(String.valueOf(coachDpInfoTemp1.getAgree()));
			}
						
			CoachDpInfoResult.CoachDpInfo coachDpInfoTemp2 = mCoachDpInfoList.get(1);
			if (!"".equals(coachDpInfoTemp2.getHeadimg()) && coachDpInfoTemp2.getHeadimg() != null) {
				setRoundedPhoto(imgDpPhoto2, coachDpInfoTemp2.getHeadimg());
			} else {
				imgDpPhoto2.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(res, R.drawable.default_photo)));
			}
			txtDpName2.setText(coachDpInfoTemp2.getName());//点评者姓名
			txtDpTime2.setText(coachDpInfoTemp2.getDate());//点评发表时间
			if (coachDpInfoTemp2.getGrade() != null && !"".equals(coachDpInfoTemp2.getGrade())) {
				String[] gradeS = coachDpInfoTemp2.getGrade().split("-");/**教练点评评分*/
				float grade = (Integer.valueOf(gradeS[0]) + Integer.valueOf(gradeS[1]) + Integer.valueOf(gradeS[2]) + Integer.valueOf(gradeS[3])) / 4f;
				rtDpRating2.setRating(grade);
			}
			txtDpInfo2.setText(coachDpInfoTemp2.getInfo());//点评内容
			
			if (coachDpInfoTemp2.getAgree() != 0) {
				txtAgree2.setText(String.valueOf(coachDpInfoTemp2.getAgree()));
			}
			
			lyNoData.setVisibility(View.GONE);
			rlCoachDp1.setVisibility(View.VISIBLE);
			rlCoachDp2.setVisibility(View.VISIBLE);
			lyMoreCoachDp.setVisibility(View.VISIBLE);
		} else {
			lyNoData.setVisibility(View.VISIBLE);
			rlCoachDp1.setVisibility(View.GONE);
			rlCoachDp2.setVisibility(View.GONE);
			lyMoreCoachDp.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Requests a random sample of coaches in the same area, page size 3, passing the current code
	 * as "codes". On success the rows are appended under lySurrounding. A failure is ignored, and
	 * the section stays empty.
	 */
	private void setSurrounding() {
		AbRequestParams mParams = new AbRequestParams();
        String str1[] = new String[] {"pca", "codes", "sortField", "pageSize"};
        String str2[] = new String[] {pca, code, "rand", "3"};
		mParams.setParams(str1, str2);
		NetworkWeb web = NetworkWeb.newInstance(getApplicationContext(), "http://api.coachapp.example/v1/peijia/list.php");
		web.get(mParams, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				lyNoNet.setVisibility(View.GONE);
				CoachInfoResult coachInfoResult = AbJsonUtil.fromJson(content, CoachInfoResult.class);
				List<CoachInfoResult.CoachInfo> mCoachInfoListTemp = coachInfoResult.getData();
				setSurroundingData(mCoachInfoListTemp);
				// The list is cleared only after setSurroundingData has copied what it needs into
				// the rows and into the click listeners' final references.
				mCoachInfoListTemp.clear();
			}

			@Override
			public void onFailure(String content) {
			}
		});
	}
	
	/**
	 * For each of at most three coaches, inflates a list row, fills it the same way as this
	 * coach's header, and appends it followed by a 10 dp divider. Calling it twice would add a
	 * second set of rows, because nothing removes earlier ones.
	 */
	private void setSurroundingData(List<CoachInfoResult.CoachInfo> mCoachInfoListTemp) {
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < 3 && i < mCoachInfoListTemp.size(); i++) {
			LinearLayout lyCoach = (LinearLayout) inflater.inflate(R.layout.coach_item_list, null);
			ImageView coachIcon = (ImageView) lyCoach.findViewById(R.id.coachIcon);
			TextView coachTitle = (TextView) lyCoach.findViewById(R.id.coachTitle);
			RatingBar coachRating = (RatingBar) lyCoach.findViewById(R.id.coachRating);
			TextView coachDp = (TextView) lyCoach.findViewById(R.id.coachDp);
			TextView authentication = (TextView) lyCoach.findViewById(R.id.authentication);//认证教练
			TextView coachName = (TextView) lyCoach.findViewById(R.id.coachNameTelNum);
			TextView readedCount = (TextView) lyCoach.findViewById(R.id.readedCount);
			TextView price = (TextView) lyCoach.findViewById(R.id.price);
			
			ImageView shoucang = (ImageView) lyCoach.findViewById(R.id.collect);
			
			final CoachInfoResult.CoachInfo coachInfo = mCoachInfoListTemp.get(i);
			
			String photoUrl = coachInfo.getPhoto();
			if (photoUrl != null && !"".equals(photoUrl)) {
				mAbImageLoader.download(coachIcon, photoUrl, -1, -1, new AbImageLoader.OnImageListener() {
					@Override
					public void onSuccess(ImageView iv, Bitmap bitmap) {
						iv.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageUtil.toRoundCorner(bitmap, 10)));
					}
	
					@Override
					public void onLoading(ImageView iv) {
	
					}
	
					@Override
					public void onError(ImageView iv) {
	
					}
					@Override
					public void onEmpty(ImageView iv) {
	
					}
				});
			} else {
				coachIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.default_coach), 10)));
			}
			
			coachTitle.setText(coachInfo.getTitle());
			coachRating.setRating("".equals(coachInfo.getPa())?0:Float.valueOf(coachInfo.getPa()));
			coachDp.setText("" + Float.valueOf("".equals(coachInfo.getPa())?"0":coachInfo.getPa()) + "分");
			
			String astate = coachInfo.getAstate();
			if ("9".equals(astate)) {
				authentication.setVisibility(View.VISIBLE);
			} else {
				authentication.setVisibility(View.GONE);
			}
			
			coachName.setText(coachInfo.getNickname() + " " + coachInfo.getTel());
			readedCount.setText(String.valueOf(coachInfo.getBrowse()));
			
			// The favourite icon uses the same comma-bounded membership test as the main favourite
			// button, so these rows match the stored list.
			AppKv usernameAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() + "Collection", "");
			if (usernameAppKv != null) {
				if (("," + usernameAppKv.getAppVal()).contains("," + coachInfo.getCode() + ",")) {
					shoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collected));
				} else {
					shoucang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.uncollect));
				}
			}
			price.setText("¥ " + String.valueOf(coachInfo.getPrice()));
			
			// Opening a nearby coach starts a new instance of this activity for that code with the
			// same area and finishes this one, so repeated browsing does not stack pages.
			lyCoach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CoachInfoActivity.this, CoachInfoActivity.class);
					intent.putExtra("code", coachInfo.getCode());
					intent.putExtra("pca", pca);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			});
			lyCoach.setSoundEffectsEnabled(false);
			lySurrounding.addView(lyCoach);
			
			View view = new View(getApplicationContext());
			view.setBackgroundColor(getResources().getColor(R.color.top_bj));  
			// getRawSize converts 10 dp to pixels for the divider height. At a density of 2.0 that
			// is 20 px.
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10));  
			view.setLayoutParams(imgParams); 
			lySurrounding.addView(view);
		}
	}
	
	/**
	 * Adds one 16 sp TextView chip per tag to mTagView, in array order, with the tag background
	 * and colour. Empty pieces from consecutive commas still become chips.
	 */
	private void initChildViews(String[] tags) {
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);

		// These margins are raw pixels, not dp, so the spacing between chips changes with screen
		// density.
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
				
		for (int i = 0; i < tags.length; i++) {
			TextView view = new TextView(this);
			view.setText(tags[i]);
			view.setTextSize(16);
			view.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));  
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_textview));
			mTagView.addView(view, lp);
		}
	}
	
	/**
	 * Fallback phone check for landline numbers. A string passes if it is all digits, or becomes
	 * all digits once every dash is removed. For example, "010-1234567" passes, but "(010)1234567"
	 * fails.
	 */
	private boolean checkTelephone(String str) {
		boolean mFlg = true;
		
		if (!TextUtils.isDigitsOnly(str)) {
			str = str.replaceAll("-", "");
			if (!TextUtils.isDigitsOnly(str)) {
				mFlg = false;
			}
		}
		
		return mFlg;
	}
	
	/**
	 * Collects the file name of each coach image into imageList. With no images the carousel area
	 * is hidden. Otherwise the adapter is attached, the start page is set to size × 500 and the
	 * scroll interval to 4000 ms. With 4 images the start page is 2000, and 2000 % 4 = 0, so the
	 * counter shows the first image.
	 */
	private void bindImageAdapter() {
		imageList = new ArrayList<String>();
		List<CoachInfoResult.PjImg> pjImgList = mCoachInfo.getImg();
		int size = pjImgList.size();
		List<String> imageListTmp = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			String photoUrl = pjImgList.get(i).getFileName();
			imageListTmp.add(photoUrl);
		}
		if (imageListTmp.size() == 0) {
			rlImg.setVisibility(View.GONE);
		} else {
			imageList.addAll(imageListTmp);
			imageListTmp.clear();
			mImageAdapter = new ImageAdapter(getApplicationContext(), imageList);
			viewPager.setAdapter(mImageAdapter);
			viewPager.setCurrentItem(imageList.size() * 500);
			viewPager.setInterval(4000);
		}
	}
	
	/**
	 * 分享到QQ
	 * @param v 控件对象
	 * */
	public void onQqShare(View v) {
		// The share link is built from the coach code. Request code 0 makes onActivityResult close
		// the share overlay when QQShareActivity returns, and each share method below does the
		// same.
		Intent intent = new Intent(this, QQShareActivity.class);
		intent.putExtra("title", "驾驶员陪驾");
		intent.putExtra("imageUrl", mCoachInfo.getPhoto());
		intent.putExtra("targetUrl", "http://share.coachapp.example/share?m=pj&code=" + mCoachInfo.getCode());
		intent.putExtra("summary", mCoachInfo.getTitle());
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.bottom_in, R.anim.stand);
	}
	
	/**
     * 分享到微信
     * @param v 控件对象
     * */
    public void onWeixinShare(View v){
    	Intent intent=new Intent(this,WXEntryActivity.class);
        intent.putExtra("sentType","web");
        intent.putExtra("sentText",  mCoachInfo.getTitle());
        intent.putExtra("url", "http://share.coachapp.example/share?m=pj&code=" + mCoachInfo.getCode());
        Bitmap bitmap = ((BitmapDrawable) imgCoachIcon.getBackground()).getBitmap();
       	Bitmap.createScaledBitmap(bitmap, 150, 150, true);
    	// The WeChat share sends the app icon as the share image. isTimelineCb false here, against
    	// true in onPengyouquanShare, is the only difference between the two methods.
    	intent.putExtra("shareImage",BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        intent.putExtra("isTimelineCb",false);
        startActivityForResult(intent,0);
        overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * 分享到朋友圈
     * @param v 控件对象
     * */
    public void onPengyouquanShare(View v){
    	Intent intent=new Intent(this,WXEntryActivity.class);
        intent.putExtra("sentType","web");
        intent.putExtra("sentText",  mCoachInfo.getTitle());
        intent.putExtra("url", "http://share.coachapp.example/share?m=pj&code=" + mCoachInfo.getCode());
        Bitmap bitmap = ((BitmapDrawable) imgCoachIcon.getBackground()).getBitmap();
       	Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        intent.putExtra("shareImage",BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        // true selects the Moments timeline, which is the only change from onWeixinShare.
        intent.putExtra("isTimelineCb",true);
        startActivityForResult(intent,0);
        overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }
    
    /**
	 * 分享到新浪微博
	 * @param v 控件对象
	 * */
	public void onXinlangweiboShare(View v) {
		Intent intent = new Intent(CoachInfoActivity.this, WBShareActivity.class);
		intent.putExtra("shareText", mCoachInfo.getTitle());
		intent.putExtra("shareUrl", "http://share.coachapp.example/share?m=pj&code=" + mCoachInfo.getCode());
		// Weibo shares a 150 × 150 copy of the avatar. This reads the avatar view's background, so
		// it depends on setCoachData having set a BitmapDrawable there.
		Bitmap bitmap = ((BitmapDrawable) imgCoachIcon.getBackground()).getBitmap();
       	Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		intent.putExtra("shareImage", thumbBmp);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.bottom_in, R.anim.stand);
	}
	
	/**
	 * Downloads an image and sets it as the view's content, not its background, with rounded
	 * corners. The loading, error and empty callbacks do nothing, so on failure the view keeps
	 * whatever it showed before.
	 */
	private void setRoundedPhoto(ImageView image, String url) {
		mAbImageLoader.download(image, url, -1, -1, new AbImageLoader.OnImageListener() {
			@Override
			public void onSuccess(ImageView iv, Bitmap bitmap) {
				Bitmap output = ImageUtil.getRoundedCornerBitmap(bitmap);
				iv.setImageBitmap(output);
			}
			@Override
			public void onLoading(ImageView iv) {

			}
			@Override
			public void onError(ImageView iv) {

			}
			@Override
			public void onEmpty(ImageView iv) {

			}
		});
	}
	
	/**
	 * Wrapper shaped like the info endpoint's response, with a single coach object under data.
	 * Only the JSON parser fills the field.
	 */
	private class CoachDetailResult{
		private CoachInfoResult.CoachInfo data;
		
		public CoachInfoResult.CoachInfo getData() {
			return data;
		}
	}
	
	/**
	 *  将指定单位的尺寸换算成像素值
	 */
	public float getRawSize(int unit, float value) {  
	    // Converts a value in the given TypedValue unit to pixels using the current display
	    // density.
	    Resources res = getResources();  
	    return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());  
	}
	
	@Override
	protected void onResume() {
		// The carousel scrolls only while the page is in the foreground. onPause stops it again.
		super.onResume();
		viewPager.startAutoScroll();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		viewPager.stopAutoScroll();
	}
	
	@Override
	protected void onDestroy() {
		// Releases what this screen holds: pending image downloads are cancelled, the cached lists
		// and carousel images are cleared, and the carousel's scrolling is stopped before
		// super.onDestroy runs.
		mCoachInfo = null;
		if (mAbImageLoader != null) {
			mAbImageLoader.cancelAll();
		}
		if (mCoachQaInfoList != null) {
			mCoachQaInfoList.clear();
			mCoachQaInfoList = null;
		}
		if (mCoachDpInfoList != null) {
			mCoachDpInfoList.clear();
			mCoachDpInfoList = null;
		}
		
		appKvDao = null;
		
		if (viewPager != null) {
			viewPager.stopAutoScroll();
			viewPager = null;
		}
		mImageAdapter = null;
		if (imageList != null) {
			imageList.clear();
			imageList = null;
		}
		mTagView = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the back arrow. It returns true so the default back
		// handling does not also run and replace the right-slide transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
