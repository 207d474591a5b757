/*
 * Drives CoachInfoActivity for coaches held by the StubServer. It covers the rendered fields, the
 * more-details toggle, the Q&A and review sections, nearby coaches and an unknown code. It also
 * covers favourites stored in AppKv, the phone button, likes and booking, which depends on login
 * state. open() returns only once the scroll view is visible and the nearby list has children,
 * because the page fills in from server replies handled on worker threads.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmetro.jsypj.activity.AppointActivity;
import com.garmetro.jsypj.activity.CoachInfoActivity;
import com.garmetro.jsypj.activity.LoginActivity;
import com.garmetro.jsypj.bean.CoachInfoResult;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoachPageTest extends AppTestCase {

	static CoachInfoActivity open(String code) {
		// Both extras are needed: "code" selects the coach and "pca" the city used for nearby
		// coaches.
		Intent intent = new Intent().putExtra("code", code).putExtra("pca", "jiangsu-nanjing");
		CoachInfoActivity page = Robolectric.buildActivity(CoachInfoActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.coachScrollView).getVisibility() == View.VISIBLE
				&& ((ViewGroup) page.findViewById(R.id.lySurrounding)).getChildCount() > 0);
		return page;
	}

	private static String text(CoachInfoActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCoachWithQuestionsReviewsAndNearbyCoaches() {
		CoachInfoActivity page = open("PJ1001");
		assertEquals("南京玄武区王教练陪驾", text(page, R.id.coachTitle));
		assertEquals("/3", text(page, R.id.count));
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.coachTag)).getChildCount());
		assertEquals("口碑:4.5分", text(page, R.id.txtKoubei));
		assertEquals("人气:121人", text(page, R.id.txtRenqi));
		assertEquals("120", text(page, R.id.price));
		assertEquals("南京玄武区及周边", text(page, R.id.coverageArea));
		// Expects the update notice and the remaining-days count joined into one string.
		assertEquals("本价格于2026年12月01日更新本价格还有41天优惠期，抓紧哦！", text(page, R.id.priceDescription));

		// The same button expands and collapses, and its label switches between the two texts.
		page.findViewById(R.id.moreDetailedInfo).performClick();
		assertEquals("收起", text(page, R.id.txtMoreDetailedInfo));
		page.findViewById(R.id.moreDetailedInfo).performClick();
		assertEquals("查看更多内容", text(page, R.id.txtMoreDetailedInfo));

		// The Q&A button hides the details block. With one answered question, only the first
		// answer layout is shown.
		page.findViewById(R.id.btnCoachQA).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.lyDetailedInfo).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.coachQa2).getVisibility());
		assertEquals("请问周末可以陪练1小时吗？", text(page, R.id.qaInfo1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.daLayout1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.daLayout2).getVisibility());

		assertEquals("学员1", text(page, R.id.dpName1));
		// Four review scores, 5+4+5+4 = 18, divided by 4 give 4.5.
		assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.dpRating1)).getRating(), 0); // 5-4-5-4
		assertEquals(View.VISIBLE, page.findViewById(R.id.coachDp2).getVisibility());

		ViewGroup nearby = (ViewGroup) page.findViewById(R.id.lySurrounding);
		assertEquals(6, nearby.getChildCount());
		// Steps by two, so only the even children are read as coach rows. Each must be another
		// coach in the same city.
		for (int i = 0; i < nearby.getChildCount(); i += 2) {
			String title = ((TextView) nearby.getChildAt(i).findViewById(R.id.coachTitle)).getText().toString();
			assertTrue(title, title.startsWith("南京") && !title.equals("南京玄武区王教练陪驾"));
		}
	}

	@Test
	public void anUnknownCoachShowsNoNet() {
		Intent intent = new Intent().putExtra("code", "NOPE").putExtra("pca", "jiangsu-nanjing");
		CoachInfoActivity page = Robolectric.buildActivity(CoachInfoActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.noNet).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.coachScrollView).getVisibility());
	}

	@Test
	public void collectNeedsALoginAndToggles() {
		CoachInfoActivity page = open("PJ1001");
		page.findViewById(R.id.lyShoucang).performClick();
		// Before login, a tap only shows this toast and stores nothing.
		assertEquals("只有登录用户才能收藏！", lastToast());
		loginAs("13900000001");
		page.findViewById(R.id.lyShoucang).performClick();
		// Favourites are stored under the phone number plus "Collection" as comma-terminated
		// codes. A second tap removes the code and leaves an empty string.
		assertEquals("PJ1001,", kv("13900000001Collection"));
		page.findViewById(R.id.lyShoucang).performClick();
		assertEquals("", kv("13900000001Collection"));
	}

	@Test
	public void callChecksTheNumber() {
		CoachInfoActivity page = open("PJ1001");
		page.findViewById(R.id.imgPhone).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001001", call.getDataString());

		// With an empty mobile number, the button falls back to tel. The 'x' makes that number
		// invalid, so a toast appears instead of a call.
		server.coaches.get(1).mobiletel = "";
		server.coaches.get(1).tel = "025-8360x";
		CoachInfoActivity other = open("PJ1002");
		other.findViewById(R.id.imgPhone).performClick();
		assertEquals("您所拨的号码不正确！", lastToast());
	}

	@Test
	public void aLikeRaisesTheCountOnceAndASecondSaysAlreadyLiked() {
		loginAs("13900000001");
		CoachInfoActivity page = open("PJ1001");
		// The like goes to the server. On success, the shown count and the server's agree count
		// both rise from 1 to 2.
		page.findViewById(R.id.lyAgree1).performClick();
		waitFor(() -> "感谢您的点赞".equals(lastToast()));
		assertEquals("2", text(page, R.id.txtAgree1));
		assertEquals(2, server.reviews.get("PJ1001").get(0).agree);

		// A fresh page for the same coach and user. The server refuses a second like, and the
		// count stays at 2.
		CoachInfoActivity again = open("PJ1001");
		again.findViewById(R.id.lyAgree1).performClick();
		waitFor(() -> "您已经点赞过了".equals(lastToast()));
		assertEquals(2, server.reviews.get("PJ1001").get(0).agree);
	}

	@Test
	public void bookingOpensLoginWhenLoggedOutAndTheFormWhenLoggedIn() {
		CoachInfoActivity page = open("PJ1001");
		page.findViewById(R.id.appoint).performClick();
		// Logged out, booking opens LoginActivity. After loginAs, the same button opens
		// AppointActivity with the coach passed as a Serializable extra.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		loginAs("13900000001");
		page.findViewById(R.id.appoint).performClick();
		Intent form = shadowOf(page).getNextStartedActivity();
		assertEquals(AppointActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("PJ1001", ((CoachInfoResult.CoachInfo) form.getSerializableExtra("coachInfo")).getCode());
	}
}
