/*
 * Drives the account screens end to end under Robolectric against a StubServer, whose codes map
 * holds the code sent to each phone and whose users map holds each registered user. Robolectric
 * does not start activities by itself, so each test reads the Intent the current screen started
 * and builds the next activity from it. Tests cover registering, a registration answered after its
 * screen was destroyed, resetting a password, password login with automatic login on the next
 * start, and the resend-code countdown. Helpers from AppTestCase supply the server, waitFor,
 * lastToast and the tab lookups.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmetro.jsypj.activity.FillInPhoneNumActivity;
import com.garmetro.jsypj.activity.LoginActivity;
import com.garmetro.jsypj.activity.MainActivity;
import com.garmetro.jsypj.activity.ValidateActivity;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class AccountTest extends AppTestCase {

	/**
	 * Checks that the next started Intent targets the expected class, then creates, starts and
	 * resumes that activity from the same Intent so it receives its extras.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The view must be an EditText, or the cast fails.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** My → 请登录 → the login screen, its controller and the Intent that MainActivity started. */
	static Object[] openLogin(MainActivity main) {
		main.findViewById(R.id.myLayout).performClick();
		// The login button is looked up in the shown tab only after waitFor reports that it
		// exists.
		waitFor(() -> shownTab(main).findViewById(R.id.btnLogin) != null);
		shownTab(main).findViewById(R.id.btnLogin).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is returned so a test can drive the login screen's lifecycle later, and
		// the Intent so the login result can be handed back to MainActivity.
		return new Object[]{Robolectric.buildActivity(LoginActivity.class, intent).setup(), intent};
	}

	/** The phone and code screens: a code is sent to the phone and entered with the password. */
	static void phoneAndCode(FillInPhoneNumActivity fill, String phone, String password, StubServer server) {
		type(fill, R.id.phoneNum, phone);
		fill.findViewById(R.id.btnNext).performClick();
		waitFor(fill::isFinishing);
		ValidateActivity validate = next(fill, ValidateActivity.class);
		assertEquals(phone, ((TextView) validate.findViewById(R.id.txtPhoneNum)).getText().toString());
		// A null password leaves the password field empty, for flows that don't set one.
		if (password != null) {
			type(validate, R.id.edtPwd, password);
		}
		// Enters the code that the stub recorded for this phone.
		type(validate, R.id.verifyCode, server.codes.get(phone));
		validate.findViewById(R.id.btnSubmit).performClick();
		waitFor(validate::isFinishing);
	}

	@Test
	public void registerWithPhoneAndCodeLogsInAndMyShowsTheUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object[] login = openLogin(main);
		ActivityController<?> loginController = (ActivityController<?>) login[0];
		LoginActivity loginActivity = (LoginActivity) loginController.get();
		loginActivity.findViewById(R.id.fastRegister).performClick();
		FillInPhoneNumActivity fill = next(loginActivity, FillInPhoneNumActivity.class);
		assertEquals("填写手机号", ((TextView) fill.findViewById(R.id.headTitle)).getText().toString());
		// The phone checks run in order: empty, then badly formed with a 7-digit number, then
		// valid with 11 digits.
		fill.findViewById(R.id.btnNext).performClick();
		assertEquals("手机号码不能为空", lastToast());
		type(fill, R.id.phoneNum, "1391234");
		fill.findViewById(R.id.btnNext).performClick();
		assertEquals("手机号码格式不正确，请重新输入", lastToast());

		type(fill, R.id.phoneNum, "13912345678");
		fill.findViewById(R.id.btnNext).performClick();
		waitFor(fill::isFinishing);
		assertEquals("验证码已发送", lastToast());
		ValidateActivity validate = next(fill, ValidateActivity.class);
		Button newCode = (Button) validate.findViewById(R.id.btnNewCode);
		// After a code is sent, the resend button shows a countdown and can't be clicked.
		assertTrue(newCode.getText().toString().startsWith("剩余"));
		assertFalse(newCode.isClickable());

		type(validate, R.id.verifyCode, "");
		validate.findViewById(R.id.btnSubmit).performClick();
		assertEquals("验证码不能为空", lastToast());
		// A wrong code plus a 5-character password is refused on the password first, so the
		// password check runs before the code check.
		type(validate, R.id.verifyCode, "x" + server.codes.get("13912345678"));
		type(validate, R.id.edtPwd, "abc12");
		validate.findViewById(R.id.btnSubmit).performClick();
		assertEquals("密码格式输入有误，请重新输入", lastToast());
		type(validate, R.id.edtPwd, "abc123");
		validate.findViewById(R.id.btnSubmit).performClick();
		// With a valid password the wrong code gets as far as the server and is refused there, and
		// the user stays logged out.
		waitFor(() -> "验证码输入有误，请重新输入".equals(lastToast()));
		assertFalse(UserInfoDefault.isLoginFlg());

		type(validate, R.id.verifyCode, server.codes.get("13912345678"));
		validate.findViewById(R.id.btnSubmit).performClick();
		waitFor(validate::isFinishing);
		assertEquals("注册成功", lastToast());
		assertEquals(server.users.get("13912345678").SQH, kv("username"));

		// Restarting the login screen makes it close itself after a registration that finished
		// elsewhere.
		loginController.pause().stop().restart().start().resume();
		assertTrue(loginActivity.isFinishing());
		shadowOf(main).receiveResult((Intent) login[1], shadowOf(loginActivity).getResultCode(), null);
		// The My tab shows the name built from the last four digits of the phone.
		assertEquals("用户5678", ((TextView) shownTab(main).findViewById(R.id.userName)).getText().toString());
		assertEquals("abc123", server.users.get("13912345678").password);
	}

	@Test
	public void aRegistrationAnsweredAfterTheCodeScreenWasLeftStillLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.fastRegister).performClick();
		FillInPhoneNumActivity fill = next(login, FillInPhoneNumActivity.class);
		type(fill, R.id.phoneNum, "13912345678");
		fill.findViewById(R.id.btnNext).performClick();
		waitFor(fill::isFinishing);
		ActivityController<ValidateActivity> left = Robolectric.buildActivity(ValidateActivity.class,
				shadowOf(fill).getNextStartedActivity()).setup();
		type(left.get(), R.id.verifyCode, server.codes.get("13912345678"));
		type(left.get(), R.id.edtPwd, "abc123");
		// As the test name says, the submit and the destruction of the code screen happen together
		// inside replyAfter, so the screen is gone before the registration reply is handled; the
		// login must still be saved.
		replyAfter(() -> {
			left.get().findViewById(R.id.btnSubmit).performClick();
			left.pause().stop().destroy();
		});
		waitFor(UserInfoDefault::isLoginFlg);
		assertEquals(server.users.get("13912345678").SQH, kv("username"));
	}

	@Test
	public void resetPasswordReplacesTheOldOne() {
		server.addUser("13912345678", "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetPassword).performClick();
		FillInPhoneNumActivity fill = next(login, FillInPhoneNumActivity.class);
		assertEquals("忘记密码", ((TextView) fill.findViewById(R.id.headTitle)).getText().toString());
		phoneAndCode(fill, "13912345678", "newpass1", server);
		assertEquals("密码重置成功", lastToast());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.userName, "13912345678");
		type(again, R.id.password, "oldpass1");
		again.findViewById(R.id.btnLogin).performClick();
		// After the reset the old password is refused and the new one is accepted.
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		type(again, R.id.password, "newpass1");
		again.findViewById(R.id.btnLogin).performClick();
		waitFor(again::isFinishing);
		// A successful login finishes the screen with result code 1.
		assertEquals(1, shadowOf(again).getResultCode());
	}

	@Test
	public void passwordLoginIsKeptForTheNextStart() {
		server.addUser("13912345678", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Login checks run in order: empty phone, empty password, then the server's answer; a
		// refused login keeps the screen open.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("手机号码不能为空", lastToast());
		type(login, R.id.userName, "13912345678");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码不能为空", lastToast());
		type(login, R.id.password, "wrong12");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(login::isFinishing);
		assertEquals(server.users.get("13912345678").SQHKEY, kv("usernameKey"));

		// Clearing the flag and starting MainActivity again shows that the saved data restores the
		// login on its own, along with the phone number.
		UserInfoDefault.setLoginFlg(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(UserInfoDefault::isLoginFlg);
		assertEquals("13912345678", UserInfoDefault.getMobileTel());
	}

	@Test
	public void theCodeButtonCountsDownAndSendsAgain() {
		Intent intent = new Intent().putExtra("operationFlg", 0).putExtra("phoneNum", "13912345678");
		ValidateActivity validate = Robolectric.buildActivity(ValidateActivity.class, intent).setup().get();
		Button newCode = (Button) validate.findViewById(R.id.btnNewCode);
		// Idles the main looper for 61 seconds so the countdown started when the screen opened has
		// run out, which the button text then confirms.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("点击重新获取", newCode.getText().toString());
		// Clicking again sends a fresh code, which then shows up in the stub's codes map.
		newCode.performClick();
		waitFor(() -> server.codes.containsKey("13912345678"));
		waitFor(() -> "验证码已发送".equals(lastToast()));
	}
}
