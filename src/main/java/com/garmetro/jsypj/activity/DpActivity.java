/*
 * Shows one coach's details, lets the user score the coach in four categories and write a short
 * review, then posts the review and records the coach locally. bindWidget finds the views and
 * reads the coach from the intent extras. bindWidgetEevent wires the back, submit and touch
 * handlers, and process fills the header from that coach, so both depend on bindWidget having run
 * first. After a successful post, the coach's code is appended to a per-user list kept through
 * AppKvDao, and the screen closes with the same slide animation used by the back button and the
 * back key.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.BaseResult;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

public class DpActivity extends BaseActivity {
	/**
	 * Coach taken from the "coachInfo" extra; it supplies the header fields and the code sent with
	 * a review.
	 */
	private CoachInfoResult.CoachInfo mCoachInfo;
	private RatingBar rtService, rtPrice, rtTeachingLevel, rtCarCondition;
	private ImageView btnBackView, coachIcon;
	private LinearLayout lyDp;
	private TextView coachTitle, telPhoneNum, price, nameSex;
	private EditText edtDpEditText;
	private Button btnSubmit;
	
	private AbImageLoader mAbImageLoader = null;
	private AppKvDao appKvDao;
	@Override
	public void bindWidget() {
		setContentView(R.layout.activity_dp);
		
		btnBackView = (ImageView) findViewById(R.id.btnBack);
		coachIcon = (ImageView) findViewById(R.id.coachIcon);
		coachTitle = (TextView) findViewById(R.id.coachTitle);
		telPhoneNum = (TextView) findViewById(R.id.telPhoneNum);
		nameSex = (TextView) findViewById(R.id.nameSex);
		price = (TextView) findViewById(R.id.price);
		rtService = (RatingBar) findViewById(R.id.rtService);
		rtPrice = (RatingBar) findViewById(R.id.rtPrice);
		rtTeachingLevel = (RatingBar) findViewById(R.id.rtTeachingLevel);
		rtCarCondition = (RatingBar) findViewById(R.id.rtCarCondition);
		edtDpEditText = (EditText) findViewById(R.id.dpEditText);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		lyDp = (LinearLayout) findViewById(R.id.lyDp);
		mAbImageLoader = AbImageLoader.getInstance(getApplicationContext());
		appKvDao = new AppKvDao(this);
		
		// mCoachInfo is set only when the intent carries extras; otherwise it keeps its null
		// default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCoachInfo = (CoachInfoResult.CoachInfo) bundle.getSerializable("coachInfo");
		}
	}

	/**
	 * Nothing on this screen needs an adapter, so the override stays empty.
	 */
	@Override
	public void bindAdapter() {

	}

	@Override
	public void bindWidgetEevent() {		
		btnBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast drops any fraction, so a rating of 0.5 counts as 0 and is rejected like
				// no rating at all; the same holds for the three checks below.
				int service = (int) rtService.getRating();
				if (service == 0) {
					CustomToast.getInstance(DpActivity.this).showToast("请为服务评价打分");
					return;
				}
				int price = (int) rtPrice.getRating();
				if (price == 0) {
					CustomToast.getInstance(DpActivity.this).showToast("请为收费评价打分");
					return;
				}
				int teachingLevel = (int) rtTeachingLevel.getRating();
				if (teachingLevel == 0) {
					CustomToast.getInstance(DpActivity.this).showToast("请为技术评价打分");
					return;
				}
				int carCondition = (int) rtCarCondition.getRating();
				if (carCondition == 0) {
					CustomToast.getInstance(DpActivity.this).showToast("请为车况评价打分");
					return;
				}
				// The length is taken without trimming, so whitespace counts: "ab  " has 4
				// characters and passes.
				String content = edtDpEditText.getText().toString();
				if (content.length() < 4) {
					CustomToast.getInstance(DpActivity.this).showToast("内容字数不少于4个字");
					return;
				}
				// Disabling the button keeps a second tap from posting a duplicate while the
				// request is pending; both failure paths enable it again, while success closes the
				// screen instead.
				btnSubmit.setEnabled(false);
				AbRequestParams params = new AbRequestParams();
				// Keys and values are matched by index and both arrays hold 10 entries; dp1 to dp4
				// carry service, price, teaching level and car condition in that order, so any
				// added key needs its value at the same position.
				String[] keys = new String[]{"m", "code", "dp1", "dp2", "dp3", "dp4", 
						"content", "SE_NickName", "SE_UserName", "SE_headimg"};
				String[] values = new String[]{"add", mCoachInfo.getCode(), String.valueOf(service), String.valueOf(price), 
						String.valueOf(teachingLevel), String.valueOf(carCondition), content, UserInfoDefault.getNickName(),
						UserInfoDefault.getUserName(), UserInfoDefault.getPhoto()};
				params.setParams(keys, values);
				NetworkWeb networkWeb = NetworkWeb.newInstance(DpActivity.this, "http://api.review.example/v1/peijia/dianping.php");
				// 回复可能在页面关闭（onDestroy 置空 appKvDao、mCoachInfo）之后才到，点评照样记下
				final AppKvDao dao = appKvDao;
				final String coachCode = mCoachInfo.getCode();
				networkWeb.post(params, new AbHttpListener() {
					@Override
					public void onSuccess(String result) {
						BaseResult baseResult = AbJsonUtil.fromJson(result, BaseResult.class);
						// A reply that fails to parse and one whose result is not "success" are
						// both failures; the server's resume text is shown only when parsing
						// worked.
						if (baseResult == null || !"success".equals(baseResult.getResult())) {
							CustomToast.getInstance(DpActivity.this).showToast(
									baseResult != null ? baseResult.getResume() : "点评失败，请稍后再试");
							btnSubmit.setEnabled(true);
							return;
						}
						CustomToast.getInstance(DpActivity.this).showToast("评价成功");
						// The list lives under the user name plus "DpFlg" as a comma-terminated
						// string, e.g. stored "A1," with coach "B2" becomes "A1,B2,". No check is
						// made for a code already present, so reviewing the same coach again
						// appends it again.
						AppKv appkv = dao.getAppKvByKey(UserInfoDefault.getUserName() + "DpFlg", "");
						if (appkv == null) {
							appkv = new AppKv();
							appkv.setAppKey(UserInfoDefault.getUserName() + "DpFlg");
							appkv.setAppVal(coachCode + ",");
							appkv.setAppExpValue("2099-10:10 10:00:00");
							dao.insertOrUpdateAppKv(appkv);
						} else {
							// A new AppKv with the same key and the same fixed expiry string as
							// the first branch is written through insertOrUpdateAppKv, carrying
							// the old value plus the new code.
							AppKv newAppkv = new AppKv();
							newAppkv.setAppKey(UserInfoDefault.getUserName() + "DpFlg");
							newAppkv.setAppVal(appkv.getAppVal() + coachCode + ",");
							newAppkv.setAppExpValue("2099-10:10 10:00:00");
							dao.insertOrUpdateAppKv(newAppkv);
						}
						finish(); 
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					@Override
					public void onFailure(String message) {
						btnSubmit.setEnabled(true);
						CustomToast.getInstance(DpActivity.this).showToast("点评失败，请稍后再试");
					}
				});
			}
		});
		
		lyDp.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Tapping outside the input hides the soft keyboard
				if (getCurrentFocus() != null) {
					// The touch counts as handled only when hideSoftInputFromWindow reports the
					// keyboard was hidden; with no focused view, false lets the touch pass on.
					return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	@Override
	public void process() {
		// A null or empty photo URL falls back to the bundled default image; both branches round
		// the corners with radius 10 and set the bitmap as the view's background, not its image.
		String url = mCoachInfo.getPhoto();
		if (url != null && !"".equals(url)) {
			// Only onSuccess acts; the empty, error and loading callbacks leave the view
			// unchanged.
			mAbImageLoader.download(coachIcon, url, -1, -1, new AbImageLoader.OnImageListener(){

				@Override
				public void onEmpty(ImageView view) {

				}

				@SuppressWarnings("deprecation")
				@Override
				public void onError(ImageView view) {

				}

				@SuppressWarnings("deprecation")
				@Override
				public void onLoading(ImageView view) {

				}

				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(ImageView view, Bitmap bit) {
					view.setBackgroundDrawable(new BitmapDrawable(getResources(), 
							ImageUtil.toRoundCorner(bit, 10)));
				}
			});
		} else {
			coachIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), 
					ImageUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.default_coach), 10)));
		}
		coachTitle.setText(mCoachInfo.getTitle());
		// A null mobile number shows the label with nothing after it instead of the text "null".
		telPhoneNum.setText("号码：" + (mCoachInfo.getMobiletel() == null ? "" : mCoachInfo.getMobiletel()));
		nameSex.setText(mCoachInfo.getNickname() + "（" + mCoachInfo.getSex() + "）");
		price.setText(mCoachInfo.getPrice() + "元/小时");
	}

	@Override
	protected void onDestroy() {
		// Clears the coach and the DAO, and calls cancelAll on the image loader, before the base
		// teardown.
		mCoachInfo = null;
		if (mAbImageLoader != null)
			mAbImageLoader.cancelAll();
		appKvDao = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button, with the same slide-out animation, and
		// returns true so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
