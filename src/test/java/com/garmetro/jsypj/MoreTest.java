/*
 * Covers the More tab of MainActivity. Its four info rows open LinkWebviewActivity with the app's
 * user-agent suffix. The feedback form's length limits, field checks and submission to the
 * StubServer are tested, including a repeat submission that the server refuses. The About screen
 * must show a rounded icon and ask for the market page. An intent link that no app can handle must
 * not close the web page.
 */
package com.garmetro.jsypj;

import static com.garmetro.jsypj.AccountTest.next;
import static com.garmetro.jsypj.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jsypj.activity.AboutActivity;
import com.garmetro.jsypj.activity.FeedbackActivity;
import com.garmetro.jsypj.activity.LinkWebviewActivity;
import com.garmetro.jsypj.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

public class MoreTest extends AppTestCase {

	private MainActivity openMoreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.moreLayout).performClick();
		waitFor(() -> shownTab(main).findViewById(R.id.xszd) != null);
		return main;
	}

	@Test
	public void eachRowOpensItsPageWithTheAppsUserAgent() {
		MainActivity main = openMoreTab();
		int[] rows = {R.id.xszd, R.id.kcjq, R.id.jjss, R.id.jtbz};
		// Each row's page name, appended to the base address the WebView must load.
		String[] pages = {"news_xszd", "news_kcjq", "jtbz_14", "jtbz"};
		for (int i = 0; i < rows.length; i++) {
			shownTab(main).findViewById(rows[i]).performClick();
			LinkWebviewActivity page = next(main, LinkWebviewActivity.class);
			WebView web = (WebView) page.findViewById(R.id.wvLink);
			ShadowWebView shadow = shadowOf(web);
			assertEquals("http://m.drivingapp.example/" + pages[i], shadow.getLastLoadedUrl());
			assertTrue(web.getSettings().getUserAgentString().endsWith(" Garmetro/RBBrowser/1.0.1/com.garmetro.jsypj/1.0"));
			shadow.pushEntryToHistory(shadow.getLastLoadedUrl()); // the page loaded, as a WebView records it
			// Only the first page gets a second history entry. With a page to go back to, exit
			// goes back once and keeps the activity. Otherwise it finishes.
			if (i == 0) {
				shadow.pushEntryToHistory("http://m.drivingapp.example/news_xszd_2"); // a link followed
				page.findViewById(R.id.btnExit).performClick();
				assertEquals(1, shadow.getGoBackInvocations());
				assertFalse(page.isFinishing());
			} else {
				page.findViewById(R.id.btnExit).performClick();
				assertTrue(page.isFinishing());
			}
		}
	}

	@Test
	public void feedbackChecksItsFieldsAndReachesTheServer() {
		MainActivity main = openMoreTab();
		shownTab(main).findViewById(R.id.yjfk).performClick();
		FeedbackActivity feedback = next(main, FeedbackActivity.class);
		TextView contentCount = (TextView) feedback.findViewById(R.id.contentCountTextView);
		type(feedback, R.id.contentEditText, "希望增加夜间陪练");
		// The counter shows typed characters over the 500 limit.
		assertEquals("8/500", contentCount.getText().toString());
		// 501 characters are refused with a toast, and the previous text is left in place.
		type(feedback, R.id.contentEditText, new String(new char[501]).replace('\0', '长'));
		assertEquals("超过长度!", lastToast());
		assertEquals("希望增加夜间陪练", ((TextView) feedback.findViewById(R.id.contentEditText)).getText().toString());
		type(feedback, R.id.contactEditText, new String(new char[101]).replace('\0', '1'));
		assertEquals("超过长度!", lastToast());
		// The contact field's 101 characters are refused, so its counter stays at 0.
		assertEquals("0/100", ((TextView) feedback.findViewById(R.id.contactCountTextView)).getText().toString());

		// The contact is checked first, and content of only spaces counts as empty.
		feedback.findViewById(R.id.sendview).performClick();
		assertEquals("联系方式不能为空", lastToast());
		type(feedback, R.id.contactEditText, "13912345678");
		type(feedback, R.id.contentEditText, "  ");
		feedback.findViewById(R.id.sendview).performClick();
		assertEquals("反馈意见不能为空", lastToast());
		type(feedback, R.id.contentEditText, "希望增加夜间陪练");
		feedback.findViewById(R.id.sendview).performClick();
		// Success closes the form. The server receives the app name, package, OS and device model
		// with the text.
		waitFor(feedback::isFinishing);
		assertEquals("反馈意见提交成功", lastToast());
		Map<String, String> sent = server.feedbacks.get(0);
		assertEquals("驾驶员陪驾", sent.get("appName"));
		assertEquals("com.garmetro.jsypj", sent.get("appCode"));
		assertEquals("android", sent.get("os"));
		assertEquals(android.os.Build.MODEL, sent.get("model"));

		// A fresh form with the same content and contact is refused by the server. The toast
		// carries the server's reason, and the form stays open.
		FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(again, R.id.contentEditText, "希望增加夜间陪练");
		type(again, R.id.contactEditText, "13912345678");
		again.findViewById(R.id.sendview).performClick();
		waitFor(() -> "反馈意见提交失败,原因:请勿重复提交".equals(lastToast()));
		assertFalse(again.isFinishing());
	}

	/**
	 * Native graphics mode gives real pixel values for the corner and centre checks below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aboutShowsTheRoundedIconAndAsksForTheMarketPage() {
		MainActivity main = openMoreTab();
		shownTab(main).findViewById(R.id.gyyy).performClick();
		AboutActivity about = next(main, AboutActivity.class);
		Bitmap icon = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.appIcon)).getDrawable()).getBitmap();
		// The top byte of the corner pixel is its alpha; 0 means the rounded corner is
		// transparent.
		assertEquals(0, Bitmap.createBitmap(icon).getPixel(0, 0) >>> 24);
		// The centre must be fully opaque in the icon's colour.
		assertEquals(0xFFF5A105, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

		about.findViewById(R.id.pf).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.garmetro.jsypj", market.getDataString());

		// From here, starting an activity that nothing resolves fails. A second tap must survive
		// that failure without closing About.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.pf).performClick();
		assertFalse(about.isFinishing());
	}

	@Test
	public void anAppLinkWithNoAppAndNoStoreLeavesThePageOpen() {
		LinkWebviewActivity page = Robolectric.buildActivity(LinkWebviewActivity.class,
				new Intent().putExtra("default_url", "http://m.drivingapp.example/news_xszd")).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a start with no app to take it fails
		WebView web = (WebView) page.findViewById(R.id.wvLink);
		// Returning true means the page handles the intent link itself, even when neither the
		// named app nor a store can take it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"intent://open#Intent;scheme=jsypjtest;package=com.example.noapp;end"));
		assertFalse(page.isFinishing());
	}
}
