/*
 * Handles the "my" page, where the user's nickname and round avatar sit above entries for personal
 * info, collections and appointments. Every action branches on the global login flag in
 * UserInfoDefault. The login screen (request 1) and the personal-info screen (request 2) report
 * back through onActivityResult, which either fills the header, resets it on logout, or calls
 * autoLogin to check stored credentials with the account service and refresh the global user info.
 * Page start and end are reported to StatService in onResume and onPause.
 */
package com.garmetro.jsypj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

/**
 * 我的页面
 */
public class MyFragment extends Fragment {

    private TextView txtUserName;//个人姓名
    private ImageView imgUserPhoto;//用户头像
    /**
     * Set from the global user info when login is detected, and passed to the personal-info
     * screen. It is null after logout.
     */
    private UserInfoResult.UserInfo mUserInfo;
    private AbImageLoader mAbImageLoader;
    private AppKvDao appKvDao;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView returns the layout created in onCreateView.
        txtUserName = (TextView) this.getView().findViewById(R.id.userName);
        mAbImageLoader = AbImageLoader.getInstance(this.getActivity().getApplicationContext());
        imgUserPhoto = (ImageView) this.getView().findViewById(R.id.userPhoto);
        // The default photo is drawn first, so a logged-out user sees a placeholder and a
        // logged-in user sees it until the download finishes.
        imgUserPhoto.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_photo)));
        //登录/个人信息
        RelativeLayout login = (RelativeLayout) this.getView().findViewById(R.id.btnLogin);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 (login) and request code 2 (personal info) are the codes
                // onActivityResult checks.
                if (!UserInfoDefault.isLoginFlg()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                    intent.putExtra("userInfo", mUserInfo);
                    startActivityForResult(intent, 2);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        // When the user is already logged in at creation time, the header is filled straight from
        // the global info.
        if (UserInfoDefault.isLoginFlg()) {
            mUserInfo = UserInfoDefault.returnValues();
            txtUserName.setText(mUserInfo.getNickName());
            // The avatar URL is the stored photo value with "160" added to the end. The same call
            // appears in every header refresh.
            mAbImageLoader.download(imgUserPhoto, mUserInfo.getPhoto() + "160", -1, -1, new AbImageLoader.OnImageListener() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap));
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
        }

        //我的收藏
        RelativeLayout myCollection = (RelativeLayout) this.getView().findViewById(R.id.myCollection);
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collections and appointments require login. Without it only a toast is shown.
                if (!UserInfoDefault.isLoginFlg()) {
                    CustomToast.getInstance(MyFragment.this.getActivity().getApplicationContext()).showToast("请先登录");
                } else {
                    Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        //我的预约
        RelativeLayout myAppoint = (RelativeLayout) this.getView().findViewById(R.id.myAppointment);
        myAppoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserInfoDefault.isLoginFlg()) {
                    CustomToast.getInstance(MyFragment.this.getActivity().getApplicationContext()).showToast("请先登录");
                } else {
                    Intent intent = new Intent(getActivity(), MyAppointActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the login screen counts as success. Any other result leaves the
        // header unchanged.
        if (requestCode == 1 && resultCode == 1) {
            // 保存登录状态到全局变量
            UserInfoDefault.setLoginFlg(true);
            mUserInfo = UserInfoDefault.returnValues();
            txtUserName.setText(mUserInfo.getNickName());
            mAbImageLoader.download(imgUserPhoto, mUserInfo.getPhoto() + "160", -1, -1, new AbImageLoader.OnImageListener() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap) {
                    imageView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap));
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
        } else if (requestCode == 2) {
            // Result code 1 from the personal-info screen means logout: the flag is cleared and
            // the name and photo go back to their defaults.
            if (resultCode == 1) {
                //点击退出按钮
                UserInfoDefault.setLoginFlg(false);
                mUserInfo = null;
                txtUserName.setText("请登录");
                imgUserPhoto.setImageBitmap(ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_photo)));
            } else {
                //重新获取个人信息
                autoLogin();
            }
        }
    }

    private void autoLogin() {
        // A new DAO is created on each call.
        appKvDao = new AppKvDao(this.getActivity());
        AppKv usernameAppKv = appKvDao.getAppKvByKey("username", "");
        AppKv usernamekeyAppKv = appKvDao.getAppKvByKey("usernameKey", "");
        // Both stored entries must exist. If either is missing, no request is sent and the header
        // keeps its current values.
        if (usernameAppKv != null && usernamekeyAppKv != null) {
            AbRequestParams params = new AbRequestParams();
            String username = usernameAppKv.getAppVal();
            String usernameKey = usernamekeyAppKv.getAppVal();
            String[] items = {"username", "usernamekey"};
            String[] values = {username, usernameKey};
            params.setParams(items, values);
            NetworkWeb networkWeb = NetworkWeb.newInstance(this.getActivity(), "https://auth.account-service.example/api/chkaccount");
            networkWeb.post(params, new AbHttpListener() {
                @Override
                public void onSuccess(String content) {
                    UserInfoResult result = AbJsonUtil.fromJson(content, UserInfoResult.class);
                    // Only the "success" result replaces the global user info and refreshes the
                    // header. Any other result clears the login flag but leaves the header as it
                    // was.
                    if ("success".equals(result.getResult())) {
                        //重新设置userInfo
                        UserInfoDefault.setValues(result.getData());

                        mUserInfo = result.getData();
                        txtUserName.setText(mUserInfo.getNickName());
                        mAbImageLoader.download(imgUserPhoto, mUserInfo.getPhoto() + "160", -1, -1, new AbImageLoader.OnImageListener() {
                            @Override
                            public void onSuccess(ImageView imageView, Bitmap bitmap) {
                                imageView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap));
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
                        UserInfoDefault.setLoginFlg(false);
                    }
                }

                // A network failure changes nothing: the flag and the header stay as they were.
                @Override
                public void onFailure(String content) {

                }
            });
        }
    }

    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the header is reloaded from the global info so that a
        // login made elsewhere appears. Nothing is reset while logged out.
        if (!hidden) {
            if (UserInfoDefault.isLoginFlg()) {
                mUserInfo = UserInfoDefault.returnValues();
                txtUserName.setText(mUserInfo.getNickName());
                mAbImageLoader.download(imgUserPhoto, mUserInfo.getPhoto() + "160", -1, -1, new AbImageLoader.OnImageListener() {
                    @Override
                    public void onSuccess(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap));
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
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // reported as one page view.
        StatService.onPageStart(this.getActivity(), "MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this.getActivity(), "MyFragment");
    }
}
