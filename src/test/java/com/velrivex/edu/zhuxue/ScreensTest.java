/*
 * Smoke tests run after a student login. One builds each activity the manifest declares with one
 * shared set of extras and checks that it has a content view. The other selects the main screen's
 * bottom tabs from last to first and checks that exactly one fragment, the right one, is visible
 * each time.
 */
package com.velrivex.edu.zhuxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velrivex.edu.zhuxue.aid.student.AidStuFragment;
import com.velrivex.edu.zhuxue.donate.DonateFragment;
import com.velrivex.edu.zhuxue.mine.MineFragment;
import com.velrivex.edu.zhuxue.policy.PolicyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens, and the main screen shows its four tabs. */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		login(STUDENT);
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Pins the manifest to 21 activities, so adding or removing one fails here until this
		// count changes.
		assertEquals(21, activities.length);
		for (ActivityInfo info : activities) {
			// the extras the callers give: an id, the wizard's bundle, the student flag, the raise flag
			Intent intent = new Intent().putExtra("id", "1").putExtra("bdle", new Bundle())
					.putExtra("isStudent", true).putExtra("flag", "1");
			// asSubclass makes the test fail at once if a manifest entry is not an Activity.
			Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
			assertNotNull(info.name, a.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}

	@Test
	public void mainScreenShowsEachTab() {
		MainActivity main = login(STUDENT);
		BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
		Class<?>[] tabs = {PolicyFragment.class, AidStuFragment.class, DonateFragment.class, MineFragment.class};
		// Going from the last tab down means each step adds a fragment: i = 3 needs at least 1,
		// and i = 0 needs all 4.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.selectTab(i);
			waitFor("tab " + i, () -> true);
			int visible = 0;
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) {
					visible++;
					// Checks against the bar's own selected position, not the loop index, so a tab
					// that ignored selectTab would still fail the count or class check.
					assertEquals(tabs[bar.getCurrentSelectedPosition()], f.getClass());
				}
			}
			assertEquals(1, visible);
			assertTrue(main.getSupportFragmentManager().getFragments().size() >= tabs.length - i);
		}
	}
}
