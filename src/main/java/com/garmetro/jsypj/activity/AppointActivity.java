/*
 * Shows a coach's profile summary with a booking form, posts the booking to a server and records
 * the booked coach locally. bindWidget looks up the views, inflates the sex-picker layout used as
 * dialog content, creates the image loader, dialog and AppKvDao, and reads the coach entity and
 * code from the intent extras. process fills the header from that entity and sets the default sex,
 * and bindWidgetEevent wires the clicks. On submit the form is validated, the button is disabled
 * while the request runs, and on a "success" reply the coach code is appended to a per-user
 * comma-separated AppKv value before the screen closes. onDestroy clears the entity, dialog and
 * DAO and cancels image downloads.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.util.PhoneNumUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.BaseResult;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

/**
 * 预约Activity
 */
public class AppointActivity extends BaseActivity {

    // 顶部部分
    private ImageView btnBackView;  // 返回按钮
    private ImageView imgCoachIcon;  // 教练头像
    private TextView txtCoachTitle;  // 教练getTitle
    private RatingBar rtCoachRating;  //星级评分
    private TextView txtCoachDp;  // 评分
    private TextView txtAuthentication;  // 认证的教练txtAuthentication会显示
    private TextView txtCoachNameTelNum;  // 教练昵称、手机号
    private TextView txtReadedCount;  // 浏览次数
    private TextView txtPrice;  // 价格

    // 预约填写个人信息表单
    private EditText edtName; // 姓名
    private EditText edtTelPhone; // 电话
    private TextView txtSex; // 性别
    private EditText edtMessage; // 留言

    private Button btnSubmit;  // 提交

    // 选择性别弹框
    private LinearLayout lyChooseSex;
    private TextView btnMale, btnFemale, cancel;

    /**
     * Shared loader instance obtained in bindWidget; its pending downloads are cancelled in
     * onDestroy.
     */
    private AbImageLoader mAbImageLoader = null;
    /**
     * One dialog is reused for every tap on the sex field; its content is the lyChooseSex layout
     * inflated once in bindWidget.
     */
    private Dialog dialog; // 选择性别Dialog
    private LinearLayout lyYuyue;
    private RelativeLayout rlYuyue;

    // 教练实体、教练 code
    private CoachInfoResult.CoachInfo mCoachInfo;
    /**
     * Sent as the code request parameter; the value stored locally after success comes from
     * mCoachInfo.getCode() instead, and both stay null when the intent has no extras.
     */
    private String code;
    /**
     * Set to "男" in process and overwritten by the picker buttons, so a value is always sent even
     * if the picker is never opened.
     */
    private String sex; // 选择的性别

    private AppKvDao appKvDao; // 本地数据库AppKv操作类

    @Override
    public void bindWidget() {
        setContentView(R.layout.activity_appoint);

        // 总布局
        lyYuyue = (LinearLayout) findViewById(R.id.lyYuyue);
        rlYuyue = (RelativeLayout) findViewById(R.id.rlYuyue);

        // 顶部部分
        btnBackView = (ImageView) findViewById(R.id.btnBack);
        imgCoachIcon = (ImageView) findViewById(R.id.coachIcon);
        txtCoachTitle = (TextView) findViewById(R.id.coachTitle);
        rtCoachRating = (RatingBar) findViewById(R.id.coachRating);
        txtCoachDp = (TextView) findViewById(R.id.coachDp);
        txtAuthentication = (TextView) findViewById(R.id.authentication);
        txtCoachNameTelNum = (TextView) findViewById(R.id.coachNameTelNum);
        txtReadedCount = (TextView) findViewById(R.id.readedCount);
        txtPrice = (TextView) findViewById(R.id.price);

        // 预约表单
        edtName = (EditText) findViewById(R.id.name);
        edtTelPhone = (EditText) findViewById(R.id.telPhone);
        txtSex = (TextView) findViewById(R.id.sex);
        edtMessage = (EditText) findViewById(R.id.message);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // 选择性别弹框
        lyChooseSex = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_choose_sex_dialog, null);

        // lyChooseSex is inflated with a null parent so it can later be handed to
        // dialog.setContentView; these lookups therefore search that layout, not the activity's
        // content.
        btnMale = (TextView) lyChooseSex.findViewById(R.id.male);
        btnFemale = (TextView) lyChooseSex.findViewById(R.id.female);
        cancel = (TextView) lyChooseSex.findViewById(R.id.sexCancel);

        mAbImageLoader = AbImageLoader.getInstance(getApplicationContext());

        dialog = new Dialog(this);

        appKvDao = new AppKvDao(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The coach entity arrives as a Serializable extra under the key "coachInfo".
            mCoachInfo = (CoachInfoResult.CoachInfo) extras.getSerializable("coachInfo");
            code = extras.getString("code");
        }
    }

    @Override
    public void bindWidgetEevent() {
        // 返回的点击事件
        btnBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // 弹出选择性别的弹框
        txtSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // With bottom gravity, lp.y moves the dialog 10 pixels up from the bottom edge;
                // the transparent background leaves only the inflated layout's own drawing
                // visible.
                dialogWindow.setGravity(Gravity.BOTTOM);
                lp.y = 10;
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogWindow.setAttributes(lp);
                dialog.show();
                // The content view is set after show, on each tap, always with the same inflated
                // layout.
                dialog.setContentView(lyChooseSex);
            }
        });

        // 男的点击事件
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "男";
                txtSex.setText(sex);
                // Once a sex is picked, the field text switches to black.
                txtSex.setTextColor(getResources().getColorStateList(R.color.black));
                dialog.dismiss();
            }
        });

        // 女的点击事件
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "女";
                txtSex.setText(sex);
                txtSex.setTextColor(getResources().getColorStateList(R.color.black));
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 点击事件
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in order: empty name, empty phone, message shorter than 4 characters,
                // phone format; the first failing one shows its toast and nothing is sent.
                // Example: a filled name, a malformed phone and message "abc" (3 characters) stop
                // at the third check, so the format toast is never shown.
                if ("".equals(edtName.getText().toString())) {
                    CustomToast.getInstance(AppointActivity.this).showToast("请输入姓名");
                } else if ("".equals(edtTelPhone.getText().toString())) {
                    CustomToast.getInstance(AppointActivity.this).showToast("请输入联系方式");
                } else if (edtMessage.getText().toString().length() < 4) {
                    CustomToast.getInstance(AppointActivity.this).showToast("内容字数不少于4个字");
                } else if(!PhoneNumUtil.isPhone(edtTelPhone.getText().toString())) {
                    CustomToast.getInstance(getApplicationContext()).showToast("手机号码格式不正确，请重新输入");
                } else {
                    /**
                     * 获取服务器数据
                     */
                    btnSubmit.setEnabled(false);

                    // The button was disabled just above so repeated taps cannot send duplicate
                    // bookings; only the failure paths re-enable it, because success closes the
                    // screen.
                    AbRequestParams params = new AbRequestParams();

                    // m作为参数来告诉服务器我们请求的方法
                    String [] keys = {"m", "code", "name", "mobiletel", "sex", "memo"};
                    // Keys and values are paired by index, so both arrays must keep the same order
                    // and length; sex may still hold the default set in process.
                    String [] values =
                            {"add", code, edtName.getText().toString(),
                                    edtTelPhone.getText().toString(), sex,
                                    edtMessage.getText().toString()};
                    params.setParams(keys, values);
                    NetworkWeb web = NetworkWeb.newInstance(AppointActivity.this,
                            "https://api.coachapp.example/v1/peijia/yuyue.php");
                    // 回复可能在页面关闭（onDestroy 置空 appKvDao、mCoachInfo）之后才到，预约照样记下
                    final AppKvDao dao = appKvDao;
                    // The stored code is taken from mCoachInfo at submit time, not from the code
                    // extra used as the request parameter.
                    final String coachCode = mCoachInfo.getCode();

                    web.post(params, new AbHttpListener() {
                        @Override
                        public void onSuccess(String result) {
                            // A reply that parses to null and any result other than "success" both
                            // take the failure branch.
                            BaseResult baseResult = AbJsonUtil.fromJson(result, BaseResult.class);
                            if (baseResult != null && "success".equals(baseResult.getResult())) {
                                CustomToast.getInstance(AppointActivity.this).showToast("预约成功！");
                                // 插入数据到限制表
                                AppKv appKvArticleCollection = dao.getAppKvByKey(UserInfoDefault.getUserName() + "Appoint", "");
                                if (appKvArticleCollection == null) {
                                    AppKv appKv = new AppKv();
                                    appKv.setAppKey(UserInfoDefault.getUserName() + "Appoint");
                                    appKv.setAppVal(coachCode + ",");
                                    // A fixed expiry string is written on every insert and update.
                                    appKv.setAppExpValue("2099-10:10 10:00:00");

                                    dao.insertOrUpdateAppKv(appKv);
                                } else {
                                    // A fresh AppKv with the same key is built instead of changing
                                    // the loaded one; both branches save through
                                    // insertOrUpdateAppKv.
                                    AppKv appKv = new AppKv();
                                    appKv.setAppKey(UserInfoDefault.getUserName() + "Appoint");
                                    // Appending does not check for duplicates: with "A1," stored,
                                    // booking B2 gives "A1,B2,", and booking A1 again gives
                                    // "A1,B2,A1,".
                                    appKv.setAppVal(appKvArticleCollection.getAppVal() + coachCode + ",");
                                    appKv.setAppExpValue("2099-10:10 10:00:00");

                                    dao.insertOrUpdateAppKv(appKv);
                                }

                                // The screen closes only after the local record is written.
                                finish();
                                overridePendingTransition(
                                        R.anim.push_right_in,
                                        R.anim.push_right_out);
                            } else {
                                CustomToast.getInstance(AppointActivity.this).showToast("预约失败，请稍后再试");
                                btnSubmit.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(String content) {
                            // Network or HTTP failure: the button is re-enabled so the user can
                            // resubmit.
                            btnSubmit.setEnabled(true);
                            CustomToast.getInstance(AppointActivity.this).showToast("预约失败，请稍后再试");
                        }
                    });
                }
            }

        });

        // 隐藏软键盘
        lyYuyue.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch is consumed only when hideSoftInputFromWindow reports that it hid the
                // keyboard; with nothing focused or no keyboard shown it returns false and the
                // event carries on.
                boolean isHideInput = false;
                if (AppointActivity.this.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    isHideInput = imm.hideSoftInputFromWindow(
                            AppointActivity.this.getCurrentFocus().getWindowToken(),
                            0);
                }
                return isHideInput;
            }
        });

        // 隐藏软键盘
        rlYuyue.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same handler as on lyYuyue, so touches on either root layout dismiss the
                // keyboard.
                boolean isHideInput = false;
                if (AppointActivity.this.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    isHideInput = imm.hideSoftInputFromWindow(
                            AppointActivity.this.getCurrentFocus().getWindowToken(),
                            0);
                }
                return isHideInput;
            }
        });
    }

    @Override
    public void process() {
        // Reads mCoachInfo, which bindWidget filled from the extras, so bindWidget has to run
        // first.
        String photo = mCoachInfo.getPhoto();

        // A null or empty photo shows the bundled default image rounded with radius 10; otherwise
        // the downloaded bitmap is rounded the same way in onSuccess, while loading, empty and
        // error leave the view unchanged.
        if (photo == null || "".equals(photo)) {
            imgCoachIcon.setBackgroundDrawable(
                    new BitmapDrawable(getResources(),
                            ImageUtil.toRoundCorner(
                                    BitmapFactory.decodeResource(getResources(),
                                            R.drawable.default_coach), 10)));
        } else {
            mAbImageLoader.download(
                    imgCoachIcon, photo, -1, -1, new AbImageLoader.OnImageListener() {
                        @Override
                        public void onSuccess(ImageView view, Bitmap bitmap) {
                            view.setBackgroundDrawable(
                                    new BitmapDrawable(
                                            getResources(),
                                            ImageUtil
                                                    .toRoundCorner(bitmap, 10)));
                        }

                        @Override
                        public void onLoading(ImageView view) {
                        }

                        @Override
                        public void onEmpty(ImageView view) {
                        }

                        @Override
                        public void onError(ImageView view) {
                        }
                    });
        }

        txtCoachTitle.setText(mCoachInfo.getTitle());

        // An empty Pa gives 0 stars, otherwise it is parsed as a float. Example: "4.5" gives 4.5
        // stars and "4.5分"; "" gives 0 stars and "0.0分", because Float.valueOf("0") prints as 0.0.
        rtCoachRating.setRating(
                "".equals(mCoachInfo.getPa())
                        ? 0 : Float.valueOf(mCoachInfo.getPa()));
        txtCoachDp.setText(
                Float.valueOf("".equals(mCoachInfo.getPa()) ? "0" : mCoachInfo.getPa())
                        + "分");

        // The authentication label is visible only when astate equals "9" and gone for any other
        // value, null included.
        if ("9".equals(mCoachInfo.getAstate())) {
            txtAuthentication.setVisibility(View.VISIBLE);
        } else {
            txtAuthentication.setVisibility(View.GONE);
        }

        txtCoachNameTelNum.setText(mCoachInfo.getNickname() + " " + mCoachInfo.getTel());
        txtReadedCount.setText(String.valueOf(mCoachInfo.getBrowse()));
        txtPrice.setText("¥ " + String.valueOf(mCoachInfo.getPrice()));

        // Only the field value is set; txtSex keeps its layout text until a picker button is
        // pressed.
        sex = "男";
    }

    @Override
    public void onDestroy() {
        // A booking callback that arrives after this uses the dao and coachCode captured at submit
        // time, not these cleared fields.
        mCoachInfo = null;
        if (mAbImageLoader != null) {
            // Cancels this loader's pending downloads as the screen is torn down.
            mAbImageLoader.cancelAll();
        }
        dialog = null;
        appKvDao = null;
        super.onDestroy();

    }

    // 返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same close path and slide animation as the back button; other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
