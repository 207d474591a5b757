/*
 * Signs the user in with Weibo single sign-on, then fetches the user's profile and returns it to
 * the calling activity. onCreate builds a WeiboAuth from the app key, redirect URL and scope list,
 * and starts SsoHandler.authorize. The client's answer arrives in onActivityResult and must be
 * forwarded to authorizeCallBack for AuthListener to run. With a valid token, AuthListener saves
 * it and calls users/show.json with the token and uid. It then parses the reply into
 * WbUserInfoResult, adds the profile to this activity's intent and finishes with result code 1. An
 * invalid token, a cancel or an SDK exception instead opens MainActivity and finishes.
 */
package com.garmetro.jsypj.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.bean.CityInfo;
import com.garmetro.jsypj.dao.CityDao;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBAuthActivity extends Activity {
    /** 记录第三方登录信息. */
    private Oauth2AccessToken mAccessToken;

    /** SSO 授权认证实例. */
    private SsoHandler mSsoHandler;

    private WeiboAuth mWeiboAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", 
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        
        // The stored token read here is replaced in onComplete by the newly parsed one before any
        // later use.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // SSO 授权, 仅客户端
        mSsoHandler = new SsoHandler(WBAuthActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写
        if (null != mSsoHandler) {
            // The null check covers a result that arrives after onDestroy has cleared mSsoHandler.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // References to the SDK objects are dropped before the superclass teardown; System.gc only
        // requests a collection.
        mWeiboAuth = null;
        mSsoHandler = null;
        mAccessToken = null;
        super.onDestroy();
        System.gc();
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack}
     *    后，该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session skips the profile request and takes the else branch, which reads
            // the "code" entry from the same Bundle.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, mAccessToken);

                String accessToken = mAccessToken.getToken();
                
                // The token and uid are sent as query parameters of a GET to users/show.json; the
                // anonymous listener receives the raw response body.
                AbRequestParams params = new AbRequestParams();
                params.put("access_token", accessToken);
                params.put("uid", mAccessToken.getUid());
                NetworkWeb networkWeb = NetworkWeb.newInstance(WBAuthActivity.this, 
                        "https://api.weibo.com/2/users/show.json");
                networkWeb.get(params, new AbHttpListener() {
                
                    @Override
                    public void onSuccess(String content) {
                        WbUserInfoResult result = AbJsonUtil.fromJson(content, 
                                WbUserInfoResult.class);
                        // The profile is added as extras to the intent that started this activity,
                        // and that same intent is returned through setResult, so extras the caller
                        // sent travel back with it.
                        Intent intent = getIntent();
                        intent.putExtra("openId", result.getId());
                        intent.putExtra("nickName", result.getName());
                        // Only the exact value "m" maps to 男; "f", an empty string or null all map
                        // to 女.
                        intent.putExtra("sex", "m".equals(result.getGender()) ? "男" : "女");
                        intent.putExtra("photo", result.getProfile_image_url());
                        
                        String cityName = "";
                        if(result.getLocation()!=null){
                        	// 所在地形如 "省 市"，取第二段作为城市名
                        	String[] locationParts = result.getLocation().split(" ");
                        	if (locationParts.length > 1) {
                        		// Example: "广东 深圳" splits into two parts, giving 深圳, and "北京 朝阳区"
                        		// gives 朝阳. A location with no space, such as "北京", leaves
                        		// cityName empty. replace removes every 区 and 县 character, not
                        		// only a trailing one.
                        		cityName = locationParts[1].replace("区", "")
                                        .replace("县", "");
                        	}
                        }
                        
                        CityDao cityDao = new CityDao(WBAuthActivity.this);
                        // pca is added only when CityDao returns a city for the name; otherwise
                        // the result has no pca extra.
                        CityInfo city = cityDao.getByName(cityName);
                        if(city != null){
                            intent.putExtra("pca", city.getPca());
                        }
                        
                        // Result code 1 marks success to the caller.
                        setResult(1,intent);
                        finish();
                    }
                
                    @Override
                    public void onFailure(String content) {
                        // 取不到微博用户信息：提示后回到登录页（未设结果，即取消）
                        Toast.makeText(WBAuthActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                
                
                
            } else {
                // The code value is appended to the toast only when it is non-empty.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(WBAuthActivity.this, message, Toast.LENGTH_LONG).show();
                
                // Unlike onFailure, this branch opens MainActivity instead of returning to the
                // caller with a result.
                Intent intent = new Intent(WBAuthActivity.this, MainActivity.class);
                WBAuthActivity.this.startActivity(intent);
                finish();
                WBAuthActivity.this.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
            }
        }

        @Override
        public void onCancel() {
            // Cancel and exception are handled the same way: MainActivity is started with request
            // code 0 and this activity finishes at once, so it never receives that result. The
            // bottom-in transition is used here instead of the fade.
            Intent intent = new Intent(WBAuthActivity.this, MainActivity.class);
            WBAuthActivity.this.startActivityForResult(intent, 0);
            finish();
            WBAuthActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.stand);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Intent intent = new Intent(WBAuthActivity.this, MainActivity.class);
            WBAuthActivity.this.startActivityForResult(intent, 0);
            finish();
            WBAuthActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.stand);
        }

    }

    /**
     * Receives the parsed users/show.json reply in onSuccess. It has no setters, so its values
     * come only from that parse.
     */
    private class WbUserInfoResult {
        private String id;

        private String name;

        private String location;

        private String gender;

        private String profile_image_url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getGender() {
            return gender;
        }

        public String getProfile_image_url() {
            return profile_image_url;
        }

    }
    
}
