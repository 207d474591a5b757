/*
 * Shows a coach's question-and-answer list received through the launching intent, loads further
 * pages from a server and lets a logged-in user post a new question. bindWidget reads the views
 * and the extras, bindAdapter wraps the shared coachQaList in a CoachQaAdapter, and
 * bindWidgetEevent wires up the panel that slides in for typing a question. A successful submit
 * clears coachQaList, resets currentPage to 1 and asks the adapter to fetch the first page again.
 * getNewList and onScrollComplete update coachQaList, currentPage and the footer state together,
 * and onDestroy nulls the list and the adapter so late network callbacks can stop early.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.CoachQaInfoResult;

import java.util.ArrayList;
import java.util.List;

public class CoachQaInfoActivity extends BaseActivity {

    private ImageView btnBackView;
    private View questionKongbaiView;
    private ListView lstQaListView;

    private RelativeLayout rlCoachQa;
    private LinearLayout lyQuestion;
    private LinearLayout lyQuestionInfo;
    private LinearLayout lyAreaQa;
    private Button btnQuestion;
    private Button btnSubmit;
    private TextView txtCancelQuestion;
    private EditText edtQuestionInfo;

    /**
     * Set to null in onDestroy; the submit callback checks for null before asking it to reload.
     */
    private CoachQaAdapter mQaAdapter;
    /**
     * Filled from the intent extra "coachQaList", or with an empty list created in bindAdapter.
     * The adapter keeps a reference to this same object, so clear and addAll here change the rows
     * it shows after notifyDataSetChanged. onDestroy sets it to null, and the network callbacks
     * test for that to skip their work.
     */
    private List<CoachQaInfoResult.CoachQaInfo> coachQaList;
    /**
     * Sent as the "code" parameter both when posting a question and when reading pages.
     */
    private String code;

    /**
     * One-based page number sent as pageNum. It is raised before each footer-triggered load and
     * lowered again when that load fails, so a retry asks for the same page.
     */
    private int currentPage = 1;

    @Override
    public void bindWidget() {
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_coach_qa_info);

        btnBackView = (ImageView) findViewById(R.id.btnBack);
        lstQaListView = (ListView) findViewById(R.id.qaListView);
        lyQuestion = (LinearLayout) findViewById(R.id.question);
        lyQuestionInfo = (LinearLayout) findViewById(R.id.lyQuestionInfo);
        questionKongbaiView = findViewById(R.id.questionKongbai);
        edtQuestionInfo = (EditText) findViewById(R.id.questionInfo);
        btnSubmit = (Button) findViewById(R.id.submit);
        txtCancelQuestion = (TextView) findViewById(R.id.cancelQuestion);
        rlCoachQa = (RelativeLayout) findViewById(R.id.coachQa);
        btnQuestion = (Button) findViewById(R.id.btnQuestion);
        lyAreaQa = (LinearLayout) findViewById(R.id.areaQa);

        // Extras may be absent; then coachQaList stays null until bindAdapter replaces it. The
        // unchecked cast relies on the sender having stored a List of CoachQaInfo under
        // "coachQaList".
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            coachQaList = (List<CoachQaInfoResult.CoachQaInfo>) bundle.getSerializable("coachQaList");
            code = bundle.getString("code");
        }

    }

    @Override
    public void bindAdapter() {
        // Guarantees a non-null list, which process and the adapter's size checks dereference
        // without testing. This method uses lstQaListView, so bindWidget must have run first.
        if(coachQaList == null) {
            coachQaList = new ArrayList<>();
        }

        mQaAdapter = new CoachQaAdapter(this, coachQaList);
        lstQaListView.setAdapter(mQaAdapter);
        lstQaListView.setFocusable(false);
    }

    @Override
    public void bindWidgetEevent() {
        // 返回监听
        btnBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Applied right after finish so the screen leaves with the push-right slide;
                // onKeyDown repeats the same pair for the hardware back key.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // 提问监听
        lyQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest only gets a toast. A logged-in user sees lyQuestionInfo fade from 10% to
                // full opacity over 300 ms while lyAreaQa plays push_up_in. The animations are
                // attached before the panel is made visible.
                if(!UserInfoDefault.isLoginFlg()){
                    CustomToast.getInstance(CoachQaInfoActivity.this).showToast("只有登录用户才可以提问");
                } else {
                    AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                    aa.setDuration(300);
                    lyQuestionInfo.setAnimation(aa);

                    Animation animation = AnimationUtils.loadAnimation(CoachQaInfoActivity.this, R.anim.push_up_in);
                    lyAreaQa.setAnimation(animation);
                    lyQuestionInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same behaviour as the lyQuestion listener above.
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserInfoDefault.isLoginFlg()){
                    CustomToast.getInstance(CoachQaInfoActivity.this).showToast("只有登录用户才可以提问");
                } else {
                    AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                    aa.setDuration(300);
                    lyQuestionInfo.setAnimation(aa);

                    Animation animation = AnimationUtils.loadAnimation(CoachQaInfoActivity.this, R.anim.push_up_in);
                    lyAreaQa.setAnimation(animation);
                    lyQuestionInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same behaviour again; rlCoachQa is the empty-list prompt that process shows when there
        // are no answers.
        rlCoachQa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserInfoDefault.isLoginFlg()){
                    CustomToast.getInstance(CoachQaInfoActivity.this).showToast("只有登录用户才可以提问");
                } else {
                    AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                    aa.setDuration(300);
                    lyQuestionInfo.setAnimation(aa);

                    Animation animation = AnimationUtils.loadAnimation(CoachQaInfoActivity.this, R.anim.push_up_in);
                    lyAreaQa.setAnimation(animation);
                    lyQuestionInfo.setVisibility(View.VISIBLE);
                }
            }
        });

        lyQuestionInfo.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard when an EditText has focus. Returning true consumes
                // every touch that reaches the panel itself, so it does not fall through to the
                // list underneath.
                if (CoachQaInfoActivity.this.getCurrentFocus() instanceof EditText) {
                    imm.hideSoftInputFromWindow(CoachQaInfoActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return true;
            }
        });

        // 触摸空白处隐藏软键盘
        questionKongbaiView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Yields true only when an EditText has focus and the hide request reports
                // success. In that case the touch is consumed and this view's click listener does
                // not run for it. Otherwise the touch passes on, and the click listener below
                // closes the panel.
                return (CoachQaInfoActivity.this.getCurrentFocus() instanceof EditText) && imm.hideSoftInputFromWindow(CoachQaInfoActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
        });

        // 界面点击监听
        questionKongbaiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing mirrors opening: a 200 ms fade from full to 10% opacity plus
                // push_up_out, then GONE. The cancel text below does exactly the same.
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
                aa.setDuration(200);
                lyQuestionInfo.setAnimation(aa);

                Animation animation1 = AnimationUtils.loadAnimation(CoachQaInfoActivity.this, R.anim.push_up_out);
                lyAreaQa.setAnimation(animation1);

                lyQuestionInfo.setVisibility(View.GONE);
            }
        });

        txtCancelQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
                aa.setDuration(200);
                lyQuestionInfo.setAnimation(aa);

                Animation animation1 = AnimationUtils.loadAnimation(CoachQaInfoActivity.this, R.anim.push_up_out);
                lyAreaQa.setAnimation(animation1);

                lyQuestionInfo.setVisibility(View.GONE);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked again because process can show this panel for an empty list
                // without any login check.
                if(!UserInfoDefault.isLoginFlg()){
                    CustomToast.getInstance(CoachQaInfoActivity.this).showToast("只有登录用户才可以提问");
                } else {
                    // Validation runs in order: empty text, then fewer than 3 characters. For
                    // example "ab" has length 2 and is rejected while "abc" passes. Length counts
                    // UTF-16 chars including spaces, so three Chinese characters count as 3.
                    if("".equals(edtQuestionInfo.getText().toString())) {
                        CustomToast.getInstance(CoachQaInfoActivity.this).showToast("提问内容不能为空");
                    } else if(edtQuestionInfo.getText().toString().length() < 3) {
                        CustomToast.getInstance(CoachQaInfoActivity.this).showToast("内容字数不少于3个字");
                    } else {
                        // The button stays disabled until either callback fires, so repeated taps
                        // cannot post the same question twice while a request is pending.
                        btnSubmit.setEnabled(false);
                        AbRequestParams params = new AbRequestParams();
                        // Keys and values pair up by position: "m" gets "add", followed by code,
                        // the typed text and the logged-in user's name, nickname and photo.
                        String[] items = new String[]{"m","code","content","SE_UserName","SE_NickName","SE_headimg"};
                        String[] values = new String[]{"add",code,edtQuestionInfo.getText().toString(),UserInfoDefault.getUserName(),
                                                                       UserInfoDefault.getNickName(),UserInfoDefault.getPhoto()};
                        params.setParams(items, values);

                        // 获取网页数据
                        NetworkWeb networkWeb = NetworkWeb.newInstance(CoachQaInfoActivity.this, "http://api.coachqa.example/v1/peijia/wenda.php");
                        networkWeb.post(params, new AbHttpListener() {
                            @Override
                            public void onSuccess(String content) {
                                // A null parse result skips both the toast and the reload; the
                                // button is still re-enabled below.
                                QuestionSubResult questionSubResult = AbJsonUtil.fromJson(content, QuestionSubResult.class);
                                if(questionSubResult != null) {
                                    CustomToast.getInstance(CoachQaInfoActivity.this).showToast(questionSubResult.getResume());
                                    // Only the result "success" hides the panel and reloads; any
                                    // other result just shows the server's resume text.
                                    if("success".equals(questionSubResult.getResult())) {
                                        lyQuestionInfo.setVisibility(View.GONE);
                                        // Page 1 is reloaded from scratch. The list is emptied
                                        // first so that getNewList's size-versus-count check
                                        // starts from zero instead of appending to the old rows.
                                        currentPage = 1;
                                        if(coachQaList == null) {
                                            coachQaList = new ArrayList<>();
                                        } else {
                                            coachQaList.clear();
                                        }
                                        edtQuestionInfo.setText("");
                                        // 页面已关闭（onDestroy 置空了适配器）时不再刷新列表
                                        if (mQaAdapter != null) {
                                            mQaAdapter.getNewList();
                                        }
                                    }
                                }

                                btnSubmit.setEnabled(true);
                            }

                            @Override
                            public void onFailure(String content) {
                                // Re-enabled so the user can retry the same text, which is kept in
                                // the field.
                                btnSubmit.setEnabled(true);
                                CustomToast.getInstance(CoachQaInfoActivity.this).showToast("提交失败，当前网络不可用！");
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    public void process() {
        // With no answers, the empty prompt and the question panel are shown together, inviting a
        // first question; otherwise both are hidden and the list is shown. This relies on
        // bindAdapter having made coachQaList non-null.
        if(coachQaList.size() == 0) {
            rlCoachQa.setVisibility(View.VISIBLE);
            lyQuestionInfo.setVisibility(View.VISIBLE);
        } else {
            rlCoachQa.setVisibility(View.GONE);
            lyQuestionInfo.setVisibility(View.GONE);
            lstQaListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling these lets the pending callbacks in the submit handler and in getNewList detect
        // the closed screen and return without touching views.
        mQaAdapter = null;
        if(coachQaList != null) {
            coachQaList.clear();
            coachQaList = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as the on-screen back arrow, so both exits use the same slide;
        // other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Filled by AbJsonUtil from the submit response: result is compared with "success", and resume
     * is the message shown to the user.
     */
    private class QuestionSubResult {
        private String result;
        private String resume;

        public String getResult() {
            return result;
        }

        public String getResume() {
            return resume;
        }
    }

    /**
     * 陪驾问答列表
     */
    public class CoachQaAdapter extends BaseAdapter{

        // 图片加载器
        private AbImageLoader mAbImageLoader = null;

        /**
         * Same object as the activity's coachQaList, as passed in by bindAdapter.
         */
        private List<CoachQaInfoResult.CoachQaInfo> mCoachQaInfoList;
        private Context context;
        /**
         * Footer state held as one of three texts that getView and onScrollComplete compare by
         * exact string. These are "load more" (clickable), "loading" (progress bar shown) and
         * "reached the bottom" (disabled and grey). Changing a wording means changing every
         * comparison.
         */
        private String strFooter = "点击加载更多";
        Resources resources = null;

        /**
         * These point to the most recently inflated footer. They stay null until the footer row
         * has been drawn once, which onScrollComplete checks.
         */
        private ProgressBar proFooterProgressBar;
        private LinearLayout lyFooter;
        private TextView txtFooterTextView;

        public CoachQaAdapter(Context context, List<CoachQaInfoResult.CoachQaInfo> coachQaInfoList) {
            this.context = context;
            mCoachQaInfoList =  coachQaInfoList;
            // 获取实例
            mAbImageLoader = AbImageLoader.getInstance(context);
            resources = context.getResources();
        }

        @Override
        public int getCount() {
            // Three extra rows surround the data: position 0 is the title, 1..size are items,
            // size+1 is the footer and size+2 a blank spacer. For 2 items the count is 5: 0 title,
            // 1–2 items, 3 footer, 4 spacer.
            return mCoachQaInfoList != null ? mCoachQaInfoList.size() + 3 : 3;
        }

        @Override
        public Object getItem(int i) {
            // Row i maps to list index i - 1, matching getView's item rows.
            return mCoachQaInfoList != null ? mCoachQaInfoList.get(i - 1) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Title, footer and spacer views are built fresh on each call and carry no tag, which
            // is how the item branch tells a reusable item view apart.
            if(i == 0) {
                TextView qaTitleView = new TextView(context);
                view = qaTitleView;
                qaTitleView.setTextColor(context.getResources().getColor(R.color.text_color_666666));
                qaTitleView.setBackgroundColor(context.getResources().getColor(R.color.top_bj));
                qaTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                qaTitleView.setText("陪驾问答");
                qaTitleView.setPadding(10, 10, 0, 10);
            } else if(i == mCoachQaInfoList.size() + 1) { // 显示尾布局“加载更多”
                // 绑定一个加载更多的View
                view = LayoutInflater.from(context).inflate(R.layout.layout_more_info, null);
                lyFooter = (LinearLayout)view.findViewById(R.id.footer);
                proFooterProgressBar = (ProgressBar) view.findViewById(R.id.footerProgressBar);
                txtFooterTextView = (TextView) view.findViewById(R.id.footerTextView);
                txtFooterTextView.setText(strFooter);
                // Applies the stored state to the new footer. The loading state leaves the enabled
                // flag as inflated and shows the progress bar.
                if("已经到底了".equals(strFooter)) {
                    lyFooter.setEnabled(false);
                    txtFooterTextView.setTextColor(Color.rgb(180, 180, 180));
                } else if("点击加载更多".equals(strFooter)) {
                    lyFooter.setEnabled(true);
                    txtFooterTextView.setTextColor(context.getResources().getColorStateList(R.color.title_head));
                } else if("加载中...".equals(strFooter)) {
                    txtFooterTextView.setTextColor(Color.rgb(107, 107, 107));
                    proFooterProgressBar.setVisibility(View.VISIBLE);
                }
                // 问答数据为空处理
                if(mCoachQaInfoList.size() == 0) {
                    // With no items, both the footer and the whole ListView are hidden.
                    lyFooter.setVisibility(View.GONE);
                    lstQaListView.setVisibility(View.GONE);
                } else {
                    lyFooter.setVisibility(View.VISIBLE);
                }
                lyFooter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the loading state, advances the page and redraws before the
                        // request is sent. getNewList's callbacks lower currentPage again if that
                        // page cannot be loaded.
                        strFooter = "加载中...";
                        txtFooterTextView.setText(strFooter);
                        currentPage++;
                        mQaAdapter.notifyDataSetChanged();

                        getNewList();
                    }
                });
            } else if(i == mCoachQaInfoList.size() + 2) {
                // White spacer row at least 59 dp tall, converted to pixels by getRawSize.
                view = new View(getApplicationContext());
                view.setBackgroundColor(getResources().getColor(R.color.white));
                view.setMinimumHeight((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 59));
            } else{
                // 陪驾问答显示列表
                CoachQaHolder coachQaHolder = null;
                // A convertView is reused only if it carries a CoachQaHolder tag; title, footer
                // and spacer views have none and are replaced by a freshly inflated item layout.
                if(view == null || view.getTag() == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.qa_item_list, null);
                    coachQaHolder = new CoachQaHolder(view);
                    view.setTag(coachQaHolder);
                } else {
                    coachQaHolder = (CoachQaHolder) view.getTag();
                }

                CoachQaInfoResult.CoachQaInfo coachQaInfo = mCoachQaInfoList.get(i - 1);

                // 绑定数据到视图上
                if(coachQaInfo != null) {
                    // 显示头像
                    String photoUrl = coachQaInfo.getHeadimg();
                    if(null != photoUrl && !"".equals(photoUrl)) {
                        // Downloaded avatars are turned into rounded-corner bitmaps before
                        // display. The loading, error and empty callbacks leave the image view
                        // unchanged.
                        mAbImageLoader.download(coachQaHolder.qaPhoto, photoUrl, -1, -1, new AbImageLoader.OnImageListener() {
                            @Override
                            public void onSuccess(ImageView imageView, Bitmap bitmap) {
                                Bitmap output= ImageUtil.getRoundedCornerBitmap(bitmap);
                                imageView.setImageBitmap(output);
                            }

                            @Override
                            public void onLoading(ImageView imageView) {
                            }

                            @Override
                            public void onError(ImageView imageView) {
                            }

                            @Override
                            public void onEmpty(ImageView imageView) {
                            }
                        });
                    } else {
                        // With no URL, the bundled default photo is decoded and shown.
                        coachQaHolder.qaPhoto.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.default_photo));
                    }

                    coachQaHolder.qaName.setText(coachQaInfo.getName());
                    coachQaHolder.qaTime.setText(coachQaInfo.getPublish_date());
                    coachQaHolder.qaInfo.setText(coachQaInfo.getContent());

                    // The answer block is shown only for non-empty reply text. Otherwise it is
                    // hidden, so a recycled row does not keep an earlier answer visible.
                    if(!"".equals(coachQaInfo.getRcontent()) && coachQaInfo.getRcontent() != null) {
                        coachQaHolder.daLayout.setVisibility(View.VISIBLE);
                        coachQaHolder.daInfo.setText(coachQaInfo.getRcontent());
                    } else {
                        coachQaHolder.daLayout.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

        /**
         * 加载更多
         */
        private void getNewList () {
            // 获取更多陪驾问答的列表
            AbRequestParams params = new AbRequestParams();
            // Requests page currentPage for this code; callers set currentPage to the wanted page
            // before calling.
            String[] items = new String[]{"code","pageNum"};
            String[] values = new String[]{code,String.valueOf(currentPage)};
            params.setParams(items, values);

            // 获取网页数据
            NetworkWeb networkWeb = NetworkWeb.newInstance(context.getApplicationContext(), "http://api.coachqa.example/v1/peijia/wenda_read.php");
            networkWeb.get(params, new AbHttpListener() {
                @Override
                public void onSuccess(String content) {
                    // 页面已关闭（onDestroy 置空了列表）时不再显示
                    if (coachQaList == null) {
                        return;
                    }
                    // An empty data field sent as an empty string is rewritten to an empty JSON
                    // array so it parses as a list. That case then falls into the no-data branch
                    // below.
                    String replaceContent = content.replaceAll("\"data\":\"\"","\"data\": []");
                    CoachQaInfoResult coachQaInfoResult = AbJsonUtil.fromJson(replaceContent, CoachQaInfoResult.class);
                    List<CoachQaInfoResult.CoachQaInfo> coachQaInfoListTemp = coachQaInfoResult == null ? null : coachQaInfoResult.getData();

                    if(coachQaInfoListTemp != null && coachQaInfoListTemp.size() > 0) {
                        // 接入下一页数据
                        if(coachQaList.size() < coachQaInfoResult.getCount()) {
                            // Trace with count 25: the list holds 10 after page 1 and page 2 adds
                            // 10 more. Since 20 < 25, state 1 keeps the footer clickable; a
                            // further 5 makes 25, and state 2 marks the end. If the list already
                            // holds count rows, the page is dropped and state 0 also marks the
                            // end.
                            coachQaList.addAll(coachQaInfoListTemp);
                            if(coachQaList.size() < coachQaInfoResult.getCount()) {
                                onScrollComplete(1);
                            } else {
                                onScrollComplete(2);
                            }
                        } else {
                            onScrollComplete(0);
                        }

                        // Only the parsed page is cleared, after its items were copied into
                        // coachQaList.
                        coachQaInfoListTemp.clear();
                    } else {
                        // An empty or unparseable page is treated like a network error: the page
                        // number is lowered and the footer becomes clickable again.
                        CustomToast.getInstance(CoachQaInfoActivity.this).showToast("数据获取失败，请稍后再试！");
                        // 这一页没取到：退回页码，尾布局恢复为可再点
                        currentPage--;
                        onScrollComplete(1);
                    }
                }

                @Override
                public void onFailure(String content) {
                    if (coachQaList == null) {
                        return;
                    }
                    CustomToast.getInstance(CoachQaInfoActivity.this).showToast("当前网络不可用！");
                    // 这一页没取到：退回页码，再点加载更多时仍取这一页
                    currentPage--;
                    onScrollComplete(1);
                }
            });
        }

        /**
         * 接入下页数据的回调方法
         */
        public void onScrollComplete(int have) {
            // have selects the footer state: 1 means more pages remain, while 0 and 2 both mean
            // the end. Before the footer is drawn, any value other than 1 is recorded as the end.
            if (lyFooter == null) {
                // 尾布局还没有显示过（在屏幕外）：只记下状态，getView 显示它时按 strFooter 设置
                lstQaListView.setVisibility(View.VISIBLE);
                rlCoachQa.setVisibility(View.GONE);
                strFooter = have == 1 ? "点击加载更多" : "已经到底了";
                mQaAdapter.notifyDataSetChanged();
                return;
            }
            lyFooter.setVisibility(View.VISIBLE);
            lstQaListView.setVisibility(View.VISIBLE);
            rlCoachQa.setVisibility(View.GONE);
            // On a drawn footer, values other than 0, 1 and 2 still show the list and refresh it,
            // but leave the footer's look and state as they were.
            if (have == 0 || have == 2) {
                lyFooter.setBackgroundColor(Color.WHITE);
                proFooterProgressBar.setVisibility(View.GONE);
                txtFooterTextView.setTextColor(Color.rgb(180, 180, 180));
                strFooter = "已经到底了";
                txtFooterTextView.setText(strFooter);
                lyFooter.setEnabled(false);
            } else if(have == 1) {
                lyFooter.setBackgroundColor(Color.WHITE);
                proFooterProgressBar.setVisibility(View.GONE);
                txtFooterTextView.setTextColor(context.getResources().getColorStateList(R.color.title_head));
                strFooter = "点击加载更多";
                txtFooterTextView.setText(strFooter);
                lyFooter.setEnabled(true);
            }
            mQaAdapter.notifyDataSetChanged();
        }

        /**
         * Converts a value in the given unit to pixels for the current display; for example, 59 dp
         * at density 2.0 gives 118 px.
         */
        public float getRawSize(int unit, float value) {
            Resources res = context.getResources();
            return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
        }
    }

    /**
     * Caches the item row's child views so getView looks them up only once per inflated row.
     */
    private static class CoachQaHolder {
        private ImageView qaPhoto;
        private TextView qaName;
        private TextView qaTime;
        private TextView qaInfo;
        private LinearLayout daLayout;
        private TextView daInfo;

        private CoachQaHolder (View convertView) {
            qaPhoto = (ImageView) convertView.findViewById(R.id.qaPhoto);
            qaName = (TextView) convertView.findViewById(R.id.qaName);
            qaTime = (TextView) convertView.findViewById(R.id.qaTime);
            qaInfo = (TextView) convertView.findViewById(R.id.qaInfo);
            daLayout = (LinearLayout) convertView.findViewById(R.id.daLayout);
            daInfo = (TextView) convertView.findViewById(R.id.daInfo);
        }
    }

}
