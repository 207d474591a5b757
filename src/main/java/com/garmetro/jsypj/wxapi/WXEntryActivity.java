/*
 * Serves both as the sender of WeChat shares and as the receiver of WeChat's callbacks. onCreate
 * registers the app id and hands the intent to the SDK; when the SDK does not take it as a
 * callback, the activity builds and sends the share request from its extras. Callbacks reach onReq
 * or onResp, which close the activity; a successful login also opens the phone-binding screen.
 */
package com.garmetro.jsypj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.activity.FillInPhoneNumActivity;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享与微信登录的回调。
 * 以 sentType 等参数启动时，把网页消息发给微信好友（isTimelineCb 为 false）或朋友圈；
 * 微信返回时由 SDK 解析结果：分享结果提示后关闭，登录得到的 code 交给手机绑定。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * The id passed to both createWXAPI and registerApp.
	 */
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		// handleIntent returns false when the intent is not a WeChat callback, which is the case
		// when the app itself launched this activity to share.
		if (!api.handleIntent(getIntent(), this)) {
			share();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this callback instead of the launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void share() {
		// Without WeChat installed, the activity shows a toast and closes with the fade animation
		// instead of sending.
		if (!api.isWXAppInstalled()) {
			CustomToast.getInstance(this).showToast("分享失败，没有安装微信客户端");
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			return;
		}
		Bundle extras = getIntent().getExtras();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = extras.getString("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getString(R.string.app_name);
		msg.description = extras.getString("sentText");
		Bitmap image = extras.getParcelable("shareImage");
		if (image != null) {
			// The thumbnail is scaled to 100 × 100 px before it is attached.
			msg.setThumbImage(Bitmap.createScaledBitmap(image, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is appended so that each request gets its own
		// transaction id.
		req.transaction = extras.getString("sentType") + System.currentTimeMillis();
		req.message = msg;
		req.scene = extras.getBoolean("isTimelineCb") ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// A SendAuth.Resp means a login came back; every other response is handled as a share
		// result.
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 微信登录得到的 code 由服务器换取用户身份
				Intent intent = new Intent(this, FillInPhoneNumActivity.class);
				intent.putExtra("operationFlg", 2);
				intent.putExtra("applink", "weixin");
				// The authorization code is sent under the key "openId", with operationFlg 2 and
				// applink "weixin".
				intent.putExtra("openId", ((SendAuth.Resp) resp).code);
				startActivity(intent);
			} else {
				CustomToast.getInstance(this).showToast("微信登录失败");
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			CustomToast.getInstance(this).showToast("分享成功！");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			CustomToast.getInstance(this).showToast("分享取消！");
		} else {
			CustomToast.getInstance(this).showToast("分享出错！");
		}
		// Every branch ends here, so the activity closes after any response.
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
