/*
 * Shows the signed-in user's profile, which arrives as the "userInfo" extra, and lets each field
 * be edited and saved to a server. Text fields are edited in one reused Dialog, sex in a bottom
 * sheet, and the birthday in a sliding panel of three date wheels. Edits share three fields:
 * opening a row stores oldInfo, confirming sets newInfo and changeItem, and changeUserInfo's
 * success callback copies newInfo into the matching TextView. A new avatar goes from gallery pick,
 * or camera capture then crop, through onActivityResult to a signed upload in changeUserPhoto.
 * Leaving by the back button or the back key first calls getUserInfo to refresh the stored user
 * data.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.AbMd5;
import com.garmetro.jsypj.base.util.AppConfig;
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.util.LogUtil;
import com.garmetro.jsypj.base.widget.CustomDialog;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.base.widget.wheelview.NumericWheelAdapter;
import com.garmetro.jsypj.base.widget.wheelview.OnWheelScrollListener;
import com.garmetro.jsypj.base.widget.wheelview.WheelView;
import com.garmetro.jsypj.bean.BaseResult;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class PersonalInfoActivity extends BaseActivity {

	private ImageView btnBack;
	private RelativeLayout rlPhoto;
	private ImageView imgUserPhoto;
	private RelativeLayout rlNickName;
	private TextView txtNickName;
	private RelativeLayout rlRealName;
	private TextView txtRealName;
	private RelativeLayout rlSex;
	private TextView txtSex;
	private RelativeLayout rlBirthDay;
	private TextView txtBirthDay;
	private RelativeLayout rlMobileTel;
	private TextView txtMobileTel;
	private RelativeLayout rlQQ;
	private TextView txtQQ;
	private RelativeLayout rlEmail;
	private TextView txtEmail;
	private TextView btnQuit;

	/**
	 * Set in bindWidget before the three dialog layouts are inflated and before getDataPick runs,
	 * since getDataPick inflates the wheel layout with it.
	 */
	private LayoutInflater inflater = null;
	private LinearLayout lyChoosePhoto;
	private TextView btnCamera;
	private TextView btnChooseLocalPhoto;
	private TextView brnPhotoCancel;

	private LinearLayout lyChooseSex;
	private TextView btnMale;
	private TextView btnFemale;
	private TextView btnSexCancel;

	private CustomDialog customDialog;

	/**
	 * One Dialog serves the photo menu, the sex menu and the text editor; each opener replaces its
	 * content view, gravity and y offset before showing it.
	 */
	private Dialog mDialog;

	private LinearLayout lyEditDialog;
	private TextView txtEditTitle;
	private TextView btnCancelEdit;
	private TextView btnConfirmEdit;
	private EditText edtInfo;
	private ImageView btnClear;

	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * Holds the picked date as text: the year as four digits, month and day zero-padded to two.
	 * getDataPick uses these defaults to place the wheels, and the scroll listener overwrites
	 * them.
	 */
	private String mYear = "1996"; // 年
	private String mMonth = "01"; // 月
	private String mDay = "01"; // 日

	private LinearLayout lyChooseBirthDay;
	private View lyBirthDayKongbai;
	private TextView btnBirthDayCancel; // 选择生日取消
	private TextView btnBirthDayConfirm;// 选择生日确定
	private LinearLayout lyAreaDate;// 日期区

	private UserInfoResult.UserInfo mUserInfo;

	/**
	 * Value shown in the row when its editor opened; confirming with an equal value skips the
	 * network call.
	 */
	private String oldInfo;
	private String newInfo;
	/**
	 * Server field name for the pending edit, sent as the request key and used to choose which
	 * TextView gets newInfo.
	 */
	private String changeItem;
	/**
	 * Set in onActivityResult from photoUri's path and sent as the "file" part by changeUserPhoto.
	 */
	private File photoFile;
	/**
	 * Shared loader from getInstance on the application context; onDestroy cancels its pending
	 * loads.
	 */
	AbImageLoader mAbImageLoader = null;
	/**
	 * File URI of upload.png in the jsypj folder on external storage; camera and crop both write
	 * to it and onActivityResult reads it back.
	 */
	private Uri photoUri;
	private AppKvDao appKvDao;

	@Override
	public void bindWidget() {
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_personal_info);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		rlPhoto = (RelativeLayout) findViewById(R.id.photo);
		imgUserPhoto = (ImageView) findViewById(R.id.userPhoto);
		rlNickName = (RelativeLayout) findViewById(R.id.nickName);
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		rlRealName = (RelativeLayout) findViewById(R.id.realName);
		txtRealName = (TextView) findViewById(R.id.txtRealName);
		rlSex = (RelativeLayout) findViewById(R.id.sex);
		txtSex = (TextView) findViewById(R.id.txtSex);
		rlBirthDay = (RelativeLayout) findViewById(R.id.birthDay);
		txtBirthDay = (TextView) findViewById(R.id.txtBirthDay);
		rlMobileTel = (RelativeLayout) findViewById(R.id.mobileTel);
		txtMobileTel = (TextView) findViewById(R.id.txtMobileTel);
		rlQQ = (RelativeLayout) findViewById(R.id.QQ);
		txtQQ = (TextView) findViewById(R.id.txtQQ);
		rlEmail = (RelativeLayout) findViewById(R.id.email);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The three pop-up layouts are inflated once with no parent and later handed to mDialog as
		// its content view.
		lyChoosePhoto = (LinearLayout) inflater.inflate(
				R.layout.layout_choose_photo_dialog, null);
		btnCamera = (TextView) lyChoosePhoto.findViewById(R.id.camera);
		btnChooseLocalPhoto = (TextView) lyChoosePhoto
				.findViewById(R.id.chooseLocalPhoto);
		brnPhotoCancel = (TextView) lyChoosePhoto.findViewById(R.id.photoCancel);
		lyChooseSex = (LinearLayout) inflater.inflate(
				R.layout.layout_choose_sex_dialog, null);
		btnMale = (TextView) lyChooseSex.findViewById(R.id.male);
		btnFemale = (TextView) lyChooseSex.findViewById(R.id.female);
		btnSexCancel = (TextView) lyChooseSex.findViewById(R.id.sexCancel);

		lyEditDialog = (LinearLayout) inflater.inflate(
				R.layout.layout_edit_dialog, null);
		txtEditTitle = (TextView) lyEditDialog.findViewById(R.id.editTitle);
		btnCancelEdit = (TextView) lyEditDialog.findViewById(R.id.cancelEdit);
		btnConfirmEdit = (TextView) lyEditDialog.findViewById(R.id.confirmEdit);
		edtInfo = (EditText) lyEditDialog.findViewById(R.id.editInfo);
		btnClear = (ImageView) lyEditDialog.findViewById(R.id.btnClear);

		mDialog = new Dialog(this);

		lyChooseBirthDay = (LinearLayout) findViewById(R.id.chooseBirthDay);
		// The date wheels are added into the birthday panel before its buttons are looked up, so
		// those lookups search the panel after the wheels are added.
		lyChooseBirthDay.addView(getDataPick());
		lyBirthDayKongbai = lyChooseBirthDay.findViewById(R.id.birthKongbai);
		btnBirthDayCancel = (TextView) lyChooseBirthDay
				.findViewById(R.id.birthDayCancel);
		btnBirthDayConfirm = (TextView) lyChooseBirthDay
				.findViewById(R.id.birthDayConfirm);
		lyAreaDate = (LinearLayout) lyChooseBirthDay.findViewById(R.id.areaDate);

		mAbImageLoader = AbImageLoader.getInstance(getApplicationContext());
		btnQuit = (TextView) findViewById(R.id.quit);
		// mUserInfo is filled only from this extra; process() and every request read it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUserInfo = (UserInfoResult.UserInfo) extras.getSerializable("userInfo");
		}

	}

	@Override
	public void bindWidgetEevent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The refresh request is built on the application context, so it is sent even
				// though the activity finishes on the next line.
				getUserInfo();
				PersonalInfoActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		rlPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Bottom-anchored menu 10 px above the edge with a transparent window background;
				// the content view is set after show().
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM);
				lp.y = 10;
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				dialogWindow.setAttributes(lp);
				mDialog.show();
				mDialog.setContentView(lyChoosePhoto);

			}
		});
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 starts the camera; type 0 below opens the gallery with crop options.
				doHandlerPhoto(1);
			}
		});

		btnChooseLocalPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doHandlerPhoto(0);

			}
		});

		brnPhotoCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		rlNickName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current row text is kept so the confirm handler can tell whether anything
				// changed.
				oldInfo = txtNickName.getText().toString();
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				// With CENTER gravity a y of -100 shifts the editor 100 px above the middle of the
				// screen.
				lp.y = -100;

				dialogWindow.setAttributes(lp);
				mDialog.show();
				dialogWindow.setContentView(lyEditDialog);
				// The title doubles as a key: btnConfirmEdit maps it back to a field name, so
				// these strings must match the ones compared there.
				txtEditTitle.setText("昵称");
				edtInfo.setText(oldInfo);
			}
		});

		rlSex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldInfo = txtSex.getText().toString();
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM);
				lp.y = 10;
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				dialogWindow.setAttributes(lp);
				mDialog.show();
				mDialog.setContentView(lyChooseSex);
			}
		});

		btnMale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeItem = "Sex";
				newInfo = "男";
				// A request goes out only when the choice differs from the shown value; otherwise
				// just the success toast appears.
				if (!"男".equals(oldInfo)) {
					PersonalInfoActivity.this.changeUserInfo();
				} else {
					CustomToast.getInstance(PersonalInfoActivity.this
							.getApplicationContext()).showToast("用户信息更新成功");
				}

			}
		});
		btnFemale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeItem = "Sex";
				newInfo = "女";
				if (!"女".equals(oldInfo)) {
					PersonalInfoActivity.this.changeUserInfo();
				} else {
					CustomToast.getInstance(PersonalInfoActivity.this
							.getApplicationContext()).showToast("用户信息更新成功");
				}
			}
		});

		btnSexCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		rlBirthDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldInfo = txtBirthDay.getText().toString();
				// Clearing first stops any running slide before the slide-in animation is attached
				// and the panel shown.
				lyAreaDate.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						PersonalInfoActivity.this, R.anim.push_up_in);
				lyAreaDate.setAnimation(animation);
				lyChooseBirthDay.setVisibility(View.VISIBLE);
			}
		});

		// Tapping lyBirthDayKongbai closes the panel with the same slide-out and saves nothing.
		lyBirthDayKongbai.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lyAreaDate.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						PersonalInfoActivity.this, R.anim.push_up_out);
				lyAreaDate.setAnimation(animation);
				lyChooseBirthDay.setVisibility(View.GONE);
			}
		});

		btnBirthDayCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lyAreaDate.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						PersonalInfoActivity.this, R.anim.push_up_out);
				lyAreaDate.setAnimation(animation);
				lyChooseBirthDay.setVisibility(View.GONE);
			}
		});

		btnBirthDayConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lyAreaDate.clearAnimation();
				Animation animation = AnimationUtils.loadAnimation(
						PersonalInfoActivity.this, R.anim.push_up_out);
				lyAreaDate.setAnimation(animation);
				lyChooseBirthDay.setVisibility(View.GONE);

				changeItem = "BirthDay";
				// Built from the wheel values, for example year item 46, month item 0 and day item
				// 0 give "1996-01-01", and compared with the date shown when the panel opened.
				newInfo = mYear + "-" + mMonth + "-" + mDay;
				if (oldInfo.equals(newInfo)) {
					CustomToast.getInstance(PersonalInfoActivity.this
							.getApplicationContext()).showToast("用户信息更新成功");
				} else {
					PersonalInfoActivity.this.changeUserInfo();
				}
			}
		});

		// Returning true consumes every touch on the date area, so those touches are not passed on
		// to other handlers.
		lyAreaDate.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		rlRealName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldInfo = txtRealName.getText().toString();
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				lp.y = -100;
				dialogWindow.setAttributes(lp);
				mDialog.show();
				dialogWindow.setContentView(lyEditDialog);
				txtEditTitle.setText("真实姓名");
				edtInfo.setText(oldInfo);
			}
		});

		rlMobileTel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldInfo = txtMobileTel.getText().toString();
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				lp.y = -100;
				dialogWindow.setAttributes(lp);
				mDialog.show();
				dialogWindow.setContentView(lyEditDialog);
				txtEditTitle.setText("手机");
				edtInfo.setText(oldInfo);
			}
		});

		rlQQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldInfo = txtQQ.getText().toString();
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				lp.y = -100;
				dialogWindow.setAttributes(lp);
				mDialog.show();
				dialogWindow.setContentView(lyEditDialog);
				txtEditTitle.setText("QQ");
				edtInfo.setText(oldInfo);
			}
		});

		rlEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldInfo = txtEmail.getText().toString();
				Window dialogWindow = mDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
				lp.y = -100;
				dialogWindow.setAttributes(lp);
				mDialog.show();
				dialogWindow.setContentView(lyEditDialog);
				txtEditTitle.setText("邮箱");
				edtInfo.setText(oldInfo);
			}
		});

		btnCancelEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btnConfirmEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field name is chosen from the editor's title; if no title matches,
				// changeItem keeps its previous value.
				newInfo = edtInfo.getText().toString();
				if ("昵称".equals(txtEditTitle.getText())) {
					changeItem = "NickName";
				} else if ("真实姓名".equals(txtEditTitle.getText())) {
					changeItem = "RealName";
				} else if ("手机".equals(txtEditTitle.getText())) {
					changeItem = "Tel";
				} else if ("QQ".equals(txtEditTitle.getText())) {
					changeItem = "QQ";
				} else if ("邮箱".equals(txtEditTitle.getText())) {
					changeItem = "Email";
				}
				// Saving an unchanged value only shows the success toast and sends nothing.
				if (!oldInfo.equals(newInfo)) {
					PersonalInfoActivity.this.changeUserInfo();
				} else {
					CustomToast.getInstance(PersonalInfoActivity.this
							.getApplicationContext()).showToast("用户信息更新成功");
				}
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtInfo.setText("");
			}
		});

		edtInfo.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The clear icon is shown only while the box holds text; the setText calls in the row
			// openers also trigger this.
			public void afterTextChanged(Editable s) {
				if (!"".equals(edtInfo.getText().toString())) {
					btnClear.setVisibility(View.VISIBLE);
				} else {
					btnClear.setVisibility(View.GONE);
				}
			}
		});

		btnQuit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnClickListener button1OnClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Result code 1 is returned to the activity that started this one before
						// it closes.
						PersonalInfoActivity.this.setResult(1);
						PersonalInfoActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				};
				OnClickListener button2OnClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				};
				// Listeners and labels pair by position: the first listener runs for the first
				// label and the second listener for the second.
				customDialog = new CustomDialog(PersonalInfoActivity.this,
						new OnClickListener[] { button1OnClickListener,
								button2OnClickListener }, new String[] {
								"确定", "取消" }, "退出提示", "您确定要退出登录吗？");
				customDialog.show();
			}
		});

	}

	/**
	 * Posts two pairs, SQH from mUserInfo and changeItem=newInfo, so changing the nickname to
	 * "abc" sends NickName=abc. The server's resume text is always toasted; only a "success"
	 * result updates the row, syncs oldInfo and closes the dialog.
	 */
	private void changeUserInfo() {
		AbRequestParams params = new AbRequestParams();
		// items and values are parallel arrays; index i of one names index i of the other.
		String[] items = { "SQH", changeItem };
		String[] values = { mUserInfo.getSQH(), newInfo };
		params.setParams(items, values);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this,
				"https://auth.account.example/api/chguserinfo");

		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				BaseResult result = AbJsonUtil.fromJson(content,
						BaseResult.class);
				CustomToast.getInstance(PersonalInfoActivity.this.getApplicationContext()).showToast(result.getResume());
				if ("success".equals(result.getResult())) {
					if ("NickName".equals(changeItem)) {
						txtNickName.setText(newInfo);
					} else if ("RealName".equals(changeItem)) {
						txtRealName.setText(newInfo);
					} else if ("Tel".equals(changeItem)) {
						txtMobileTel.setText(newInfo);
					} else if ("QQ".equals(changeItem)) {
						txtQQ.setText(newInfo);
					} else if ("Email".equals(changeItem)) {
						txtEmail.setText(newInfo);
					} else if ("Sex".equals(changeItem)) {
						txtSex.setText(newInfo);
					} else if ("BirthDay".equals(changeItem)) {
						txtBirthDay.setText(newInfo);
					}

					// After a save the stored value equals the shown one, so confirming the same
					// text again sends nothing.
					oldInfo = newInfo;
					if (mDialog != null) {
						mDialog.dismiss();
					}
					
				}
			}

			@Override
			public void onFailure(String content) {
				CustomToast.getInstance(PersonalInfoActivity.this.getApplicationContext()).showToast("用户信息更新失败，请稍后再试");
			}
		});
	}

	@Override
	public void process() {
		// Loads the avatar from the user's photo URL with "160" appended; loaded images are drawn
		// with rounded corners, and an empty result falls back to the rounded default_photo
		// drawable.
		mAbImageLoader.download(imgUserPhoto,
				mUserInfo.getPhoto() + "160", -1, -1,
				new AbImageLoader.OnImageListener() {

					@Override
					public void onSuccess(ImageView iv, Bitmap b) {
						iv.setImageBitmap(ImageUtil.getRoundedCornerBitmap(b));
					}

					@Override
					public void onLoading(ImageView iv) {

					}

					@Override
					public void onError(ImageView iv) {

					}

					@Override
					public void onEmpty(ImageView iv) {
						iv.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.default_photo)));
					}

				});

		// These texts are what each row opener later reads back as oldInfo.
		txtNickName.setText(mUserInfo.getNickName());
		txtRealName.setText(mUserInfo.getRealName());
		txtMobileTel.setText(mUserInfo.getMobileTel());
		txtQQ.setText(mUserInfo.getQQ());
		txtEmail.setText(mUserInfo.getEmail());
		txtSex.setText(mUserInfo.getSex());
		txtBirthDay.setText(mUserInfo.getBirthDay());
	}
	
	
	
	/**
	 * One listener is attached to all three wheels, so finishing a scroll on any of them
	 * recomputes all three values.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Wheel indexes start at 0, so the year adds 1950 (the adapter's first year) and month
			// and day add 1, padding values below 10: month index 2 gives "03".
			mYear = String.valueOf(year.getCurrentItem() + 1950);
			mMonth = (month.getCurrentItem() + 1) < 10 ? "0"
					+ (month.getCurrentItem() + 1) : (month
					.getCurrentItem() + 1)
					+ "";
			// 按选中的年月重建日轮，超出当月天数的日落到月末
			int maxDay = getDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);
			day.setCurrentItem(Math.min(day.getCurrentItem(), maxDay - 1));
			initDay(year.getCurrentItem() + 1950, month.getCurrentItem() + 1);

			mDay = (day.getCurrentItem() + 1) < 10 ? "0"
					+ (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)
					+ "";
		}
	};

	// 返回日期选择器
	private View getDataPick() {
		// Year wheel runs from 1950 to the current calendar year, month from 1 to 12, and all
		// wheels wrap around.
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);

		int curYear = Integer.valueOf(mYear);

		int curMonth = Integer.valueOf(mMonth);

		int curDate = Integer.valueOf(mDay);

		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950,
				norYear);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1,
				12, "%02d");
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// The day adapter is built for the seeded year and month before the wheels are positioned,
		// so the day index has a matching adapter.
		initDay(curYear, curMonth);
		day.setLabel("日");
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		// Index is value minus the adapter's start, so the default 1996 sits at index 46.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		return view;
	}

	// *****************************************************
	// 得到每月天数
	// *****************************************************

	private int getDay(int year, int month) {
		// Any year divisible by 4 counts as leap here: 2000 gives February 29 days, 2001 gives 28;
		// months 4, 6, 9 and 11 fall to the default of 30.
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int year, int month) {
		// Replaces the day adapter with one holding 1 to the month's length, shown as two digits.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1,
				getDay(year, month), "%02d");
		day.setAdapter(numericWheelAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled or failed picks, captures and crops return early and leave the avatar
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap photo = null;
		switch (requestCode) {
		case 0:
			try {
				if (photoUri != null) {
					// The crop writes to photoUri rather than returning data in the intent, so the
					// picture is decoded from that file.
					photo = decodeUriAsBitmap(photoUri);
					photoFile = new File(photoUri.getPath());
					imgUserPhoto.setImageBitmap(ImageUtil
							.getRoundedCornerBitmap(photo));
					changeUserPhoto();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				// The camera wrote its picture to photoUri; the crop started here comes back with
				// request code 0, so both paths end in the same upload.
				cropImageUriByTakePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void changeUserPhoto() {
		AbRequestParams params = new AbRequestParams();

		// The upload is signed: secKey is the lowercase MD5 of privateKey, then token, app,
		// timestamp and SQH, then privateKey again.
		String privateKey = "YOUR_PRIVATE_KEY";
		// Each part is a random int in hex, from one to eight characters; negatives print as eight
		// digits, so -1 gives "ffffffff".
		String token = Integer.toHexString(new Random().nextInt())
				+ Integer.toHexString(new Random().nextInt());
		String app = "android_com.garmetro.jsypj_" + AppConfig.APPVERSION;
		// Seconds rather than milliseconds: 12345678 ms becomes "12345".
		String timestamp = String.valueOf(new Date().getTime() / 1000);
		String tmpKey = token + app + timestamp + mUserInfo.getSQH();
		String secKey = AbMd5.MD5(privateKey + tmpKey + privateKey)
				.toLowerCase();
		params.put("_token", token);
		params.put("_app", app);
		params.put("_timestamp", timestamp);
		params.put("SQH", mUserInfo.getSQH());
		params.put("_secKey", secKey);
		params.put("file", photoFile);

		NetworkWeb networkWeb = NetworkWeb.newInstance(this,
				"https://auth.account.example/api/upavatar");
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				BaseResult result = AbJsonUtil.fromJson(content,
						BaseResult.class);
				// Only a "success" result closes the dialog and sends a second post with token,
				// md5 and uid to another service, whose reply is ignored.
				if ("success".equals(result.getResult())) {
					CustomToast.getInstance(
							PersonalInfoActivity.this.getApplicationContext())
							.showToast("头像更新成功！");
					if (mDialog != null) {
						mDialog.dismiss();
					}
					AbRequestParams params = new AbRequestParams();
					String token = Integer.toHexString(new Random().nextInt())
							+ Integer.toHexString(new Random().nextInt());
					String md5 = "";
					// md5 is built only when SQH has at least three characters; SQH "A12345" gives
					// token + "A12" + "jsypj" + "A12345", otherwise the hash of the empty string
					// is sent.
					if (mUserInfo.getSQH() != null
							&& !"".equals(mUserInfo.getSQH())
							&& mUserInfo.getSQH().length() > 2) {
						md5 = token + mUserInfo.getSQH().substring(0, 3)
								+ "jsypj" + mUserInfo.getSQH();
					}
					String uid = mUserInfo.getSQH();
					String[] items = { "token", "md5", "uid" };
					String[] values = { token, AbMd5.MD5(md5).toLowerCase(),
							uid };
					params.setParams(items, values);
					NetworkWeb networkWeb = NetworkWeb.newInstance(
							PersonalInfoActivity.this.getApplicationContext(),
							"http://api.practice.example/v1/peijia/upuser.php");

					networkWeb.post(params, new AbHttpListener() {
						@Override
						public void onSuccess(String content) {
							
						}

						@Override
						public void onFailure(String content) {
						}
					});
				} else {
					// For any other result the server's resume text is shown and the dialog stays
					// open.
					CustomToast.getInstance(
							PersonalInfoActivity.this.getApplicationContext())
							.showToast(result.getResume());
				}
			}

			@Override
			public void onFailure(String content) {
				CustomToast.getInstance(PersonalInfoActivity.this.getApplicationContext()).showToast("用户信息更新失败，请稍后再试");
			}
		});
	}

	private void doHandlerPhoto(int type) {
		try {
			// Creates the jsypj folder and upload.png when missing, so every pick or capture
			// reuses and overwrites the same file.
			File pictureFileDir = new File(
					Environment.getExternalStorageDirectory(), "/jsypj");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			File picFile = new File(pictureFileDir, "upload.png");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}

			photoUri = Uri.fromFile(picFile);
			// A gallery pick returns as request 0 and goes straight to upload; a camera capture
			// returns as request 1 and is cropped first.
			if (type == 0) {
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, 0);

			} else {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			LogUtil.d("HandlerPicError", "处理图片出现错误");
			CustomToast.getInstance(getApplicationContext()).showToast("图片处理失败，请稍后再试");
		}
	}

	public Intent getCropImageIntent() {
		// Asks for any image type and adds the crop extras, so the picker crops before returning.
		Intent intent = new Intent(
				Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}

	private void setIntentParams(Intent intent) {
		// Requests a square 1:1 crop scaled to 600 by 600 px and saved to photoUri; with
		// return-data false the image is not put into the result intent.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// 返回格式
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
	}

	private void cropImageUriByTakePhoto() {

		// Sends the captured file to the crop action with the same extras, returning under request
		// code 0.
		Intent intent = new Intent(
				"com.android.camera.action.CROP");

		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, 0);
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		// try-with-resources closes the stream; a read failure gives null, and decodeStream itself
		// gives null for data it cannot decode.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private void getUserInfo() {
		// Posts the saved "username" and "usernameKey" values only when both entries exist; a
		// "success" reply is copied into UserInfoDefault, and failures are ignored.
		appKvDao = new AppKvDao(getApplicationContext());
		AppKv usernameAppKv = appKvDao.getAppKvByKey("username", "");
		AppKv usernamekeyAppKv = appKvDao.getAppKvByKey("usernameKey", "");
		if (usernameAppKv != null && usernamekeyAppKv != null) {
			AbRequestParams params = new AbRequestParams();
			String username = usernameAppKv.getAppVal();
			String usernameKey = usernamekeyAppKv.getAppVal();
			String[] items = { "username", "usernamekey" };
			String[] values = { username, usernameKey };
			params.setParams(items, values);
			NetworkWeb networkWeb = NetworkWeb.newInstance(
					getApplicationContext(), "https://auth.account.example/api/chkaccount");
			networkWeb.post(params, new AbHttpListener() {
				@Override
				public void onSuccess(String content) {
					UserInfoResult result = AbJsonUtil.fromJson(content,
							UserInfoResult.class);
					if ("success".equals(result.getResult())) {
						UserInfoDefault.setValues(result.getData());
					}
				}

				@Override
				public void onFailure(String content) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		mDialog = null;
		if (mAbImageLoader != null) {
			// Cancels image loads that process() started.
			mAbImageLoader.cancelAll();
		}
		customDialog = null;
		appKvDao = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as btnBack; returning true stops the default back handling
		// from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getUserInfo();
			PersonalInfoActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
