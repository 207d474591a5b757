/*
 * Tests the personal-information screen reached from the My tab while logged in: text edits
 * through a dialog, the sex and birthday pickers, avatar selection and logout. Each change is
 * checked both on screen and in the server's user record returned by loginAs. openProfile stores
 * the main screen, the Intent it started and the opened screen's controller in fields. That lets a
 * test later destroy the screen or hand its result back to the main screen. Server updates arrive
 * asynchronously, so most checks wait for the screen to show the new value before reading the
 * record.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.activity.PersonalInfoActivity;
import com.garmetro.jsypj.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

public class ProfileTest extends AppTestCase {

	/**
	 * These are set by openProfile. quitAsksThenLogsOut uses main and profileIntent to return the
	 * profile's result, and the late-reply test destroys the screen through profileController.
	 */
	private MainActivity main;
	private Intent profileIntent;
	private ActivityController<PersonalInfoActivity> profileController;

	private PersonalInfoActivity openProfile() {
		// While logged in, the My tab's login button opens the personal-information screen. The
		// Intent is captured and the screen built from it with a controller rather than launched.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myLayout).performClick();
		waitFor(() -> shownTab(main).findViewById(R.id.btnLogin) != null);
		shownTab(main).findViewById(R.id.btnLogin).performClick();
		profileIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), profileIntent.getComponent().getClassName());
		profileController = Robolectric.buildActivity(PersonalInfoActivity.class, profileIntent).setup();
		return profileController.get();
	}

	/** Drags the wheel by the given number of items, down (earlier values) when positive. */
	private static void turn(PersonalInfoActivity profile, int wheel, int items) {
		View view = profile.findViewById(wheel);
		// One wheel item is taken as 30 dp converted with the display density, so at density 2 a
		// turn of two items moves the finger 120 px.
		float item = 30 * profile.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up span 100 ms, all at x 10; only y changes, by items times the item
		// height, and it is negative for an upward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + items * item, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + items * item, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachEditChangesTheValueOnTheServerAndOnScreen() {
		StubServer.User user = loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		assertEquals(user.NickName, text(profile, R.id.txtNickName));
		assertEquals("13912345678", text(profile, R.id.txtMobileTel));

		// Each row holds the entry to click, the text view showing the value, the new value, and a
		// getter that reads that value from the server's user record. The getter runs after the
		// screen shows the value, proving the server was updated.
		Object[][] rows = {{R.id.nickName, R.id.txtNickName, "小明", (Function<StubServer.User, String>) u -> u.NickName},
				{R.id.realName, R.id.txtRealName, "王小明", (Function<StubServer.User, String>) u -> u.RealName},
				{R.id.mobileTel, R.id.txtMobileTel, "13811112222", (Function<StubServer.User, String>) u -> u.MobileTel},
				{R.id.QQ, R.id.txtQQ, "10001", (Function<StubServer.User, String>) u -> u.QQ},
				{R.id.email, R.id.txtEmail, "xm@example.com", (Function<StubServer.User, String>) u -> u.Email}};
		for (Object[] row : rows) {
			profile.findViewById((Integer) row[0]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText edit = (EditText) dialog.findViewById(R.id.editInfo);
			edit.setText((String) row[2]);
			dialog.findViewById(R.id.confirmEdit).performClick();
			// The screen's text changes only after the server's reply, so the test waits for it
			// before reading the server record.
			waitFor(() -> row[2].equals(text(profile, (Integer) row[1])));
			assertEquals(row[2], ((Function<StubServer.User, String>) row[3]).apply(user));
		}
		assertEquals("用户信息更新成功", lastToast());

		// The QQ number is changed on the server only. Confirming the dialog without typing must
		// leave that server value in place.
		server.users.get("13912345678").QQ = "changed elsewhere";
		profile.findViewById(R.id.QQ).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmEdit).performClick();
		assertEquals("用户信息更新成功", lastToast());
		waitFor(() -> true);
		assertEquals("changed elsewhere", user.QQ);
	}

	@Test
	public void sexAndBirthdayPickersChangeTheValue() {
		StubServer.User user = loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		profile.findViewById(R.id.sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
		waitFor(() -> "女".equals(text(profile, R.id.txtSex)));
		assertEquals("女", user.Sex);

		// Confirming the picker hides it. The next test shows the default year is 1996, and two
		// items down gives 1994 with January 1st kept.
		profile.findViewById(R.id.birthDay).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.chooseBirthDay).getVisibility());
		turn(profile, R.id.year, 2);
		profile.findViewById(R.id.birthDayConfirm).performClick();
		assertEquals(View.GONE, profile.findViewById(R.id.chooseBirthDay).getVisibility());
		waitFor(() -> "1994-01-01".equals(text(profile, R.id.txtBirthDay)));
		assertEquals("1994-01-01", user.BirthDay);
	}

	@Test
	public void theBirthdayPickerGivesRealDates() {
		StubServer.User user = loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		profile.findViewById(R.id.birthDay).performClick();
		// Confirming without turning either wheel saves the default 1996-01-01.
		profile.findViewById(R.id.birthDayConfirm).performClick();
		waitFor(() -> "1996-01-01".equals(user.BirthDay));

		// 31 January, then February: the day goes to the month's last, 29 in 1996
		profile.findViewById(R.id.birthDay).performClick();
		// One item down on the day wheel goes back from the 1st, and one item up on the month
		// wheel moves January to February.
		turn(profile, R.id.day, 1);
		turn(profile, R.id.month, -1);
		profile.findViewById(R.id.birthDayConfirm).performClick();
		waitFor(() -> "1996-02-29".equals(text(profile, R.id.txtBirthDay)));
		assertEquals("1996-02-29", user.BirthDay);
	}

	@Test
	public void anEditAnsweredAfterTheScreenWasLeftDoesNotCrash() {
		StubServer.User user = loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		profile.findViewById(R.id.nickName).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editInfo)).setText("小明");
		// The confirm click and the screen's destruction both run before the reply, and the
		// nickname must still reach the server record without a crash.
		replyAfter(() -> {
			dialog.findViewById(R.id.confirmEdit).performClick();
			profileController.pause().stop().destroy();
		});
		assertEquals("小明", user.NickName);
	}

	@Test
	public void aCancelledCameraOpensNoCropScreen() {
		loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		profile.findViewById(R.id.photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		// A cancelled camera result must start no further screen.
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(profile).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void aPhotoFromTheGalleryBecomesTheAvatar() throws Exception {
		StubServer.User user = loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		profile.findViewById(R.id.photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseLocalPhoto).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery writes the cropped picture where it was asked to and answers with its Uri
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] picture = Files.readAllBytes(Paths.get("res/drawable/default_coach.png"));
		Files.write(new File(output.getPath()).toPath(), picture);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(output));
		waitFor(() -> "头像更新成功！".equals(lastToast()));
		// The avatar stored on the server under the user's SQH must equal the written bytes
		// exactly.
		assertTrue(java.util.Arrays.equals(picture, server.avatars.get(user.SQH)));
	}

	@Test
	public void quitAsksThenLogsOut() {
		loginAs("13912345678");
		PersonalInfoActivity profile = openProfile();
		profile.findViewById(R.id.quit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.contentTextView)).getText().toString());
		// Confirming finishes the profile screen. Its result code is then handed to the main
		// screen by hand with the captured Intent, and the My tab shows the logged-out prompt.
		confirm.findViewById(R.id.button1).performClick();
		assertTrue(profile.isFinishing());
		shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
		assertEquals("请登录", ((TextView) shownTab(main).findViewById(R.id.userName)).getText().toString());
	}
}
