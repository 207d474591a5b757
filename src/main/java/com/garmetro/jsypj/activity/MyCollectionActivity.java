/*
 * Shows the signed-in user's saved coaches. A string of coach codes is stored under a per-user
 * key; process sends it to a coach list service and puts the reply into a list. That list object
 * is created in bindAdapter and shared with CollectionAdapter, so the network callback and the
 * clear-all action both change it in place and then notify the adapter. The adapter adds a spacer
 * row before and after the coaches. Clearing writes an empty value under the same key, so the next
 * load finds nothing and shows the "no collection" layout.
 */
package com.garmetro.jsypj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.garmetro.jsypj.base.widget.CustomDialog;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {

    private ImageView btnBackView;// 返回按钮
    private TextView btnClearAll;
    private LinearLayout lyNoCollection;
    /**
     * Created in bindAdapter and handed to the adapter, so clear and addAll here change what the
     * list draws. onDestroy sets it to null, and the network callback checks for that.
     */
    private List<CoachInfoResult.CoachInfo> mCoachInfoList;
    private ListView collectionListView;
    private CollectionAdapter mAdapter;
    private AppKvDao appKvDao;
    /**
     * A new dialog is built on each clear-all tap. It is kept in a field so that both button
     * listeners can dismiss it.
     */
    private CustomDialog customDialog;

    @Override
    public void bindWidget() {
        // The content view must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_my_collection);
        btnBackView = (ImageView) findViewById(R.id.btnBack);
        btnClearAll = (TextView) findViewById(R.id.clearAll);
        collectionListView = (ListView) findViewById(R.id.collectionListView);
        lyNoCollection = (LinearLayout) findViewById(R.id.noCollection);
        appKvDao = new AppKvDao(this);
    }

    @Override
    public void process() {
        // The key is the user name followed by "Collection", which is the same key the clear-all
        // action overwrites. A missing entry shows the empty layout without a request.
        AppKv collectionAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() +
                "Collection", "");
        if (collectionAppKv != null) {
            String strCodes = collectionAppKv.getAppVal();
            // A null or empty code string means nothing is saved, so no request is sent.
            if (strCodes != null && !"".equals(strCodes)) {
                AbRequestParams params = new AbRequestParams();
                // The stored string is sent unchanged as the single "codes" parameter.
                String[] items = new String[]{"codes"};
                String[] values = new String[]{strCodes};
                params.setParams(items, values);
                NetworkWeb networkWeb = NetworkWeb.newInstance(getApplicationContext(),
                        "http://api.coach-service.example/v1/peijia/list.php");
                networkWeb.get(params, new AbHttpListener() {
                    @Override
                    public void onSuccess(String content) {
                        CoachInfoResult coachInfoResult = AbJsonUtil.fromJson(content, CoachInfoResult.class);
                        // 页面已关闭（onDestroy 置空了列表）时不再显示；回复无法解析时按失败显示
                        if (mCoachInfoList == null) {
                            return;
                        }
                        // A reply that cannot be parsed, or that has no data, goes to the same
                        // path as a network failure, so the empty layout is shown.
                        if (coachInfoResult == null || coachInfoResult.getData() == null) {
                            onFailure(content);
                            return;
                        }
                        // 添加数据
                        mCoachInfoList.clear();
                        List<CoachInfoResult.CoachInfo> mCoachInfoListTemp = coachInfoResult.getData();
                        mCoachInfoList.addAll(mCoachInfoListTemp);
                        mAdapter.notifyDataSetChanged();
                        lyNoCollection.setVisibility(View.GONE);
                        collectionListView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(String content) {
                        // Any failure shows the placeholder, the same as having no saved codes.
                        lyNoCollection.setVisibility(View.VISIBLE);
                        collectionListView.setVisibility(View.GONE);
                    }
                });
            } else {
                lyNoCollection.setVisibility(View.VISIBLE);
                collectionListView.setVisibility(View.GONE);
            }
        } else {
            lyNoCollection.setVisibility(View.VISIBLE);
            collectionListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindWidgetEevent() {
        btnBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionActivity.this.finish();
                MyCollectionActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing loaded there is nothing to clear, so a toast is shown and no dialog
                // opens.
                if (mCoachInfoList == null || mCoachInfoList.size() == 0) {
                    CustomToast.getInstance(MyCollectionActivity.this).showToast("您还没有收藏！");
                    return;
                }
                View.OnClickListener button1OnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores an empty value under the per-user key, so the next process call
                        // takes the empty-string branch and sends no request.
                        AppKv appKv = new AppKv();
                        appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
                        appKv.setAppVal("");
                        appKv.setAppExpValue("2099-10:10 10:00:00");
                        appKvDao.insertOrUpdateAppKv(appKv);
                        // The list is cleared in place because the adapter holds this same
                        // instance.
                        mCoachInfoList.clear();
                        mAdapter.notifyDataSetChanged();
                        CustomToast.getInstance(MyCollectionActivity.this).showToast("收藏已清空！");
                        lyNoCollection.setVisibility(View.VISIBLE);
                        collectionListView.setVisibility(View.GONE);
                        customDialog.dismiss();
                    }
                };
                View.OnClickListener button2OnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                };
                // The listener array and the label array are matched by index: the first button
                // confirms and the second cancels.
                customDialog = new CustomDialog(
                        MyCollectionActivity.this,
                        new View.OnClickListener[]{button1OnClickListener, button2OnClickListener},
                        new String[]{"确定", "取消"}, "清空提示", "您确定要清空收藏吗？");
                customDialog.show();
            }
        });

        /**
         * 教练信息的onItemClick事件
         */
        collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of list indices because position 0 is the top
                // spacer. For the bottom spacer at size+1, position-1 equals size, so the check
                // fails and the tap does nothing.
                if (position - 1 < mCoachInfoList.size()) {
                    CoachInfoResult.CoachInfo coachInfo = mCoachInfoList.get(position - 1);
                    Intent intent = new Intent(MyCollectionActivity.this, CoachInfoActivity.class);
                    intent.putExtra("code", coachInfo.getCode());//带code
                    // Only the first two "-" parts are kept. For example, "a-b-c" becomes "a-b". A
                    // value with no "-" gives a one-element array and is passed whole.
                    String[] codes = coachInfo.getPCAPY().split("-");
                    if (codes.length > 1) {
                        intent.putExtra("pca", codes[0] + "-" + codes[1]);
                    } else {
                        intent.putExtra("pca", codes[0]);
                    }
                    startActivityForResult(intent, 6);
                    MyCollectionActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    @Override
    public void bindAdapter() {
        //初始化适配器
        mCoachInfoList = new ArrayList<>();
        mAdapter = new CollectionAdapter(this, mCoachInfoList);
        collectionListView.setAdapter(mAdapter);
    }

    /**
     * 适配器类
     *
     */
    private class CollectionAdapter extends BaseAdapter {

        private Context context;
        private List<CoachInfoResult.CoachInfo> mCoachInfoList;
        private AbImageLoader mAbImageLoader = null;

        public CollectionAdapter(Context context, List<CoachInfoResult.CoachInfo> mCoachInfoList) {
            this.context = context;
            this.mCoachInfoList = mCoachInfoList;
            mAbImageLoader = AbImageLoader.getInstance(context);
        }

        public int getCount() {
            // Adds two rows around the coaches. For example, with 3 coaches the count is 5:
            // position 0 is a spacer, 1 to 3 are coaches and 4 is a spacer.
            return mCoachInfoList != null ? mCoachInfoList.size() + 2 : 2;
        }

        public Object getItem(int position) {
            // Turns a list position into a list index by subtracting the top spacer row.
            return mCoachInfoList != null ? mCoachInfoList.get(position - 1) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View mView;
            // Spacer views are built new on every call and carry no tag.
            if (position == 0) {
                mView = new View(getApplicationContext());
                mView.setBackgroundColor(getResources().getColor(R.color.top_bj));
                // A size of 0 gives 0 px, so the top spacer is only as tall as the view's content.
                mView.setMinimumHeight((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0));
            } else if (position == mCoachInfoList.size() + 1) {
                mView = new View(getApplicationContext());
                mView.setBackgroundColor(getResources().getColor(R.color.top_bj));
                // The bottom spacer is at least 59 dp tall. At a display density of 2 that is 118
                // px.
                mView.setMinimumHeight((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 59f));
            } else {
                CollectionHolder holder;
                // A recycled view can be a spacer with no tag, so a missing tag means a new row
                // layout is inflated instead of the spacer being cast to a holder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.collection_item_list, null);
                    holder = new CollectionHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (CollectionHolder) convertView.getTag();
                }
                CoachInfoResult.CoachInfo coachInfo = mCoachInfoList.get(position - 1);
                if (coachInfo != null) {
                    String imageUrlOrg = coachInfo.getPhoto();
                    if (imageUrlOrg != null && !"".equals(imageUrlOrg)) {
                        // The download runs asynchronously. On success the bitmap is set as the
                        // background with corners rounded at radius 10. The loading, error and
                        // empty callbacks do nothing.
                        mAbImageLoader.download(holder.coachIcon, imageUrlOrg, -1, -1, new AbImageLoader.OnImageListener() {
                            @Override
                            public void onSuccess(ImageView imageView, Bitmap bitmap) {
                                imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ImageUtil.toRoundCorner(bitmap, 10)));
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
                        // A coach with no photo URL gets the bundled default image, rounded the
                        // same way.
                        holder.coachIcon.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ImageUtil.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_coach), 10)));
                    }

                    holder.coachTitle.setText(coachInfo.getTitle());
                    // A null mobile number shows just the label with nothing after it.
                    holder.telPhoneNum.setText("号码：" + (coachInfo.getMobiletel() == null ? "" : coachInfo.getMobiletel()));
                    // Shows the nickname followed by the sex in full-width parentheses.
                    holder.nameSex.setText(coachInfo.getNickname() + "（" + coachInfo.getSex() + "）");
                    holder.price.setText(coachInfo.getPrice() + "元/小时");
                }
                mView = convertView;
            }
            return mView;
        }

        /**
         * 按指定单位把尺寸换算成像素。
         *
         * @param unit
         * @param size
         * @return
         */
        public float getRawSize(int unit, float size) {
            Resources res = context.getResources();
            // Converts the size using the display metrics. For example, 59 dip at density 3 gives
            // 177 px.
            return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
        }
    }

    /**
     * 适配器的内置类
     *
     */
    private static class CollectionHolder {
        private ImageView coachIcon;
        private TextView coachTitle;
        private TextView telPhoneNum;
        private TextView nameSex;
        private TextView price;

        private CollectionHolder(View view) {
            coachIcon = (ImageView) view.findViewById(R.id.coachIcon);
            coachTitle = (TextView) view.findViewById(R.id.coachTitle);
            telPhoneNum = (TextView) view.findViewById(R.id.telPhoneNum);
            nameSex = (TextView) view.findViewById(R.id.nameSex);
            price = (TextView) view.findViewById(R.id.price);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared list before dropping the reference also empties the adapter's copy.
        // The null value makes a late network reply return early.
        mAdapter = null;
        appKvDao = null;
        if (mCoachInfoList != null) {
            mCoachInfoList.clear();
            mCoachInfoList = null;
        }
        super.onDestroy();
    }

    /**
     * 按键监听。BACK 返回
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // BACK finishes the screen with the same right-slide animation as the back button and
        // returns true to consume the key. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
