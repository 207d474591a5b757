/*
 * Checks the share panel and the QQ, WeChat and Weibo share screens, opened from the home,
 * coaches, More and coach pages. startIn stores a place under Location and builds MainActivity,
 * and tap clicks a panel target and returns the Intent it started. qqClient follows that Intent
 * through QQShareActivity and the SDK's AssistActivity to the Intent meant for the QQ client.
 * Before install registers a client package, each share screen toasts and finishes.
 */
package com.garmetro.jsypj;

import static com.garmetro.jsypj.AccountTest.next;
import static com.garmetro.jsypj.OtherLoginTest.WECHAT_CERT;
import static com.garmetro.jsypj.OtherLoginTest.install;
import static com.garmetro.jsypj.OtherLoginTest.wechatAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garmetro.jsypj.activity.CoachInfoActivity;
import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.qqapi.QQShareActivity;
import com.garmetro.jsypj.wbapi.WBShareActivity;
import com.garmetro.jsypj.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareTest extends AppTestCase {

	/**
	 * pca is stored under Location before MainActivity is built, and the home shares below carry
	 * it as the pca query parameter.
	 */
	private MainActivity startIn(String pca) {
		storeKv("Location", pca);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The share that a share target of the panel starts. */
	private static Intent tap(Activity activity, int target) {
		activity.findViewById(target).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The QQ client's Intent: QQShareActivity hands the share over from a worker thread. */
	private static Object[] qqClient(Intent share) {
		QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, share).setup().get();
		// A lambda cannot assign a local, so the started Intent goes into a one-element array. The
		// wait ends once QQShareActivity has started the AssistActivity.
		Intent[] assist = new Intent[1];
		waitFor(() -> (assist[0] = shadowOf(qq).getNextStartedActivity()) != null);
		AssistActivity activity = Robolectric.buildActivity(AssistActivity.class, assist[0]).setup().get();
		// The AssistActivity is returned along with the Intent it sent to the QQ client, because
		// the tests deliver the client's result to that Activity.
		return new Object[]{activity, shadowOf(activity).getNextStartedActivity()};
	}

	@Test
	public void thePanelOpensAndCloses() {
		MainActivity main = startIn("jiangsu-nanjing");
		View panel = main.findViewById(R.id.rlShare);
		// The head-right button of the shown tab opens the panel, and both cancelShare and
		// kongbaiShare close it.
		shownTab(main).findViewById(R.id.btn_head_right).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		main.findViewById(R.id.cancelShare).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		shownTab(main).findViewById(R.id.btn_head_right).performClick();
		main.findViewById(R.id.kongbaiShare).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void qqShareFromHomeNamesTheCityAndShowsTheClientsAnswer() {
		MainActivity main = startIn("jiangsu-suzhou");
		Intent share = tap(main, R.id.qqShare);
		// Without a QQ client the share screen toasts and finishes. install then registers the
		// package, and each loop pass builds fresh activities from the same share Intent.
		QQShareActivity absent = Robolectric.buildActivity(QQShareActivity.class, share).setup().get();
		assertEquals("分享失败，没有安装QQ客户端", lastToast());
		assertTrue(absent.isFinishing());

		install("com.tencent.mobileqq", null);
		String[] answers = {"分享成功！", "分享取消！", "分享异常！"};
		for (String expected : answers) {
			Object[] client = qqClient(share);
			Intent toClient = (Intent) client[1];
			assertEquals("com.tencent.mobileqq", toClient.getComponent().getPackageName());
			assertEquals("http://ac.app.example/share?m=pj&pca=jiangsu-suzhou", toClient.getStringExtra("targetUrl"));
			assertTrue(toClient.getStringExtra("summary").startsWith("苏州陪驾陪练网为您精选苏州汽车陪练"));
			// The answer is chosen by the expected toast. RESULT_OK with no extras gives success,
			// RESULT_CANCELED gives cancelled, and RESULT_OK with error_code -6 gives the error
			// toast. Every case finishes the AssistActivity.
			Intent answer = expected.equals("分享异常！") ? new Intent().putExtra("error_code", -6) : new Intent();
			int result = expected.equals("分享取消！") ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
			shadowOf((Activity) client[0]).receiveResult(toClient, result, answer);
			assertEquals(expected, lastToast());
			assertTrue(((Activity) client[0]).isFinishing());
		}
	}

	@Test
	public void sharesFromTheCoachesTabCarryItsSortAfterMyAndMoreWereOpened() {
		MainActivity main = startIn("jiangsu-wuxi");
		main.findViewById(R.id.typeLayout).performClick();
		waitFor(() -> shownTab(main).findViewById(R.id.edtSearch) != null);
		// priceOrder is set, and then the More, My and coaches tabs are shown in turn. Each tab is
		// waited for by a view that only it contains.
		shownTab(main).findViewById(R.id.priceOrder).performClick();
		int[][] visits = {{R.id.moreLayout, R.id.xszd}, {R.id.myLayout, R.id.myCollection}, {R.id.typeLayout, R.id.edtSearch}};
		for (int[] visit : visits) {
			main.findViewById(visit[0]).performClick();
			waitFor(() -> shownTab(main).findViewById(visit[1]) != null);
		}
		shownTab(main).findViewById(R.id.btn_head_right).performClick();
		// %s is filled with the sort field. The template serves the default CDT check first, then
		// is replaced by the formatted price URL.
		String sorted = "http://ac.app.example/share?m=pj&pca=jiangsu-wuxi&sortField=%s&sortBy=desc";
		// Shown again, the tab is back at its default sort, and the share says so.
		assertEquals(String.format(sorted, "CDT"), tap(main, R.id.qqShare).getStringExtra("targetUrl"));
		shownTab(main).findViewById(R.id.priceOrder).performClick();
		sorted = String.format(sorted, "price");
		// After priceOrder is tapped again, the QQ targetUrl, the WeChat url and the Weibo
		// shareUrl extras all carry sortField=price.
		assertEquals(sorted, tap(main, R.id.qqShare).getStringExtra("targetUrl"));
		assertEquals(sorted, tap(main, R.id.weixinShare).getStringExtra("url"));
		Intent share = tap(main, R.id.xinlangweiboShare);
		assertEquals(sorted, share.getStringExtra("shareUrl"));
		// Without a client, the Weibo screen behaves like QQ's. With com.sina.weibo installed it
		// starts the client Intent, whose web page actionUrl and message text come from the share
		// extras.
		WBShareActivity absent = Robolectric.buildActivity(WBShareActivity.class, share).setup().get();
		assertEquals("分享失败，没有安装微博客户端", lastToast());
		assertTrue(absent.isFinishing());

		install("com.sina.weibo", null);
		ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, share).setup();
		Intent toClient = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("com.sina.weibo", toClient.getPackage());
		assertEquals(share.getStringExtra("shareUrl"), toClient.getStringExtra("_weibo_webpage_actionUrl"));
		assertTrue(toClient.getStringExtra("_weibo_message_text").startsWith("无锡陪驾陪练网"));
		// The client's answer arrives through newIntent with _weibo_resp_errcode 0, which the
		// Weibo stub reads as errCode 0, giving the success toast.
		controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
		assertEquals("分享成功！", lastToast());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void wechatShareFromMoreGoesToAChatOrToMoments() {
		MainActivity main = startIn("jiangsu-nanjing");
		main.findViewById(R.id.moreLayout).performClick();
		waitFor(() -> shownTab(main).findViewById(R.id.xszd) != null);
		Intent friend = tap(main, R.id.weixinShare);
		// From the More tab the share URL carries neither pca nor sort parameters.
		assertEquals("http://ac.app.example/share?m=pj", friend.getStringExtra("url"));
		WXEntryActivity absent = Robolectric.buildActivity(WXEntryActivity.class, friend).setup().get();
		assertEquals("分享失败，没有安装微信客户端", lastToast());
		assertTrue(absent.isFinishing());

		install("com.tencent.mm", WECHAT_CERT);
		// weixinShare must send the session scene and pengyouquanShare the timeline scene. The
		// first is answered with ERR_OK and the second with ERR_USER_CANCEL, giving the success
		// and cancelled toasts.
		int[] targets = {R.id.weixinShare, R.id.pengyouquanShare};
		for (int i = 0; i < targets.length; i++) {
			ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, tap(main, targets[i])).setup();
			Intent toClient = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals("com.tencent.mm", toClient.getComponent().getPackageName());
			int scene = i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			assertEquals(scene, toClient.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = i == 0 ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			controller.newIntent(wechatAnswer(resp));
			assertEquals(i == 0 ? "分享成功！" : "分享取消！", lastToast());
			assertTrue(controller.get().isFinishing());
		}
	}

	@Test
	public void aCoachPageSharesItsTitleAndCode() {
		install("com.tencent.mobileqq", null);
		CoachInfoActivity page = CoachPageTest.open("PJ1001");
		page.findViewById(R.id.btnShare).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlShare).getVisibility());
		Intent share = tap(page, R.id.qqShare);
		Intent toClient = (Intent) qqClient(share)[1];
		// A coach page shares its own title as the QQ summary and the Weibo text. Its URL uses a
		// different host and carries code=PJ1001 instead of pca.
		assertEquals("南京玄武区王教练陪驾", toClient.getStringExtra("summary"));
		assertEquals("http://share.coachapp.example/share?m=pj&code=PJ1001", toClient.getStringExtra("targetUrl"));
		Intent weibo = tap(page, R.id.xinlangweiboShare);
		assertEquals("南京玄武区王教练陪驾", weibo.getStringExtra("shareText"));
	}

	@Test
	public void aWeiboShareScreenRecreatedWhileWaitingSendsNoSecondShare() {
		install("com.sina.weibo", null);
		Intent share = new Intent().putExtra(WBShareActivity.SHARE_TEXT, "南京陪驾陪练网")
				.putExtra(WBShareActivity.SHARE_URL, "http://ac.app.example/share?m=pj");
		ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, share).setup();
		assertEquals("com.sina.weibo", shadowOf(controller.get()).getNextStartedActivity().getPackage());
		// recreate rebuilds WBShareActivity with the same Intent. No client Intent is started
		// again, yet the answer delivered afterwards still gives the success toast.
		controller.recreate();
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
		controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
		assertEquals("分享成功！", lastToast());
	}
}
