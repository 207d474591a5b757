package com.garmetro.jsypj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.bean.UserInfoResult;
import com.google.gson.Gson;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;
import com.garmetro.jsypj.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh replacement server on 127.0.0.1, with the app pointed at it
 * and located in 南京市, and no user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		System.setProperty("jsypj.server", server.start(0));
		System.setProperty("jsypj.city", "南京市");
		UserInfoDefault.setLoginFlg(false);
		UserInfoDefault.setUserName(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets time pass on the main looper until the condition holds (requests run on worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			pause(10);
		}
		fail("condition not met in time");
	}

	/**
	 * Runs the steps while the server keeps its replies back (it answers under its own lock), as a
	 * slow network would, then lets the replies reach the main looper and run there.
	 */
	protected void replyAfter(Runnable steps) {
		synchronized (server) {
			steps.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				fail("no reply reached the main looper");
			}
			pause(10);
		}
		// the first reply is here; the others follow within moments on this machine
		for (end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; pause(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A user registered on the server and logged in, as a successful login leaves the app. */
	protected StubServer.User loginAs(String phone) {
		StubServer.User user = server.addUser(phone, "secret1");
		UserInfoResult result = AbJsonUtil.fromJson("{\"result\":\"success\",\"data\":" + new Gson().toJson(user) + "}",
				UserInfoResult.class);
		UserInfoDefault.setValues(result.getData());
		return user;
	}

	/** The fragment view that MainActivity shows now. */
	protected static View shownTab(Activity main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.contentFrameLayout);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	/** Stores an app setting as the app does. */
	protected static void storeKv(String key, String value) {
		AppKv appKv = new AppKv();
		appKv.setAppKey(key);
		appKv.setAppVal(value);
		new AppKvDao(RuntimeEnvironment.getApplication()).insertOrUpdateAppKv(appKv);
	}

	protected static String kv(String key) {
		AppKv appKv = new AppKvDao(RuntimeEnvironment.getApplication()).getAppKvByKey(key, "");
		return appKv == null ? null : appKv.getAppVal();
	}

	/** The text of the newest CustomToast. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
	}
}
