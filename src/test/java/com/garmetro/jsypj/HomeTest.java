/*
 * Exercises the home tab of MainActivity. The city comes from the location lookup when no Location
 * is stored in AppKv, and from AppKv otherwise. The tests cover a first page of ten coaches,
 * paging through the footer, pull-to-refresh, the no-data and no-net states, opening a coach, and
 * choosing a city through CityActivity. rows() subtracts header and footer views from the adapter
 * count, so every row count here is coaches only.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jsypj.activity.CityActivity;
import com.garmetro.jsypj.activity.CoachInfoActivity;
import com.garmetro.jsypj.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class HomeTest extends AppTestCase {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static ListView list(MainActivity main) {
		return (ListView) shownTab(main).findViewById(R.id.coachListView);
	}

	private static int rows(MainActivity main) {
		ListView list = list(main);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void withoutStoredCityTheLocatedCityIsStoredAndItsCoachesLoad() {
		// With no stored Location, the located 南京市 is shown as 南京 and stored as jiangsu-nanjing.
		MainActivity main = start();
		waitFor(() -> rows(main) == 10);
		assertEquals("南京", ((TextView) shownTab(main).findViewById(R.id.areaView)).getText().toString());
		assertEquals("jiangsu-nanjing", kv("Location"));
		// located: the location client is stopped, and after a last scan span nothing is scheduled
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// ZERO means no task is left on the main looper's queue.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void pullingDownReloadsAndTheFooterPagesToTheEnd() {
		storeKv("Location", "jiangsu-nanjing");
		MainActivity main = start();
		waitFor(() -> rows(main) == 10);
		ListView list = list(main);
		View footer = list.findViewById(R.id.footer);
		// The footer loads the next page: 12 coaches in total, after which its text reports the
		// end.
		footer.performClick();
		waitFor(() -> rows(main) == 12);
		assertEquals("已经到底了", ((TextView) footer.findViewById(R.id.footerTextView)).getText().toString());

		// Changes a coach on the server before the pull, so only a real reload can show the new
		// title.
		server.coaches.get(11).title = "南京新来的教练";
		long t = SystemClock.uptimeMillis();
		// Drag from y=10 to y=400, a 390-pixel pull down. The list must reset to its first page of
		// 10 rows.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> rows(main) == 10);
		boolean reloaded = false;
		// Positions 1 to 10 start past the list's header item.
		for (int i = 1; i <= 10; i++) {
			reloaded |= "南京新来的教练".equals(((com.garmetro.jsypj.bean.CoachInfoResult.CoachInfo) list.getItemAtPosition(i)).getTitle());
		}
		assertEquals(true, reloaded);
	}

	@Test
	public void aLocatedMunicipalityWithoutCoachesShowsNoData() {
		// A municipality becomes beijing-beijing. The server has no coaches there, so the list is
		// hidden and noData is shown.
		System.setProperty("jsypj.city", "北京市");
		MainActivity main = start();
		View noData = shownTab(main).findViewById(R.id.noData);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(main).getVisibility());
		assertEquals("北京", ((TextView) shownTab(main).findViewById(R.id.areaView)).getText().toString());
		assertEquals("beijing-beijing", kv("Location"));
	}

	@Test
	public void aServerThatIsDownShowsNoNet() {
		// Port 1 on localhost is expected to refuse the connection, which must end in the noNet
		// view rather than an empty list.
		System.setProperty("jsypj.server", "http://127.0.0.1:1");
		storeKv("Location", "jiangsu-nanjing");
		MainActivity main = start();
		View noNet = shownTab(main).findViewById(R.id.noNet);
		waitFor(() -> noNet.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(main).getVisibility());
	}

	@Test
	public void tappingACoachOpensItsPageWithCodeAndCity() {
		// Suzhou has two coaches. Position 1 is the first row, and the intent carries its code and
		// the stored pca.
		storeKv("Location", "jiangsu-suzhou");
		MainActivity main = start();
		waitFor(() -> rows(main) == 2);
		ListView list = list(main);
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CoachInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PJ2002", intent.getStringExtra("code"));
		assertEquals("jiangsu-suzhou", intent.getStringExtra("pca"));
	}

	@Test
	public void choosingACityStoresItAndReloads() {
		MainActivity main = start();
		waitFor(() -> rows(main) == 10);
		shownTab(main).findViewById(R.id.rlArea).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), open.getComponent().getClassName());
		CityActivity city = Robolectric.buildActivity(CityActivity.class, open).setup().get();
		ListView provinces = (ListView) city.findViewById(R.id.provinceListView);
		ListView cities = (ListView) city.findViewById(R.id.cityListView);
		int shandong = CityTest.names(provinces).indexOf("山东");
		provinces.performItemClick(null, shandong, shandong);
		assertEquals(16, cities.getAdapter().getCount());
		int qingdao = CityTest.names(cities).indexOf("青岛");
		cities.performItemClick(null, qingdao, qingdao);
		Intent result = shadowOf(city).getResultIntent();
		assertEquals("shandong-qingdao", result.getStringExtra("pca"));
		// Feeds CityActivity's result back to MainActivity. Qingdao has no coaches, so noData
		// appears, and the choice is shown and stored.
		shadowOf(main).receiveResult(open, shadowOf(city).getResultCode(), result);
		View noData = shownTab(main).findViewById(R.id.noData);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("青岛", ((TextView) shownTab(main).findViewById(R.id.areaView)).getText().toString());
		assertEquals("shandong-qingdao", kv("Location"));
	}

	@Test
	public void aCityChosenBeforeTheLocationCameStaysChosen() {
		// Without a city property, no location arrives. The manual choice is made first, and a
		// later location must not overwrite it.
		System.clearProperty("jsypj.city"); // no location yet
		MainActivity main = start();
		shownTab(main).findViewById(R.id.rlArea).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("pca", "shandong-qingdao").putExtra("cityName", "青岛"));
		System.setProperty("jsypj.city", "南京市"); // the location comes later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("青岛", ((TextView) shownTab(main).findViewById(R.id.areaView)).getText().toString());
		assertEquals("shandong-qingdao", kv("Location"));
	}
}
