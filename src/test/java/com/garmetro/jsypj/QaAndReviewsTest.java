/*
 * Walks from the coach page into its questions and reviews screens and checks paging, posting,
 * liking and answers that arrive after a screen was left. open clicks a view on a
 * CoachInfoActivity, asserts that the next started Intent names the wanted Activity class, and
 * builds that Activity from the Intent; follow does the same and returns the built Activity.
 * footer and loadToTheEnd page a ListView through its footer, and failOnePageThenLoadToTheEnd
 * makes one footer tap fail first.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jsypj.activity.CoachDpInfoActivity;
import com.garmetro.jsypj.activity.CoachInfoActivity;
import com.garmetro.jsypj.activity.CoachQaInfoActivity;
import com.garmetro.jsypj.bean.CoachQaInfoResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class QaAndReviewsTest extends AppTestCase {

	/** Opens the screen that the coach page opens with the given view. */
	private static <T extends android.app.Activity> T follow(CoachInfoActivity page, int id, Class<T> type) {
		return open(page, id, type).get();
	}

	private static <T extends android.app.Activity> ActivityController<T> open(CoachInfoActivity page, int id, Class<T> type) {
		page.findViewById(id).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * ListView makes views only for rows on screen, so the footer can be found only after
	 * setSelection scrolls to the last position.
	 */
	private static View footer(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.findViewById(R.id.footer) != null);
		return list.findViewById(R.id.footer);
	}

	/** A page that failed to load is asked for again by the next tap, and the list still loads to its end. */
	private void failOnePageThenLoadToTheEnd(ListView list, int rows) {
		// Port 1 on the loopback address refuses the connection. Restoring the old value
		// afterwards lets the next tap, in loadToTheEnd, reach the server.
		String base = System.getProperty("jsypj.server");
		System.setProperty("jsypj.server", "http://127.0.0.1:1");
		footer(list).performClick();
		waitFor(() -> "当前网络不可用！".equals(lastToast()));
		System.setProperty("jsypj.server", base);
		loadToTheEnd(list, rows);
	}

	/**
	 * rows is the total once every page is in, and the adapter counts 3 entries beyond it, as the
	 * first page's 5 + 3 shows. So for rows 8, one tap must bring the count to 11, and after
	 * scrolling back the footer must read that the bottom was reached.
	 */
	private static void loadToTheEnd(ListView list, int rows) {
		footer(list);
		TextView footer = (TextView) list.findViewById(R.id.footerTextView);
		assertEquals("点击加载更多", footer.getText().toString());
		list.findViewById(R.id.footer).performClick();
		waitFor(() -> list.getAdapter().getCount() == rows + 3);
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.findViewById(R.id.footer) != null
				&& "已经到底了".equals(((TextView) list.findViewById(R.id.footerTextView)).getText().toString()));
	}

	@Test
	public void questionsLoadToTheEndAndANewOneShowsOnTop() {
		CoachQaInfoActivity qa = follow(CoachPageTest.open("PJ1001"), R.id.lyMoreCoachQa, CoachQaInfoActivity.class);
		ListView list = (ListView) qa.findViewById(R.id.qaListView);
		assertEquals(5 + 3, list.getAdapter().getCount());

		// A guest's tap only toasts that login is needed. Once logged in, the tap opens the form,
		// which rejects the two-character question with the at-least-3-characters toast.
		qa.findViewById(R.id.btnQuestion).performClick();
		assertEquals("只有登录用户才可以提问", lastToast());
		loginAs("13900000001");
		qa.findViewById(R.id.btnQuestion).performClick();
		assertEquals(View.VISIBLE, qa.findViewById(R.id.lyQuestionInfo).getVisibility());
		EditText question = (EditText) qa.findViewById(R.id.questionInfo);
		question.setText("能练");
		qa.findViewById(R.id.submit).performClick();
		assertEquals("内容字数不少于3个字", lastToast());
		question.setText("可以练倒车入库吗");
		qa.findViewById(R.id.submit).performClick();
		// After posting, the list holds one page of 5 rows again, with the new question at
		// position 1 and an empty getRcontent. Paged fully, it has 8 rows.
		waitFor(() -> "提问成功".equals(lastToast()) && list.getAdapter().getCount() == 5 + 3);
		CoachQaInfoResult.CoachQaInfo top = (CoachQaInfoResult.CoachQaInfo) list.getAdapter().getItem(1);
		assertEquals("可以练倒车入库吗", top.getContent());
		assertEquals("", top.getRcontent());
		assertEquals(View.GONE, qa.findViewById(R.id.lyQuestionInfo).getVisibility());
		failOnePageThenLoadToTheEnd(list, 8);
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp") // every row on screen
	public void reviewsLoadToTheEndAndALikeCountsOnce() {
		loginAs("13900000001");
		CoachDpInfoActivity dp = follow(CoachPageTest.open("PJ1001"), R.id.lyMoreCoachDp, CoachDpInfoActivity.class);
		ListView list = (ListView) dp.findViewById(R.id.dpListView);
		assertEquals(5 + 3, list.getAdapter().getCount());
		failOnePageThenLoadToTheEnd(list, 7);

		// getChildAt counts only visible children, so adapter position 2 is child 2 -
		// getFirstVisiblePosition(). The tall screen keeps that row on screen after paging to the
		// end.
		View second = list.getChildAt(2 - list.getFirstVisiblePosition());
		assertEquals("学员2", ((TextView) second.findViewById(R.id.dpName)).getText().toString());
		second.findViewById(R.id.lyAgree).performClick();
		waitFor(() -> "感谢您的点赞".equals(lastToast()));
		waitFor(() -> "3".equals(((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.txtAgree)).getText().toString()));
		assertEquals(false, list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.lyAgree).isEnabled());

		// A newly opened reviews screen lets the same like be tapped again. The tap gives the
		// already-liked toast, and the stored like count of the second review stays 3.
		CoachDpInfoActivity again = follow(CoachPageTest.open("PJ1001"), R.id.lyMoreCoachDp, CoachDpInfoActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.dpListView);
		list2.getChildAt(2 - list2.getFirstVisiblePosition()).findViewById(R.id.lyAgree).performClick();
		waitFor(() -> "您已经点赞过了".equals(lastToast()));
		assertEquals(3, server.reviews.get("PJ1001").get(1).agree);
	}

	@Test
	public void answersThatComeAfterTheScreenWasLeftDoNotCrash() {
		loginAs("13900000001");
		CoachInfoActivity page = CoachPageTest.open("PJ1001");
		// Each entry holds the view that opens a screen, that screen's list id and its Activity
		// class, so one loop covers both screens.
		Object[][] screens = {{R.id.lyMoreCoachQa, R.id.qaListView, CoachQaInfoActivity.class},
				{R.id.lyMoreCoachDp, R.id.dpListView, CoachDpInfoActivity.class}};
		for (Object[] screen : screens) {
			ActivityController<? extends Activity> left = open(page, (Integer) screen[0], (Class<? extends Activity>) screen[2]);
			View more = footer((ListView) left.get().findViewById((Integer) screen[1]));
			// In one replyAfter block the footer tap is followed at once by pause, stop and
			// destroy, so the screen is gone right after it asks for a page.
			replyAfter(() -> {
				more.performClick();
				left.pause().stop().destroy();
			});
		}
		ActivityController<CoachQaInfoActivity> asked = open(page, R.id.lyMoreCoachQa, CoachQaInfoActivity.class);
		asked.get().findViewById(R.id.btnQuestion).performClick();
		((EditText) asked.get().findViewById(R.id.questionInfo)).setText("可以练倒车入库吗");
		// The question sent just before the destroy is still stored: 8 matches the rows the first
		// test reaches after adding its own question.
		replyAfter(() -> {
			asked.get().findViewById(R.id.submit).performClick();
			asked.pause().stop().destroy();
		});
		assertEquals(8, server.questions.get("PJ1001").size());
	}
}
