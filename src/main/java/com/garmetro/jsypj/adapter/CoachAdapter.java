/*
 * Shows coaches as list rows and lets a logged-in user toggle each coach as a favorite. getView
 * fills a cached holder with the coach's rounded photo (downloaded, or a default drawable), title,
 * rating, verification label, name and phone, view count and price, then picks the favorite icon
 * by looking the coach's code up in mCollect. The current user's favorites are one
 * comma-terminated string of codes saved through AppKvDao under the user name plus "Collection". A
 * tap rewrites that string, mirrors it into mCollect and calls notifyDataSetChanged so every row
 * redraws its icon. mCollect must be supplied through setCollect for saved favorites to show on
 * first display.
 */
package com.garmetro.jsypj.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

import java.util.List;

public class CoachAdapter extends BaseAdapter {

    private Context context;
    private List<CoachInfoResult.CoachInfo> mCoachInfoList;
    private AbImageLoader mAbImageLoader = null;
    private String mCollect;
    private AppKvDao appKvDao;
    /**
     * Reassigned on every getView call, so it refers to the current row's views only during that
     * call; the click listener and image callback do not read it.
     */
    CoachHolder coachHolder = null;
    Resources r = null;

    public CoachAdapter(Context context, List<CoachInfoResult.CoachInfo> coachInfoList) {
        this.context = context;
        mCoachInfoList = coachInfoList;
        mAbImageLoader = AbImageLoader.getInstance(context);
        appKvDao = new AppKvDao(context);
        r = context.getResources();
    }

    @Override
    public int getCount() {
        return mCoachInfoList != null ? mCoachInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCoachInfoList != null ? mCoachInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null value marks every row as not collected; this only stores the string, so the list must
     * be refreshed for icons to change.
     */
    public void setCollect(String collect) {
        mCollect = collect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coach_item_list, null);

            coachHolder = new CoachHolder(convertView);

            convertView.setTag(coachHolder);
        } else {
            coachHolder = (CoachHolder) convertView.getTag();
        }

        final CoachInfoResult.CoachInfo coachInfo = mCoachInfoList.get(position);

        // A null entry returns the row still showing whatever the recycled view last displayed.
        if (coachInfo != null) {

            String photoUrl = coachInfo.getPhoto();
            if (photoUrl != null && !"".equals(photoUrl)) {
                // On success the downloaded bitmap becomes the ImageView background with rounded
                // corners, radius argument 10; the loading, error and empty callbacks leave the
                // view unchanged.
                mAbImageLoader.download(coachHolder.coachIcon, photoUrl, -1, -1, new AbImageLoader.OnImageListener() {
                    @Override
                    public void onSuccess(ImageView view, Bitmap bitmap) {
                        view.setBackgroundDrawable(new BitmapDrawable(r, ImageUtil.toRoundCorner(bitmap, 10)));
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
            } else {
                coachHolder.coachIcon.setBackgroundDrawable(new BitmapDrawable(r, ImageUtil.toRoundCorner(BitmapFactory.decodeResource(r, R.drawable.default_coach), 10)));
            }
            coachHolder.coachTitle.setText(coachInfo.getTitle());
            // An empty score gives 0; otherwise the string is parsed as a float, so "4.5" rates
            // 4.5 and a non-numeric value throws NumberFormatException.
            coachHolder.coachRating.setRating("".equals(coachInfo.getPa()) ? 0 : Float.valueOf(coachInfo.getPa()));
            // Parsing before appending normalises the text: "4" shows "4.0分" and an empty score
            // shows "0.0分".
            coachHolder.coachDp.setText(Float.valueOf("".equals(coachInfo.getPa()) ? "0" : coachInfo.getPa()) + "分");
            // Only the exact string "9" shows the verification label; any other value, including
            // null, hides it.
            if ("9".equals(coachInfo.getAstate())) {
                coachHolder.authentication.setVisibility(View.VISIBLE);
            } else {
                coachHolder.authentication.setVisibility(View.GONE);
            }
            coachHolder.coachName.setText(coachInfo.getNickname() + " " + coachInfo.getTel());
            coachHolder.readedCount.setText(String.valueOf(coachInfo.getBrowse()));
            coachHolder.price.setText("¥ " + String.valueOf(coachInfo.getPrice()));

            // A new listener replaces the old one on each call and captures this row's coachInfo,
            // so a recycled row toggles the coach it currently shows.
            coachHolder.collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login there is no user name to key the stored list, so the tap
                    // only shows a toast.
                    if (!UserInfoDefault.isLoginFlg()) {
                        CustomToast.getInstance(context).showToast("只有登录用户才能收藏！");
                    } else {
                        AppKv collectionAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() + "Collection", "");
                        // First favorite for this user: the stored string starts as the single
                        // code with its trailing comma, for example "A1,".
                        if (collectionAppKv == null) {
                            AppKv appKv = new AppKv();
                            appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
                            appKv.setAppVal(coachInfo.getCode() + ",");
                            appKv.setAppExpValue("2099-10:10" + " 10:00:00");
                            appKvDao.insertOrUpdateAppKv(appKv);
                            setCollect(coachInfo.getCode() + ",");
                        } else {
                            // 收藏串形如 "A1,B2,"，按整项比较，一个 code 不会被当成另一个 code 的一部分
                            if(("," + collectionAppKv.getAppVal()).contains("," + coachInfo.getCode() + ",")){
                                AppKv appKv = new AppKv();
                                appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
                                // Removal pads a leading comma, swaps ",code," for "," and drops
                                // the pad: with "A1,B2," removing B2 gives ",A1,B2," then ",A1,"
                                // then "A1,"; removing A1 instead gives "B2,".
                                appKv.setAppVal(("," + collectionAppKv.getAppVal()).replace("," + coachInfo.getCode() + ",", ",").substring(1));
                                appKv.setAppExpValue("2099-10:10" + " 10:00:00");
                                appKvDao.insertOrUpdateAppKv(appKv);
                                setCollect(("," + collectionAppKv.getAppVal()).replace("," + coachInfo.getCode() + ",", ",").substring(1));
                            }else {
                                AppKv appKv = new AppKv();
                                appKv.setAppKey(UserInfoDefault.getUserName() + "Collection");
                                // Appending keeps the comma-terminated form: "A1," plus code C3
                                // becomes "A1,C3,".
                                appKv.setAppVal(collectionAppKv.getAppVal() + coachInfo.getCode() + ",");
                                appKv.setAppExpValue("2099-10:10" + " 10:00:00");
                                appKvDao.insertOrUpdateAppKv(appKv);
                                setCollect(collectionAppKv.getAppVal() + coachInfo.getCode() + ",");
                            }

                        }
                        // Redraws every row so each icon reflects the new mCollect.
                        notifyDataSetChanged();
                    }
                }
            });
            // Same leading-comma test as the click handler, so code "1" does not match a stored
            // "11,".
            if (mCollect != null && ("," + mCollect).contains("," + coachInfo.getCode() + ",")) {
                coachHolder.collect.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.collected));
            } else {
                coachHolder.collect.setImageBitmap(BitmapFactory.decodeResource(r, R.drawable.uncollect));
            }

        }


        return convertView;
    }


    /**
     * Resolves each child view once per inflated row so recycled rows skip repeated findViewById
     * lookups.
     */
    private static class CoachHolder {
        private ImageView coachIcon;
        private TextView coachTitle;
        private RatingBar coachRating;
        private TextView coachDp;
        private TextView authentication;
        private TextView coachName;
        private TextView readedCount;
        private TextView price;
        private ImageView collect;

        private CoachHolder(View convertView) {
            coachIcon = (ImageView) convertView.findViewById(R.id.coachIcon);
            coachTitle = (TextView) convertView.findViewById(R.id.coachTitle);
            coachRating = (RatingBar) convertView.findViewById(R.id.coachRating);
            coachDp = (TextView) convertView.findViewById(R.id.coachDp);
            authentication = (TextView) convertView.findViewById(R.id.authentication);
            coachName = (TextView) convertView.findViewById(R.id.coachNameTelNum);
            readedCount = (TextView) convertView.findViewById(R.id.readedCount);
            price = (TextView) convertView.findViewById(R.id.price);
            collect = (ImageView) convertView.findViewById(R.id.collect);
        }
    }
}
