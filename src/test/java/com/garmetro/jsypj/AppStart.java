/*
 * Starts a StubServer and points the app at it through the jsypj.server property, then builds
 * WelcomeActivity and advances the main looper two seconds so it starts its successor. It then
 * builds MainActivity from that intent, lets it run for five seconds and draws its window into a
 * PNG. A jsypj.city value passed in from outside is kept. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.activity.WelcomeActivity;
import com.garmetro.jsypj.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): runs the replacement server on 127.0.0.1, points the app at it, launches
 * the manifest's launcher WelcomeActivity, lets its two-second hand-over run and writes a
 * screenshot of the MainActivity it opens to target/start-main.png. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		System.setProperty("jsypj.server", server.start(0));
		// Only falls back to 南京市 when no city was set outside the test.
		System.setProperty("jsypj.city", System.getProperty("jsypj.city", "南京市"));
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Runs the tasks WelcomeActivity posted within two simulated seconds, which is when it
			// starts the next activity that getNextStartedActivity then reports.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			assertNotNull("WelcomeActivity started nothing", next);
			// Built from the captured intent so MainActivity receives whatever extras
			// WelcomeActivity put on it.
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// Five seconds of real time: each round advances the simulated clock 100 ms and then
			// sleeps 20 ms so replies from worker threads can post to the main looper.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			// Relative to the working directory; FileOutputStream throws if target does not exist.
			File file = new File("target/start-main.png");
			screenshot(main, file);
			System.out.println("Screenshot of " + main.getClass().getSimpleName() + " written to " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * The bitmap takes the decor view's laid-out size, which the qualifiers bound to 720x1280 px
	 * (360x640 dp at xhdpi's factor of 2). An unlaid view has size 0, and createBitmap rejects
	 * that.
	 */
	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
