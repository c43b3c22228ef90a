package com.velrivex.edu.zhuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.SystemConfig;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/**
 * Starts the server replacement on a free port for each test and points the app's HTTP clients at
 * it through the JVM's proxy setting; the app keeps its own server address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String STUDENT = "13800000001";
	public static final String SCHOOL_ADMIN = "13800000002";
	public static final String AREA_ADMIN = "13800000003";

	protected BackendStub stub;

	@Before
	public void startStub() throws Exception {
		stub = BackendStub.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		SystemConfig.isLogin = false;
		// Robolectric starts the clock anew for each test, while the app's static state stays
		Field clicked = TooltipUtil.class.getDeclaredField("clicked");
		clicked.setAccessible(true);
		clicked.set(null, false);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Takes the server away, as a lost network would: the app's calls fail until online(). */
	protected static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	protected void online() {
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
	}

	/** Runs the main looper until the condition holds: Volley answers on it from its own threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Taps a view as a user would, after the pause TooltipUtil.isValidClick() asks between taps. */
	protected static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String expected) {
		waitFor("toast " + expected, () -> expected.equals(toast()));
	}

	/** The activity that from started last, as the system would start it, or null. */
	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).peekNextStartedActivity();
	}

	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> {
			Intent next = nextStarted(from);
			return next != null && cls.getName().equals(next.getComponent().getClassName());
		});
		// a copy, as the system parcels it: the wizard re-targets its one intent at every step
		return Robolectric.buildActivity(cls, new Intent(shadowOf(from).getNextStartedActivity())).setup().get();
	}

	/** Picks a tab of the main screen's bottom bar and returns that tab's fragment. */
	protected static <T extends Fragment> T tab(MainActivity main, int i, Class<T> c) {
		((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(i);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
		throw new AssertionError(c);
	}

	/** Drags a list up, as a user pulls it for more. */
	protected static void pullUp(View lv) {
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/** The titles (R.id.tittle) of the rows of the list R.id.lv under root. */
	protected static List<String> rows(View root) {
		ListView lv = (ListView) root.findViewById(R.id.lv);
		List<String> out = new ArrayList<>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tittle);
			if (t != null) out.add(t.getText().toString());
		}
		return out;
	}

	/** A call of the test's own to the server replacement: body posted as type when not null. */
	protected HttpURLConnection connect(String cookie, String action, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.port() + "/xszzapp/" + action).openConnection(Proxy.NO_PROXY);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body);
		}
		return c;
	}

	protected static JSONObject reply(HttpURLConnection c) throws Exception {
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** The reply to a call of the test's own, with that session cookie (or none) and the form posted when not null. */
	protected JSONObject stubCall(String cookie, String action, String form) throws Exception {
		return reply(connect(cookie, action, "application/x-www-form-urlencoded", form == null ? null : form.getBytes("UTF-8")));
	}

	/** Logs a user in with a call of the test's own and returns that session's cookie. */
	protected String stubSession(String user) throws Exception {
		HttpURLConnection c = connect(null, "login/doLogin.action", "application/x-www-form-urlencoded", ("username=" + user + "&pwd=123456").getBytes("UTF-8"));
		assertTrue(reply(c).getBoolean("success"));
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Logs in from the launcher screen and returns the main screen. */
	protected MainActivity login(String username) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, username);
		type(login, R.id.pwd, "123456");
		tap(login.findViewById(R.id.btlogin));
		MainActivity main = open(login, MainActivity.class);
		assertEquals(true, SystemConfig.isLogin);
		return main;
	}
}
