/*
 * Shares text, a link and a bitmap to Weibo through the Weibo share SDK. onCreate reads the three
 * extras and creates the API instance. When checkEnvironment passes, it registers the app and, on
 * a first launch, sends a request. A client at API level 10351 or higher gets a multi-message with
 * text, image and webpage; an older one gets only the webpage. The client answers by delivering a
 * new intent, which onNewIntent passes to handleWeiboResponse; that call reaches onResponse, where
 * errCode picks a toast before the activity finishes. If the environment check fails, a toast is
 * shown and the activity closes.
 */
package com.garmetro.jsypj.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    
    /**
     * Extra keys for callers; SHARE_IMAGE must hold a Bitmap, since onCreate reads it with
     * getParcelable and assigns it to a Bitmap field.
     */
    public final static String SHARE_TEXT = "shareText";
    public final static String SHARE_URL = "shareUrl";
    public final static String SHARE_IMAGE = "shareImage";

    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    
    private String shareText;
    private String shareUrl;
    private Bitmap shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 获取分享的文本内容
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            shareText = extras.getString(SHARE_TEXT);
            shareUrl = extras.getString(SHARE_URL);
            // shareImage stays null when no image extra was sent, and is passed unchanged both to
            // the ImageObject and as the webpage thumbnail.
            shareImage = extras.getParcelable(SHARE_IMAGE);
        }
        
        // 如果未安装微博客户端，注册下载监听器
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            // The listener's onCancel is empty, so declining the download prompt has no effect in
            // this activity.
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                }
            });
        }
        
        if (savedInstanceState != null) {
            // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
            // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客
            // 户端返回的数据。
            // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
            // 失败返回 false，不调用上述回调
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
        // 如果未安装微博客户端，注册下载监听器
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                }
            });
        }
        
        if (savedInstanceState != null) {
            // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
            // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客
            // 户端返回的数据。
            // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
            // 失败返回 false，不调用上述回调
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
        // registerApp and sendMessage run only after the environment check passes; otherwise the
        // activity closes without sending anything.
        if (mWeiboShareAPI.checkEnvironment(true)) {
            //检查完成环境后，一定要记得注册到微博。
            mWeiboShareAPI.registerApp();
            // 重建时请求早已发出，只等客户端的回复，不再发送
            if (savedInstanceState == null) {
                sendMessage();
            }
        }else{
            CustomToast.getInstance(WBShareActivity.this).showToast("分享失败，没有安装微博客户端");
            WBShareActivity.this.finish();
            WBShareActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
        
    }
    
    
    private void sendMessage() {
        // 检查微博客户端是否支持 SDK 分享
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // Example: a supportApi of 10350 takes the single-message path, which carries only the
            // webpage object, so the separate text and image objects are not sent.
            if (supportApi >= 10351) {
                    sendMultiMessage();
            } else {
                sendSingleMessage();
            }
            
        } else {
            CustomToast.getInstance(WBShareActivity.this).showToast("暂不支持分享！");
            WBShareActivity.this.finish();
            WBShareActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，
     * 支持同时分享多条消息。
     * @see {@link #sendMultiMessage} 
     * @see {@link #sendSingleMessage}
     */
    private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage  weiboMessage = new WeiboMultiMessage();
        // All three objects are built from the same fields: textObject holds shareText,
        // imageObject holds the bitmap, and mediaObject holds both plus shareUrl.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        //增加Webpage分享对象
        weiboMessage.mediaObject = getWebpageObj();
        
        //2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as a decimal string, serves as the transaction id, as
        // it does in sendSingleMessage.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
    
    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage} 
     */
    private void sendSingleMessage() {
 
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // Only the webpage object is sent here, so shareText reaches Weibo only as the webpage
        // description.
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
        // finish runs right after handling, whether or not handleWeiboResponse returned true;
        // onResponse also calls finish when it is invoked.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // An errCode other than 0, 1 or 2 shows no toast but still finishes the activity.
        switch (baseResp.errCode) {
            case 0: // 成功
                CustomToast.getInstance(WBShareActivity.this).showToast("分享成功！");
                break;
            case 1: // 取消
                CustomToast.getInstance(WBShareActivity.this).showToast("分享取消！");
                break;
            case 2: // 失败
                CustomToast.getInstance(WBShareActivity.this).showToast("分享出错！");
                break;
        }
        finish();
    }
    
    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated each time the object is built.
        mediaObject.identify = Utility.generateGUID();
        // The title, default text and "驾驶员陪驾" label are fixed, while description and actionUrl
        // come from the extras, so a missing extra leaves them null.
        mediaObject.title = "驾驶员陪驾";
        mediaObject.description = shareText;

        // 设置 Bitmap 类型的缩略图到网页对象里
        mediaObject.setThumbImage(shareImage);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
    
    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The bitmap is passed as is, including null when no image extra was given.
        imageObject.setImageObject(shareImage);
        return imageObject;
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Holds shareText unchanged, which is null when the extra was absent.
        textObject.text = shareText;
        return textObject;
    }
    
    
}
