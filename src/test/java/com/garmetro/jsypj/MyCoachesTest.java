/*
 * Drives the coach list, the collection and appointment screens, the booking form and the review
 * form under Robolectric against the stub server, and checks what each action leaves on screen, on
 * the server and in the key-value store. Collections, appointments and reviews are kept per phone
 * number as comma-terminated code lists under the phone followed by Collection, Appoint or DpFlg.
 * The tests both seed these lists with storeKv and read them back with kv. Each test acts through
 * view clicks and uses waitFor for lists and replies that arrive asynchronously. Two tests run on
 * a tall screen so that every list row is laid out and can be found by its position.
 */
package com.garmetro.jsypj;

import static com.garmetro.jsypj.AccountTest.next;
import static com.garmetro.jsypj.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmetro.jsypj.activity.AppointActivity;
import com.garmetro.jsypj.activity.CoachInfoActivity;
import com.garmetro.jsypj.activity.DpActivity;
import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.activity.MyAppointActivity;
import com.garmetro.jsypj.activity.MyCollectionActivity;
import com.garmetro.jsypj.bean.CoachInfoResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class MyCoachesTest extends AppTestCase {

	/**
	 * Builds a fresh main screen and switches to the My tab. It then waits until the tab's
	 * collection entry exists, because that content appears only after the switch has been
	 * processed. Callers then look up the entries through shownTab.
	 */
	private MainActivity openMyTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myLayout).performClick();
		waitFor(() -> shownTab(main).findViewById(R.id.myCollection) != null);
		return main;
	}

	/** The shown row at the list's position, if it is laid out. */
	private static View row(ListView list, int position) {
		// ListView keeps child views only for laid-out rows, indexed from the first visible
		// position, so position 2 with first visible 0 is child 2. getChildAt gives null for a
		// position off screen, which the waitFor conditions rely on.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The picture of the star on the row at the list's position. */
	private static int star(ListView list, int position) {
		// Reads which resource the star's bitmap was decoded from through its Robolectric shadow,
		// so the result can be compared with R.drawable.uncollect or R.drawable.collected. It
		// fails with a NullPointerException if the row is not laid out.
		ImageView star = (ImageView) row(list, position).findViewById(R.id.collect);
		return shadowOf(((BitmapDrawable) star.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static int rows(ListView list) {
		// Counts coach rows only. The adapter's count includes two positions that are not coaches,
		// and the tests read the first coach at position 1, so a count of 3 means one coach.
		return list.getAdapter().getCount() - 2;
	}

	@Test
	public void collectionAndAppointmentsNeedALogin() {
		// Logged out, each entry only shows the login prompt toast, and the null next-started
		// Intent proves neither click started a screen.
		MainActivity main = openMyTab();
		shownTab(main).findViewById(R.id.myCollection).performClick();
		assertEquals("请先登录", lastToast());
		shownTab(main).findViewById(R.id.myAppointment).performClick();
		assertEquals("请先登录", lastToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Once logged in, the same two clicks each start their list screen. getNextStartedActivity
		// consumes one Intent per call, so each assertion sees the Intent of the click just before
		// it.
		loginAs("13900000001");
		shownTab(main).findViewById(R.id.myCollection).performClick();
		assertEquals(MyCollectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shownTab(main).findViewById(R.id.myAppointment).performClick();
		assertEquals(MyAppointActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp") // every row on screen
	public void theStarOnAListRowCollectsAndMyCollectionListsExactlyThoseUntilCleared() {
		loginAs("13900000001");
		// The stored location selects a list of two coaches at positions 1 and 2, which gives an
		// adapter count of 4.
		storeKv("Location", "jiangsu-suzhou");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) shownTab(main).findViewById(R.id.coachListView);
		waitFor(() -> list.getAdapter().getCount() == 4 && row(list, 2) != null);
		// Each click appends the row's code and a comma in click order; row 1 holds PJ2002 and row
		// 2 holds PJ2001, hence PJ2002 comes first.
		row(list, 1).findViewById(R.id.collect).performClick();
		row(list, 2).findViewById(R.id.collect).performClick();
		assertEquals("PJ2002,PJ2001,", kv("13900000001Collection"));
		// A second click on a collected row removes just that code, leaving PJ2001 with its comma.
		// The stars are redrawn asynchronously, so they are awaited rather than asserted at once.
		row(list, 1).findViewById(R.id.collect).performClick();
		assertEquals("PJ2001,", kv("13900000001Collection"));
		waitFor(() -> star(list, 1) == R.drawable.uncollect && star(list, 2) == R.drawable.collected);

		// The collection screen is built from the stored list, so it shows only PJ2001, at
		// position 1 after the non-coach position 0.
		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView collected = (ListView) mine.findViewById(R.id.collectionListView);
		waitFor(() -> rows(collected) == 1);
		assertEquals("PJ2001", ((CoachInfoResult.CoachInfo) collected.getItemAtPosition(1)).getCode());
		// Clicking the row opens the coach page and passes the stored location as the pca extra.
		collected.performItemClick(null, 1, 1);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(CoachInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("jiangsu-suzhou", open.getStringExtra("pca"));

		// Clearing goes through a confirmation dialog whose button1 sets the stored list to an
		// empty string, rather than removing the key, and shows the empty view.
		mine.findViewById(R.id.clearAll).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button1).performClick();
		assertEquals("收藏已清空！", lastToast());
		assertEquals("", kv("13900000001Collection"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.noCollection).getVisibility());
	}

	@Test
	public void bookingChecksTheFormThenBooksAndTheCoachIsInMyAppointments() {
		loginAs("13900000001");
		// The page is opened the way the lists open it, by coach code and location. Its scroll
		// view becomes visible once the coach has loaded.
		Intent intent = new Intent().putExtra("code", "PJ1003").putExtra("pca", "jiangsu-nanjing");
		CoachInfoActivity page = Robolectric.buildActivity(CoachInfoActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.coachScrollView).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.appoint).performClick();
		AppointActivity form = next(page, AppointActivity.class);
		assertEquals("南京建邺区张教练陪驾", ((TextView) form.findViewById(R.id.coachTitle)).getText().toString());

		// Each step fills name, phone and message, submits, and expects one toast, which fixes the
		// order of the checks: name, then phone presence, then a message of at least four
		// characters, and only then the phone format. For example, the third step's two-character
		// message fails before its seven-digit phone is examined.
		String[][] steps = {{"", "", "", "请输入姓名"}, {"陈同学", "", "", "请输入联系方式"},
				{"陈同学", "1391234", "周末", "内容字数不少于4个字"}, {"陈同学", "1391234", "周末练车", "手机号码格式不正确，请重新输入"}};
		for (String[] step : steps) {
			type(form, R.id.name, step[0]);
			type(form, R.id.telPhone, step[1]);
			type(form, R.id.message, step[2]);
			form.findViewById(R.id.btnSubmit).performClick();
			assertEquals(step[3], lastToast());
		}
		// The sex is chosen in a dialog and shown on the field, and it is sent with the booking,
		// as the server's first recorded booking shows.
		form.findViewById(R.id.sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
		assertEquals("女", ((TextView) form.findViewById(R.id.sex)).getText().toString());
		// With an eleven-digit number every check passes, the form finishes after the server's
		// reply, and the code is added to the phone's Appoint list.
		type(form, R.id.telPhone, "13912345678");
		form.findViewById(R.id.btnSubmit).performClick();
		waitFor(form::isFinishing);
		assertEquals("预约成功！", lastToast());
		assertEquals("女", server.bookings.get(0).get("sex"));
		assertEquals("PJ1003", server.bookings.get(0).get("code"));
		assertEquals("PJ1003,", kv("13900000001Appoint"));
	}

	@Test
	public void aBookedCoachIsReviewedOnce() {
		loginAs("13900000001");
		// Two appointments are seeded directly, and the list shows them in stored order: PJ1003 at
		// position 1 and PJ2001 at position 2.
		storeKv("13900000001Appoint", "PJ1003,PJ2001,");
		MyAppointActivity appoints = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
		ListView list = (ListView) appoints.findViewById(R.id.appointListView);
		waitFor(() -> rows(list) == 2);
		assertEquals("PJ2001", ((CoachInfoResult.CoachInfo) list.getItemAtPosition(2)).getCode());
		// The review button lives on the laid-out row view, so the test waits for child 1, the
		// PJ1003 row, before clicking it.
		waitFor(() -> list.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.btnDp).performClick();
		DpActivity dp = next(appoints, DpActivity.class);

		// Submitting before the i-th rating is set gives the i-th missing-rating toast, which
		// fixes the order: service, price, teaching level, car condition. The scores set are 3, 5,
		// 5 and 5.
		int[] ratings = {R.id.rtService, R.id.rtPrice, R.id.rtTeachingLevel, R.id.rtCarCondition};
		String[] missing = {"请为服务评价打分", "请为收费评价打分", "请为技术评价打分", "请为车况评价打分"};
		for (int i = 0; i < ratings.length; i++) {
			dp.findViewById(R.id.btnSubmit).performClick();
			assertEquals(missing[i], lastToast());
			((RatingBar) dp.findViewById(ratings[i])).setRating(i == 0 ? 3 : 5);
		}
		// Two characters fall below the four-character minimum; the five-character text that
		// follows is accepted.
		type(dp, R.id.dpEditText, "很好");
		dp.findViewById(R.id.btnSubmit).performClick();
		assertEquals("内容字数不少于4个字", lastToast());
		type(dp, R.id.dpEditText, "教练很耐心");
		dp.findViewById(R.id.btnSubmit).performClick();
		waitFor(dp::isFinishing);
		assertEquals("评价成功", lastToast());
		// The grade joins the four scores with hyphens in the order above. The expected 4.5 equals
		// their mean, 18 divided by 4, and is read from the third coach in the stub server's list.
		assertEquals("3-5-5-5", server.reviews.get("PJ1003").get(0).grade);
		assertEquals("4.5", server.coaches.get(2).pa);
		assertEquals("PJ1003,", kv("13900000001DpFlg"));

		// The new review text appears on the coach page. The code recorded under DpFlg makes a
		// second review from the same row be refused with a toast and no new screen.
		CoachInfoActivity page = CoachPageTest.open("PJ1003");
		assertEquals("教练很耐心", ((TextView) page.findViewById(R.id.dpInfo1)).getText().toString());
		list.getChildAt(1).findViewById(R.id.btnDp).performClick();
		assertEquals("您已经点评过了！", lastToast());
		assertTrue(shadowOf(appoints).getNextStartedActivity() == null);
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp") // every row on screen
	public void aCodeInsideAnotherCollectedCodeIsACoachOfItsOwn() {
		loginAs("13900000001");
		storeKv("Location", "jiangsu-suzhou");
		// PJ20010 begins with PJ2001, so this seed checks that the stored list is matched code by
		// code rather than by substring.
		storeKv("13900000001Collection", "PJ20010,");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) shownTab(main).findViewById(R.id.coachListView);
		waitFor(() -> list.getAdapter().getCount() == 4 && row(list, 2) != null);
		// The test does not depend on row order here, so it finds whichever of positions 1 and 2
		// holds PJ2001.
		int pj2001 = "PJ2001".equals(((CoachInfoResult.CoachInfo) list.getItemAtPosition(1)).getCode()) ? 1 : 2;
		assertEquals(R.drawable.uncollect, star(list, pj2001));
		row(list, pj2001).findViewById(R.id.collect).performClick();
		// Collecting appends after the seeded code, and uncollecting removes only PJ2001, leaving
		// the seeded entry untouched.
		assertEquals("PJ20010,PJ2001,", kv("13900000001Collection"));
		row(list, pj2001).findViewById(R.id.collect).performClick();
		assertEquals("PJ20010,", kv("13900000001Collection"));
	}

	@Test
	public void myCoachesAnsweredAfterTheScreenWasLeftOrWithAnUnreadableReplyDoNotCrash() {
		loginAs("13900000001");
		storeKv("13900000001Appoint", "PJ1003,");
		storeKv("13900000001Collection", "PJ1003,");
		// Each screen is built and taken through pause, stop and destroy inside replyAfter, so its
		// list reply comes after the screen is gone. The test passes as long as nothing throws.
		List<Class<? extends Activity>> screens = Arrays.asList(MyAppointActivity.class, MyCollectionActivity.class);
		for (Class<? extends Activity> screen : screens) {
			replyAfter(() -> Robolectric.buildActivity(screen).setup().pause().stop().destroy());
		}
		// a server that answers with something other than JSON (here a picture): the empty view shows
		System.setProperty("jsypj.server", System.getProperty("jsypj.server") + "/img");
		// With the server answering with a body that is not JSON, each screen must still finish
		// loading and show its own empty view: noAppoint for appointments, noCollection for the
		// collection.
		int[] empty = {R.id.noAppoint, R.id.noCollection};
		for (int i = 0; i < empty.length; i++) {
			// This is a one-element array because a lambda may assign to an element of an
			// effectively final local but not to the local itself.
			Activity[] shown = new Activity[1];
			Class<? extends Activity> screen = screens.get(i);
			replyAfter(() -> shown[0] = Robolectric.buildActivity(screen).setup().get());
			assertEquals(View.VISIBLE, shown[0].findViewById(empty[i]).getVisibility());
		}
	}

	@Test
	public void aBookingOrReviewAnsweredAfterItsScreenWasLeftIsStillRecorded() {
		loginAs("13900000001");
		CoachInfoActivity page = CoachPageTest.open("PJ1003");
		page.findViewById(R.id.appoint).performClick();
		Intent booking = shadowOf(page).getNextStartedActivity();
		// The form is built from the Intent the coach page started, so it carries the same coach.
		// The controller is kept so the form can be destroyed later.
		ActivityController<AppointActivity> form = Robolectric.buildActivity(AppointActivity.class, booking).setup();
		type(form.get(), R.id.name, "陈同学");
		type(form.get(), R.id.telPhone, "13912345678");
		type(form.get(), R.id.message, "周末练车");
		// The submit and the form's destruction both happen before the reply, and the booking must
		// still be recorded under the phone's Appoint key.
		replyAfter(() -> {
			form.get().findViewById(R.id.btnSubmit).performClick();
			form.pause().stop().destroy();
		});
		waitFor(() -> "PJ1003,".equals(kv("13900000001Appoint")));

		// The review form gets the coachInfo extra taken from the booking Intent, the same
		// serialized coach the booking used. Its reply likewise arrives after the form is
		// destroyed, and the code must still reach DpFlg.
		ActivityController<DpActivity> dp = Robolectric.buildActivity(DpActivity.class,
				new Intent().putExtra("coachInfo", booking.getSerializableExtra("coachInfo"))).setup();
		for (int id : new int[]{R.id.rtService, R.id.rtPrice, R.id.rtTeachingLevel, R.id.rtCarCondition}) {
			((RatingBar) dp.get().findViewById(id)).setRating(4);
		}
		type(dp.get(), R.id.dpEditText, "教练很耐心");
		replyAfter(() -> {
			dp.get().findViewById(R.id.btnSubmit).performClick();
			dp.pause().stop().destroy();
		});
		waitFor(() -> "PJ1003,".equals(kv("13900000001DpFlg")));
	}
}
