/*
 * Checks CityActivity's province and city lists against the bundled city database, the
 * located-city shortcut and the twelve hot-city buttons. It also checks the storage classes:
 * AppKvDao overwriting a key, CityDao and AppKvDao used from two threads at once, and DataBaseTool
 * rolling back a statement list. The chosen city comes back in the activity's result intent as a
 * "pca" province-city spell pair, such as jiangsu-nanjing, and a "cityName".
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jsypj.activity.CityActivity;
import com.garmetro.jsypj.bean.CityInfo;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.dao.CityDao;
import com.garmetro.jsypj.dao.DataBaseTool;
import com.garmetro.jsypj.entity.AppKv;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CityTest extends AppTestCase {

	/**
	 * Casts every adapter item to CityInfo, so it only works on lists without header or footer
	 * items.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((CityInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void provincesListTheirCitiesAndATappedCityIsReturned() {
		CityActivity city = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
		ListView provinces = (ListView) city.findViewById(R.id.provinceListView);
		ListView cities = (ListView) city.findViewById(R.id.cityListView);
		assertEquals(31, names(provinces).size());
		// Before any tap, the city list holds the first province's layer-2 entries, so its size
		// must equal what CityDao returns for that province's spell.
		assertEquals(names(cities).size(), new CityDao(city).getByLayer(((CityInfo) provinces.getAdapter().getItem(0)).getSpell(), 2).size());

		int jiangsu = names(provinces).indexOf("江苏");
		// Uses a null view; the position and the id are both the list index.
		provinces.performItemClick(null, jiangsu, jiangsu);
		assertEquals(13, names(cities).size());
		int beijing = names(provinces).indexOf("北京");
		// A municipality lists only itself as its city.
		provinces.performItemClick(null, beijing, beijing);
		assertEquals("[北京]", names(cities).toString());
		// Switches back to 江苏 before choosing, so the city list must be rebuilt after the 北京
		// detour.
		provinces.performItemClick(null, jiangsu, jiangsu);
		int nanjing = names(cities).indexOf("南京");
		cities.performItemClick(null, nanjing, nanjing);
		assertEquals("jiangsu-nanjing", shadowOf(city).getResultIntent().getStringExtra("pca"));
		assertEquals("南京", shadowOf(city).getResultIntent().getStringExtra("cityName"));
		assertTrue(city.isFinishing());
	}

	@Test
	public void theLocatedCityIsShownAndReturned() {
		// Overrides the base class's city. The shortcut is expected to show it without the
		// trailing 市.
		System.setProperty("jsypj.city", "上海市");
		CityActivity city = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
		TextView located = (TextView) city.findViewById(R.id.defaultCity);
		// The location arrives asynchronously, so the test polls the label before tapping it.
		waitFor(() -> "上海".equals(located.getText().toString()));
		located.performClick();
		assertEquals("shanghai-shanghai", shadowOf(city).getResultIntent().getStringExtra("pca"));
		assertEquals("上海", shadowOf(city).getResultIntent().getStringExtra("cityName"));
	}

	@Test
	public void everyHotCityIsInTheBundledDatabase() {
		CityActivity city = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
		int[] hot = {R.id.city1, R.id.city2, R.id.city3, R.id.city4, R.id.city5, R.id.city6, R.id.city7, R.id.city8,
				R.id.city9, R.id.city10, R.id.city11, R.id.city12};
		CityDao dao = new CityDao(city);
		for (int id : hot) {
			String name = ((TextView) city.findViewById(id)).getText().toString();
			// Round trip: name to CityInfo, then its pca back to the same name, so each hot city
			// must be in the database under exactly its shown name.
			CityInfo info = dao.getByName(name);
			assertNotNull(name, info.getPca());
			assertEquals(name, info.getName());
			assertEquals(name, dao.getByPca(info.getPca()).getName());
		}
	}

	@Test
	public void appKvKeepsAValueAcrossDaoInstances() {
		AppKv appKv = new AppKv();
		appKv.setAppKey("Location");
		appKv.setAppVal("jiangsu-nanjing");
		new AppKvDao(RuntimeEnvironment.getApplication()).insertOrUpdateAppKv(appKv);
		appKv.setAppVal("jiangsu-suzhou");
		new AppKvDao(RuntimeEnvironment.getApplication()).insertOrUpdateAppKv(appKv);
		// Written twice through separate DAO instances; the second value must replace the first,
		// and an absent key returns null.
		assertEquals("jiangsu-suzhou", new AppKvDao(RuntimeEnvironment.getApplication()).getAppKvByKey("Location", "").getAppVal());
		assertEquals(null, new AppKvDao(RuntimeEnvironment.getApplication()).getAppKvByKey("username", ""));
	}

	@Test
	public void daosOnTwoThreadsDoNotCloseEachOthersConnection() throws Exception {
		// Counts both null results and thrown RuntimeExceptions from either thread over 200 runs
		// each.
		AtomicInteger failures = new AtomicInteger();
		Runnable reader = () -> {
			if (new CityDao(RuntimeEnvironment.getApplication()).getByLayer("jiangsu", 2) == null) {
				failures.incrementAndGet();
			}
		};
		Runnable[] jobs = {reader, () -> storeKv("Location", "jiangsu-suzhou")};
		List<Thread> threads = new ArrayList<Thread>();
		for (Runnable job : jobs) {
			Thread thread = new Thread(() -> {
				for (int i = 0; i < 200; i++) {
					try {
						job.run();
					} catch (RuntimeException e) {
						failures.incrementAndGet();
					}
				}
			});
			// Daemon threads, so a hung DAO does not keep the JVM alive after the 20-second join
			// fails.
			thread.setDaemon(true);
			thread.start();
			threads.add(thread);
		}
		for (Thread thread : threads) {
			thread.join(20000);
			assertFalse("a DAO is stuck", thread.isAlive());
		}
		assertEquals(0, failures.get());
	}

	@Test
	public void aFailingStatementUndoesTheStatementsBeforeIt() {
		DataBaseTool tool = new DataBaseTool(RuntimeEnvironment.getApplication());
		// The second statement names a missing table. The call is expected to return 1, and the
		// first insert must not remain.
		assertEquals(1, tool.execSQLByList(Arrays.asList("insert into app_kv (app_key, app_val) values ('Location', 'jiangsu-suzhou')",
				"insert into no_such_table values (1)")));
		assertEquals(null, kv("Location"));
	}
}
