/*
 * Builds WelcomeActivity and steps the main looper's clock to check that the splash shows a bitmap
 * background and later hands over to MainActivity.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestCase {

	@Test
	public void splashShowsWelcomeThenOpensMainAfterTwoSeconds() {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity welcome = controller.get();
		assertTrue(welcome.findViewById(R.id.imgLayout).getBackground() instanceof BitmapDrawable);
		// 1900 ms and then 200 ms more bound the delay: nothing is started before 1.9 s, and
		// MainActivity is started by 2.1 s, with WelcomeActivity finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
