/*
 * Drives the login and registration screens under Robolectric against the test base's server stub.
 * It covers registering from the login screen, refused logins, the register form's checks, a
 * school admin's tab and remembered username, and logout. A screen started for a result is built
 * by hand from the intent its parent recorded, and its result goes back to the parent through
 * receiveResult, so each test replays the screen chain step by step. The static
 * SystemConfig.isLogin flag is set back to false to simulate a new app start, so that a fresh
 * LoginActivity shows its form instead of moving on to MainActivity.
 */
package com.velrivex.edu.zhuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velrivex.edu.zhuxue.aid.teacher.AidFragment;
import com.velrivex.edu.zhuxue.utility.SpUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.conf.SystemConfig;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	/**
	 * Starts with 199 and is accepted by the register form; registerFormChecks also uses it in the
	 * cases that must fail on the password fields, next to the rejected 12345678901.
	 */
	private static final String PHONE = "19912345678";
	/**
	 * Set by signin; registerThenLogIn needs it to route SigninActivity's result back to the login
	 * screen.
	 */
	private Intent signIntent;

	@Test // a 199 phone registered from tvSign logs in with the password chosen there, which the next start fills in
	public void registerThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SigninActivity sign = signin(login);
		fill(sign, PHONE, "abc789", "abc789");
		waitForToast("注册成功");
		// The register screen ends with result code 101, and this result is passed to the login
		// screen unchanged just below.
		assertEquals(101, shadowOf(sign).getResultCode());
		assertTrue(sign.isFinishing());
		shadowOf(login).receiveResult(signIntent, 101, shadowOf(sign).getResultIntent());
		type(login, R.id.username, PHONE);
		type(login, R.id.pwd, "abc789");
		tap(login.findViewById(R.id.btlogin));
		open(login, MainActivity.class);
		assertEquals("[1]", MyApp.getUserLogin().getRoleList().toString());
		// Without this reset, the next LoginActivity would count as a logged-in start and skip its
		// form.
		SystemConfig.isLogin = false;
		// The new login screen shows the password chosen at registration, so it was stored.
		assertEquals("abc789", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.pwd));
	}

	@Test // a wrong password is refused; empty fields toast and send nothing
	public void loginRefusals() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, STUDENT);
		type(login, R.id.pwd, "654321");
		tap(login.findViewById(R.id.btlogin));
		// The wrong password needs the server's reply, so the test waits for it; the empty-field
		// checks below toast at once and are read directly.
		waitForToast("用户名或密码错误");
		type(login, R.id.username, "");
		tap(login.findViewById(R.id.btlogin));
		assertEquals("请输入用户名", toast());
		type(login, R.id.username, STUDENT);
		type(login, R.id.pwd, "");
		tap(login.findViewById(R.id.btlogin));
		assertEquals("请输入密码", toast());
		// Lets any late toast appear before counting; exactly three toasts means no empty-field
		// tap also produced a reply toast.
		settle();
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(nextStarted(login));
		assertFalse(SystemConfig.isLogin || login.isFinishing());
	}

	@Test // each check of the register form toasts and sends nothing; a taken phone is refused
	public void registerFormChecks() {
		SigninActivity sign = signin(Robolectric.buildActivity(LoginActivity.class).setup().get());
		// Each row is phone, password, repeated password and the expected toast; fill retypes all
		// three fields, so no case inherits text from the one before.
		String[][] cases = {{"", "a1", "a1", "请填写手机号"}, {"12345678901", "a1", "a1", "手机号不正确"},
				{PHONE, "", "a1", "请填写密码"}, {PHONE, "a1", "", "请再填写一次密码"}, {PHONE, "a1", "a2", "两次填写的密码不一致"}};
		for (String[] c : cases) {
			fill(sign, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		settle();
		// One toast per case shows that no failing case also sent a request that toasted.
		assertEquals(cases.length, ShadowToast.shownToastCount());
		// STUDENT is already registered in the stub, so this phone is refused and the screen stays
		// open.
		fill(sign, STUDENT, "a1", "a1");
		waitForToast("该手机号已注册");
		assertFalse(sign.isFinishing());
	}

	@Test // a school admin's aid tab is AidFragment; the username is remembered, a logged-in start skips
	public void schoolAdminTabAndNextStart() {
		MainActivity main = login(SCHOOL_ADMIN);
		((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 1 was selected, so a fragment must be visible exactly when it is an AidFragment.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			assertEquals(f instanceof AidFragment, f.isVisible());
		}
		// isLogin is still true here, so the start goes straight to MainActivity and the login
		// screen finishes itself.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		SystemConfig.isLogin = false;
		// After the reset, the form shows the remembered username and starts nothing.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(SCHOOL_ADMIN, text(next, R.id.username));
		assertNull(nextStarted(next));
	}

	@Test // logout ends the session on the server, clears the user and shows the login screen
	public void logoutEndsSession() throws Exception {
		MainActivity main = login(STUDENT);
		((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
		// Idling lets the switch to tab 3 complete, so the logout button can be found.
		shadowOf(Looper.getMainLooper()).idle();
		// The session cookie is taken before logout and shown to work, so the refusal at the end
		// comes from the logout.
		String cookie = SpUtil.getValue("sessionid", main);
		assertTrue(stubCall(cookie, "ps/getPersonInfoList.action", null).getBoolean("success"));
		tap(main.findViewById(R.id.loginout));
		LoginActivity login = open(main, LoginActivity.class);
		assertEquals("", text(login, R.id.username));
		assertNull(MyApp.getUserLogin().getRoleList());
		assertFalse(SystemConfig.isLogin);
		assertEquals("", SpUtil.getValue("sessionid", main));
		// The old cookie is refused afterwards, so the session ended on the server and not only on
		// the device.
		assertEquals("未登录", stubCall(cookie, "ps/getPersonInfoList.action", null).getString("error"));
	}

	/**
	 * Taps tvSign, checks that the register screen was started with request code 100, keeps its
	 * intent in signIntent and builds SigninActivity from that intent.
	 */
	private SigninActivity signin(LoginActivity login) {
		tap(login.findViewById(R.id.tvSign));
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		signIntent = started.intent;
		return Robolectric.buildActivity(SigninActivity.class, signIntent).setup().get();
	}

	/**
	 * Always types all three fields and then taps the register button.
	 */
	private static void fill(SigninActivity sign, String phone, String pwd, String pwd2) {
		type(sign, R.id.phonenum, phone);
		type(sign, R.id.pwd, pwd);
		type(sign, R.id.pwd2, pwd2);
		tap(sign.findViewById(R.id.btSign));
	}

	/**
	 * Runs ten rounds of idling the main looper for 100 ms and sleeping 100 ms of real time, about
	 * one second in all. Both posted main-thread work and background threads get time to finish.
	 * An interrupt becomes an AssertionError, so the test fails instead of going on early.
	 */
	private static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
