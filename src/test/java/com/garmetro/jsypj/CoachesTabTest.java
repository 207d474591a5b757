/*
 * Opens MainActivity's coach list tab in Nanjing and checks sorting, search, paging and opening a
 * coach. The setup stores the Location before the activity starts, so no location lookup is
 * needed. Every list change is a server round trip. first() therefore returns null until the
 * adapter has more than two items, and sortAndWait polls until the expected code reaches position
 * 1.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garmetro.jsypj.activity.CoachInfoActivity;
import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.bean.CoachInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CoachesTabTest extends AppTestCase {

	private MainActivity main;
	private View tab;

	@Before
	public void openCoachesTab() {
		// Stored before MainActivity is built, so the tab loads Nanjing directly.
		storeKv("Location", "jiangsu-nanjing");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.typeLayout).performClick();
		waitFor(() -> shownTab(main).findViewById(R.id.edtSearch) != null && first() != null);
		tab = shownTab(main);
	}

	private ListView list() {
		return (ListView) shownTab(main).findViewById(R.id.coachListView);
	}

	private CoachInfoResult.CoachInfo first() {
		ListView list = list();
		// Reads position 1, not 0; the count check keeps this null while the list is still empty.
		return list.getAdapter().getCount() > 2 ? (CoachInfoResult.CoachInfo) list.getItemAtPosition(1) : null;
	}

	private void sortAndWait(int column, String firstCode) {
		tab.findViewById(column).performClick();
		waitFor(() -> first() != null && firstCode.equals(first().getCode()));
	}

	@Test
	public void sortsByTheTappedFieldAndFlipsOnASecondTap() {
		assertEquals("PJ1012", first().getCode());
		// Each sort column is tapped twice. The first tap orders one way and the second reverses
		// it, so each pair expects opposite first coaches.
		sortAndWait(R.id.priceOrder, "PJ1009");
		sortAndWait(R.id.priceOrder, "PJ1010");
		sortAndWait(R.id.popularityOrder, "PJ1009");
		sortAndWait(R.id.popularityOrder, "PJ1010");
		sortAndWait(R.id.releaseOrder, "PJ1012");
		sortAndWait(R.id.releaseOrder, "PJ1001");
		// The release column, tapped last, is expected to carry the highlight color.
		assertEquals(main.getResources().getColor(R.color.text_color_F5A105),
				((android.widget.TextView) tab.findViewById(R.id.txtReleaseOrder)).getCurrentTextColor());
	}

	@Test
	public void searchSendsTheKeyAndCancelClearsIt() {
		EditText search = (EditText) tab.findViewById(R.id.edtSearch);
		assertEquals(View.GONE, tab.findViewById(R.id.btnSearch).getVisibility());
		search.requestFocus();
		shadowOf(main).setCurrentFocus(search); // Robolectric's Activity reports only the focus set here
		search.setText("吴");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btnSearch).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btnCancelSearch).getVisibility());
		tab.findViewById(R.id.btnSearch).performClick();
		// The search narrows the adapter to 3 items, and its first row must be the matching coach.
		waitFor(() -> list().getAdapter().getCount() == 3);
		assertEquals("吴教练", first().getNickname());
		// Cancel hides the search button again and reloads the unfiltered list.
		tab.findViewById(R.id.btnCancelSearch).performClick();
		assertEquals(View.GONE, tab.findViewById(R.id.btnSearch).getVisibility());
		waitFor(() -> list().getAdapter().getCount() > 3);
	}

	@Test
	public void theListPagesInTheChosenOrderAndOpensACoach() {
		sortAndWait(R.id.priceOrder, "PJ1009");
		// Scrolling toward the end loads the next page in the current price order. The adapter
		// grows to 14 items, and PJ1010 (first under the reversed order) sits last at position 12.
		list().setSelection(10);
		waitFor(() -> list().getAdapter().getCount() == 14);
		assertEquals("PJ1010", ((CoachInfoResult.CoachInfo) list().getItemAtPosition(12)).getCode());
		list().performItemClick(null, 12, 12);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CoachInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PJ1010", intent.getStringExtra("code"));
	}
}
