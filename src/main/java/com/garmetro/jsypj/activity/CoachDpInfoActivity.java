/*
 * Shows a coach's list of reviews, which the Intent hands over, with paged loading of more reviews
 * and a like button on each review. CoachDpAdapter lays out a title row, one row per review, a
 * "load more" footer and a spacer. Tapping the footer raises currentPage and calls getNewList,
 * which adds the fetched page to the shared coachDpList. onScrollComplete then sets the footer
 * state in strFooter and redraws, and getView reads that state back each time it builds the
 * footer. A successful like records the row position in agreedPositions, which getView checks to
 * draw the row as already liked.
 */
package com.garmetro.jsypj.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.garmetro.jsypj.bean.AgreeResult;
import com.garmetro.jsypj.bean.CoachDpInfoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoachDpInfoActivity extends BaseActivity {

    private ListView lstDpListView;
    private ImageView btnBackView;
    private ImageView imgNoData;
    private CoachDpAdapter mDpAdapter;
    private List<CoachDpInfoResult.CoachDpInfo> coachDpList; //用于刷新数据的list
    private int currentPage = 1; //刷新list时使用
    /**
     * Read from the extras and sent as the "code" parameter in both the page request and the like
     * request.
     */
    private String code;

    @Override
    public void bindWidget() {
        setContentView(R.layout.activity_coach_dp_info);
        lstDpListView = (ListView) findViewById(R.id.dpListView);
        btnBackView = (ImageView) findViewById(R.id.btnBack);
        imgNoData = (ImageView) findViewById(R.id.imgNoData);

        // The extras may hold neither key, which leaves coachDpList null until bindAdapter creates
        // an empty list.
        Bundle bundle =getIntent().getExtras();
        if(bundle!=null){
            coachDpList = (List<CoachDpInfoResult.CoachDpInfo>)bundle.getSerializable("coachDpList");
            code = bundle.getString("code");
        }

    }

    @Override
    public void bindAdapter() {
        // The adapter and process() both dereference the list, so a missing extra becomes an empty
        // list here rather than null.
        if (coachDpList == null) {
            coachDpList = new ArrayList<CoachDpInfoResult.CoachDpInfo>();
        }
        mDpAdapter = new CoachDpAdapter(this, coachDpList);
        lstDpListView.setAdapter(mDpAdapter);
    }

    @Override
    public void bindWidgetEevent() {

        btnBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves with the same slide animation as the hardware back key in onKeyDown.
                CoachDpInfoActivity.this.finish();
                CoachDpInfoActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void process() {
        // coachDpList is non-null here only because bindAdapter replaced a null with an empty
        // list. An empty list shows the no-data image in place of the list.
        if (coachDpList.size() == 0) {
            imgNoData.setVisibility(View.VISIBLE);
            lstDpListView.setVisibility(View.GONE);
        } else {
            imgNoData.setVisibility(View.GONE);
            lstDpListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {

        // Clearing and nulling the list is also a signal: the page-load callbacks in getNewList
        // return early when coachDpList is null.
        mDpAdapter = null;
        if (coachDpList != null) {
            coachDpList.clear();
            coachDpList = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key so the custom slide-out animation replaces the default one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the activity's list object itself as its data, so appends made in getNewList appear
     * after notifyDataSetChanged without a new adapter.
     */
    public class CoachDpAdapter extends BaseAdapter {

        private Context context;

        private AbImageLoader mAbImageLoader = null;
        private List<CoachDpInfoResult.CoachDpInfo> mCoachDpInfoList; //所有的点评信息

        /**
         * These footer views are reassigned each time the footer row is inflated, so
         * onScrollComplete always acts on the most recently built footer.
         */
        private LinearLayout lyFooter;
        private ProgressBar proFooterProgressBar;
        private TextView txtFooterTextView;
        /**
         * Holds the footer state between redraws; getView matches this text to choose colours and
         * whether the footer can be clicked.
         */
        private String strFooter = "点击加载更多";

        /**
         * Maps adapter positions of rows liked in this session to true; rows not in the map draw
         * as not yet liked.
         */
        private HashMap<Integer,Boolean> agreedPositions;

        public CoachDpAdapter(Context ctx, List<CoachDpInfoResult.CoachDpInfo> coachDpInfoList) {
            context = ctx;
            mCoachDpInfoList = coachDpInfoList;

            mAbImageLoader = AbImageLoader.getInstance(ctx);

            agreedPositions = new HashMap<Integer, Boolean>();
        }

        @Override
        public int getCount() {
            // Besides the reviews there are three extra rows: title at 0, footer at size+1, spacer
            // at size+2. With 5 reviews, for example, the count is 8, the footer is at 6 and the
            // spacer at 7.
            return mCoachDpInfoList != null ? mCoachDpInfoList.size() + 3 : 3;
        }

        @Override
        public Object getItem(int position) {
             return mCoachDpInfoList != null ? mCoachDpInfoList.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared across getView calls and reassigned on every review row, so listeners must
         * capture values as finals rather than read this field later.
         */
        CoachDpHolder coachDpHolder = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The title row is built new on each call and has no holder tag, so the tag check
            // below never reuses it as a review row.
            if(position == 0){
                TextView titleView = new TextView(context);
                titleView.setTextColor(context.getResources().getColor(R.color.text_color_666666));
                titleView.setBackgroundColor(context.getResources().getColor(R.color.top_bj));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setText("陪驾点评");
                titleView.setPadding(10, 10, 0, 10);
                return titleView;
            }else if (position == mCoachDpInfoList.size() + 1) {//加载更多Item
                // The footer is inflated afresh each time without a tag, so it is never recycled
                // into a review row either.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_more_info, null);
                lyFooter = (LinearLayout) convertView.findViewById(R.id.footer);
                proFooterProgressBar = (ProgressBar) convertView.findViewById(R.id.footerProgressBar);
                txtFooterTextView = (TextView) convertView.findViewById(R.id.footerTextView);

                txtFooterTextView.setText(strFooter);
                //已经到底了Textview颜色变灰色，并且无法点击
                if ("已经到底了".equals(strFooter)) {
                    lyFooter.setEnabled(false);
                    txtFooterTextView.setTextColor(Color.rgb(180, 180, 180));
                } else if ("点击加载更多".equals(strFooter)) {
                    lyFooter.setEnabled(true);
                    txtFooterTextView.setTextColor(context.getResources().getColorStateList(R.color.title_head));
                }else if("加载中...".equals(strFooter)){
                    txtFooterTextView.setTextColor(Color.rgb(107, 107, 107));
                    proFooterProgressBar.setVisibility(View.VISIBLE);
                }

                if (mCoachDpInfoList.size() == 0) {  //当没有数据时“加载更多”这一行隐藏
                    lyFooter.setVisibility(View.GONE);
                }else{
                    lyFooter.setVisibility(View.VISIBLE);
                }

                // The footer is the only way to fetch further pages. The page is raised before the
                // request, and getNewList lowers it again if the request fails.
                lyFooter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        strFooter = "加载中...";
                        txtFooterTextView.setText(strFooter);

                        currentPage++;
                        // Redrawing makes getView rebuild the footer with the loading text and
                        // show the progress bar.
                        mDpAdapter.notifyDataSetChanged();
                        getNewList();
                    }
                });
                return convertView;
            } else if (position == mCoachDpInfoList.size() + 2) {
                View dpLastLineView = new View(getApplicationContext());
                dpLastLineView.setBackgroundColor(getResources().getColor(R.color.white));
                dpLastLineView.setMinimumHeight((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 20));
                return dpLastLineView;
            } else {
                // Only a view carrying a CoachDpHolder tag can be reused; the untagged title,
                // footer and spacer views fall through to a new inflate.
                if (convertView != null && convertView.getTag() != null) {
                    coachDpHolder = (CoachDpHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.dp_item_list, null);
                    coachDpHolder = new CoachDpHolder(convertView);

                    convertView.setTag(coachDpHolder);
                }

                // Review rows start at position 1 because row 0 is the title, so position p shows
                // list item p-1.
                final CoachDpInfoResult.CoachDpInfo coachDpInfo = mCoachDpInfoList.get(position - 1);

                if(coachDpInfo!=null){
                    String photoUrl = coachDpInfo.getHeadimg();
                    // A null or empty image URL falls back to the bundled default photo, rounded
                    // the same way as downloaded images.
                    if(photoUrl!=null&&!"".equals(photoUrl)){
                        mAbImageLoader.download(coachDpHolder.imgDpPhoto,photoUrl,-1,-1,new AbImageLoader.OnImageListener(){
                            @Override
                            public void onSuccess(ImageView view, Bitmap loadedBitmap) {
                                Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(loadedBitmap);
                                view.setImageBitmap(bitmap);
                            }
                            @Override
                            public void onLoading(ImageView view) {

                            }

                            @Override
                            public void onError(ImageView view) {

                            }

                            @Override
                            public void onEmpty(ImageView view) {

                            }
                        });
                    }else{//当不存在图片Url时，加载默认头像
                        coachDpHolder.imgDpPhoto.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo)));
                    }

                    coachDpHolder.txtDpName.setText(coachDpInfo.getName());
                    coachDpHolder.txtDpTime.setText(coachDpInfo.getDate());

                    if (coachDpInfo.getGrade()!=null&&!"".equals(coachDpInfo.getGrade())) {
                        // The first four dash-separated parts are parsed as integers and averaged.
                        // For example "4-5-3-4" gives 16/4 = 4.0 stars. An empty or null grade
                        // leaves the rating bar untouched.
                        String[] grades = coachDpInfo.getGrade().split("-");
                        //加4个分类后取平均值
                        float pa = (Integer.valueOf(grades[0])+Integer.valueOf(grades[1])+Integer.valueOf(grades[2])+Integer.valueOf(grades[3]))/4f;
                        coachDpHolder.rtDpRating.setRating(pa);
                    }
                    coachDpHolder.txtDpInfo.setText(coachDpInfo.getInfo());

                    //点赞功能
                    coachDpHolder.lyAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Liking needs a logged-in user; otherwise only a toast is shown and
                            // no request is sent.
                            if (!UserInfoDefault.isLoginFlg()) {
                                CustomToast.getInstance(context.getApplicationContext()).showToast("只有登录用户才可以点赞");
                            }else {
                                AbRequestParams params = new AbRequestParams();
                                String [] strs = {"action", "id", "code", "sqh"};
                                // The review's id, the activity's code and the user's sqh value
                                // are sent with the action "agree".
                                String [] strsValues = {"agree",coachDpInfo.getId(), code, UserInfoDefault.getSQH() };
                                params.setParams(strs, strsValues);
                                NetworkWeb networkWeb = NetworkWeb.newInstance(context.getApplicationContext(), "https://api.example/v1/peijia/dianping_read.php");
                                networkWeb.post(params, new AbHttpListener() {
                                    @Override
                                    public void onSuccess(String content) {
                                        // An empty-string "data" is rewritten to an empty JSON
                                        // array so the response can be parsed into the result
                                        // class.
                                        content = content.replaceAll("\"data\":\"\"", "\"data\": []");
                                        AgreeResult agreeResult = AbJsonUtil.fromJson(content, AgreeResult.class);

                                        if ("success".equals(agreeResult.getResult())) {
                                            // The like counts as new only when the server's count
                                            // exceeds the one already shown. For example, stored 3
                                            // and returned 4 marks the row liked; returned 3 means
                                            // this user had already liked it.
                                            if (agreeResult.getData().getAgree() > coachDpInfo.getAgree()){//点赞数发生了变化
                                                CustomToast.getInstance(context.getApplicationContext()).showToast("感谢您的点赞");
                                                agreedPositions.put(position, true);
                                                notifyDataSetChanged();
                                            }else{
                                                CustomToast.getInstance(context.getApplicationContext()).showToast("您已经点赞过了");
                                            }
                                        } else {
                                            CustomToast.getInstance(context.getApplicationContext()).showToast("点赞失败，请稍后再试");
                                        }
                                    }

                                    @Override
                                    public void onFailure(String content) {
                                        CustomToast.getInstance(context.getApplicationContext()).showToast("点赞失败，请稍后再试");
                                    }
                                });
                            }
                        }
                    });

                    // A liked row shows the stored count plus one, so 3 becomes "4", and disables
                    // the button to block a second like.
                    if (agreedPositions.get(position) != null && agreedPositions.get(position)) {
                        coachDpHolder.imgAgree.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agree));
                        coachDpHolder.txtAgree.setText(String.valueOf(coachDpInfo.getAgree() + 1));
                        coachDpHolder.lyAgree.setEnabled(false);
                    } else {
                        coachDpHolder.imgAgree.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.noagree));
                        // 复用的行可能被禁用过，需重新启用
                        coachDpHolder.lyAgree.setEnabled(true);
                        // A zero count shows a prompt text in place of the number.
                        if(coachDpInfo.getAgree()!=0){
                            coachDpHolder.txtAgree.setText(String.valueOf(coachDpInfo.getAgree()));
                        }else{//如果点赞数为0时不显示
                            coachDpHolder.txtAgree.setText("赞一下");
                        }

                    }
                }
            }

            return convertView;
        }

        /**
         * Requests page currentPage for this code with a GET. The result is appended to the shared
         * list, and onScrollComplete is given 1 when more reviews remain or 0 or 2 when there are
         * no more.
         */
        private void getNewList() {

            AbRequestParams params = new AbRequestParams();
            String [] strs = {"code", "pageNum"};
            String [] strsValues = {code, String.valueOf(currentPage) };
            params.setParams(strs, strsValues);
            NetworkWeb networkWeb = NetworkWeb.newInstance(context.getApplicationContext(), "https://api.example/v1/peijia/dianping_read.php");
            networkWeb.get(params, new AbHttpListener() {
                @Override
                public void onSuccess(String content) {
                    // 页面已关闭（onDestroy 置空了列表）时不再显示
                    if (coachDpList == null) {
                        return;
                    }
                    // The same empty-data rewrite as the like response, so an empty page parses as
                    // an empty list rather than failing.
                    content = content.replaceAll("\"data\":\"\"", "\"data\": []");
                    CoachDpInfoResult coachDpInfoResult = AbJsonUtil.fromJson(content, CoachDpInfoResult.class);

                    // A null parse result is treated like an empty page.
                    List<CoachDpInfoResult.CoachDpInfo> coachDpInfoListTemp = coachDpInfoResult == null ? null : coachDpInfoResult.getData();
                    if (coachDpInfoListTemp != null&&coachDpInfoListTemp.size()>0) {
                        // Data is appended only while the list holds fewer than the server's
                        // total. For example, a total of 25 with 20 held and 10 returned gives 30,
                        // which is not below 25, so the footer turns to the end state.
                        if (coachDpList.size() < coachDpInfoResult.getCount()) {
                            coachDpList.addAll(coachDpInfoListTemp);
                            if (coachDpList.size() < coachDpInfoResult.getCount()) {
                                onScrollComplete(1);
                            } else {
                                onScrollComplete(2);
                            }
                        } else {
                            onScrollComplete(0);
                        }
                        // Clears the parsed page after its items have been copied into
                        // coachDpList.
                        coachDpInfoListTemp.clear();
                    } else {
                        CustomToast.getInstance(CoachDpInfoActivity.this).showToast("数据获取失败，请稍后再试！");
                        // 这一页没取到：退回页码，尾布局恢复为可再点
                        currentPage--;
                        onScrollComplete(1);
                    }
                }

                @Override
                public void onFailure(String content) {
                    if (coachDpList == null) {
                        return;
                    }
                    CustomToast.getInstance(CoachDpInfoActivity.this).showToast("当前网络不可用！");
                    // 这一页没取到：退回页码，再点加载更多时仍取这一页
                    currentPage--;
                    onScrollComplete(1);
                }
            });
        }

        /**
         * 分页加载控制器
         */
        public void onScrollComplete(int have) {
            // Any load result shows the list and hides the no-data image, since the list already
            // holds reviews when a load is started.
            lyFooter.setVisibility(View.VISIBLE);

            lstDpListView.setVisibility(View.VISIBLE);
            imgNoData.setVisibility(View.GONE);
            // Codes 0 and 2 both mean no more data. The footer greys out and stops taking clicks,
            // and strFooter keeps that state for later redraws.
            if (have == 0 || have == 2) {//已经到底了
                lyFooter.setBackgroundColor(Color.WHITE);
                proFooterProgressBar.setVisibility(View.GONE);
                txtFooterTextView.setTextColor(Color.rgb(180, 180, 180));
                strFooter = "已经到底了";
                txtFooterTextView.setText(strFooter);
                lyFooter.setEnabled(false);
            } else if (have == 1) {//还可以加载
                lyFooter.setBackgroundColor(Color.WHITE);
                proFooterProgressBar.setVisibility(View.GONE);
                txtFooterTextView.setTextColor(context.getResources().getColorStateList(R.color.title_head));
                strFooter = "点击加载更多";
                txtFooterTextView.setText(strFooter);
                lyFooter.setEnabled(true);
            }
            // Redrawing rebuilds the footer from strFooter and shows any newly appended reviews.
            mDpAdapter.notifyDataSetChanged();
        }

        /**
         * Converts a value in the given unit to pixels for this display. For example, 20 dip at
         * density 2.0 gives 40 px.
         */
        public float getRawSize(int unit, float value) {
            Resources res = context.getResources();

            return TypedValue.applyDimension(unit, value,
                    res.getDisplayMetrics());
        }
    }

    //ViewHolder写法
    private static class CoachDpHolder{

        /**
         * Holds the review row's subviews, looked up once per inflate and kept as the row's tag so
         * recycled rows skip the lookups.
         */
        private ImageView imgDpPhoto;
        private TextView txtDpName;
        private TextView txtDpTime;
        private RatingBar rtDpRating;
        private TextView txtDpInfo;
        private LinearLayout lyAgree;
        private ImageView imgAgree;
        private TextView txtAgree;

        /**
         * Expects a view inflated from dp_item_list, because the ids looked up here belong to that
         * layout.
         */
        private CoachDpHolder(View convertView){
            imgDpPhoto = (ImageView) convertView.findViewById(R.id.dpPhoto);
            txtDpName = (TextView) convertView.findViewById(R.id.dpName);
            txtDpTime = (TextView) convertView.findViewById(R.id.dpTime);
            rtDpRating = (RatingBar) convertView.findViewById(R.id.dpRating);
            txtDpInfo = (TextView) convertView.findViewById(R.id.dpInfo);

            lyAgree = (LinearLayout) convertView.findViewById(R.id.lyAgree);
            imgAgree = (ImageView) convertView.findViewById(R.id.imgAgree);
            txtAgree = (TextView) convertView.findViewById(R.id.txtAgree);
        }
    }

}
