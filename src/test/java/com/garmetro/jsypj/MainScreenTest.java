/*
 * Checks MainActivity's frame. Each bottom tab must show its fragment and be the only one marked.
 * Two back presses must close the activity. Credentials stored in AppKv must log the user in at
 * start, through the server.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestCase {

	private static int color(MainActivity main, int colorId) {
		return main.getResources().getColor(colorId);
	}

	@Test
	public void tabsShowTheirFragmentAndMarkTheirTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView indexText = (TextView) main.findViewById(R.id.indexText);
		assertEquals(color(main, R.color.index_text_select), indexText.getCurrentTextColor());
		assertTrue(shownTab(main).findViewById(R.id.bannerView) != null);

		// layout, icon, text, selected icon, a view of the tab's fragment
		int[][] tabs = {{R.id.typeLayout, R.id.typeImg, R.id.typeText, R.drawable.type_select, R.id.edtSearch},
				{R.id.myLayout, R.id.myImg, R.id.myText, R.drawable.my_select, R.id.myCollection},
				{R.id.moreLayout, R.id.moreImg, R.id.moreText, R.drawable.more_select, R.id.xszd},
				{R.id.indexLayout, R.id.indexImg, R.id.indexText, R.drawable.index_select, R.id.bannerView}};
		// For each tab: tap it, wait until its fragment's marker view is shown, then check that
		// only that tab has the selected text color and icon.
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			waitFor(() -> shownTab(main).findViewById(tab[4]) != null);
			for (int[] other : tabs) {
				// Compares array references, so only the row just tapped counts as selected.
				boolean selected = other == tab;
				assertEquals(color(main, selected ? R.color.index_text_select : R.color.index_text_color),
						((TextView) main.findViewById(other[2])).getCurrentTextColor());
				// The icon is identified by the resource id its bitmap was decoded from, so the
				// background must be a BitmapDrawable.
				int icon = shadowOf(((BitmapDrawable) main.findViewById(other[1]).getBackground()).getBitmap()).getCreatedFromResId();
				assertEquals(selected, icon == other[3]);
			}
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only shows the toast. The second, with no time passing in between,
		// finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void storedLoginIsCheckedAtStart() {
		StubServer.User user = server.addUser("13912345678", "secret1");
		// Stores the server-issued name and key under the keys the app reads at start. The login
		// then completes asynchronously and fills UserInfoDefault from the server's user.
		storeKv("username", user.SQH);
		storeKv("usernameKey", user.SQHKEY);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(UserInfoDefault::isLoginFlg);
		assertEquals("13912345678", UserInfoDefault.getUserName());
		assertEquals(user.NickName, UserInfoDefault.getNickName());
	}
}
