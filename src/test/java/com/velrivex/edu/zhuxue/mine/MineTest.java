/*
 * Robolectric tests cover the 我的 tab: the profile fields each role sees, editing them, and the two
 * history lists it opens. Records for the histories are put in place through stubSession and
 * stubCall before the login, seven for the student and one for another user, so each history must
 * show only the student's seven, newest first, six to a page. pageAndSearch and
 * loadMoreAfterFailure hold the checks both histories share, and each call to mine logs in again
 * and replaces main.
 */
package com.velrivex.edu.zhuxue.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.AppTestBase;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.history.donate.DonateActivity;
import com.velrivex.edu.zhuxue.history.donate.DonateInfoActivity;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseInfoActivity;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseProjectActivity;
import com.velrivex.edu.zhuxue.utility.conf.SystemConfig;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;

public class MineTest extends AppTestBase {
	/**
	 * Main screen of the last login done by mine, used to open activities and to receive their
	 * results.
	 */
	private MainActivity main;

	@Test // 我的 shows the user's own info; 编辑 saves, returns 10001, reloads, and the edit stays after a new login
	public void mineShowsOwnInfoAndKeepsAnEdit() {
		View v = mine(STUDENT, "张小明");
		// info joins ID card, phone, address, email and role label in that order.
		assertEquals("110101201001011234 13800000001 东城区和平路12号 zhangxm@example.com 学生", info(v));
		tap(v.findViewById(R.id.eidt));
		EditMindActivity e = open(main, EditMindActivity.class);
		waitFor("form", () -> text(e, R.id.edit5).equals("东城区和平路12号"));
		type(e, R.id.edit5, "东城区新街1号");
		type(e, R.id.edit4, "new@example.com");
		// btnsave must finish the form with result code 10001; once that result reaches main, the
		// 我的 view is expected to reload with the new address and email.
		tap(e.findViewById(R.id.btnsave));
		waitFor("saved", e::isFinishing);
		assertEquals(10001, shadowOf(e).getResultCode());
		shadowOf(main).receiveResult(e.getIntent(), 10001, shadowOf(e).getResultIntent());
		waitFor("reload", () -> info(v).endsWith("东城区新街1号 new@example.com 学生"));
		// Marks the session as logged out before the next login, which must read back the saved
		// edit.
		SystemConfig.isLogin = false;
		View again = mine(STUDENT, "张小明");
		assertEquals("110101201001011234 13800000001 东城区新街1号 new@example.com 学生", info(again));
	}

	@Test // the role label and the info follow the logged-in admin
	public void roleLabelFollowsTheLogin() {
		// Each admin login shows its own ID card and contact data and the role label 学校管理员 or
		// 区域管理员.
		assertEquals("110101198503152345 13800000002 东城区和平路10号 wang@example.com 学校管理员", info(mine(SCHOOL_ADMIN, "王老师")));
		SystemConfig.isLogin = false;
		assertEquals("110101197807203456 13800000003 东城区教育局 liu@example.com 区域管理员", info(mine(AREA_ADMIN, "刘主任")));
	}

	@Test // 募集历史 lists only the user's applications, pages past six, finds one, opens it without 我要捐助
	public void raiseHistoryListsOwnProjects() throws Exception {
		// Records stored under flowid 6 feed 募集历史, as flowid 5 feeds 捐助历史 in the next test.
		store("6");
		tap(mine(STUDENT, "张小明").findViewById(R.id.projecthistory));
		RaiseProjectActivity h = open(main, RaiseProjectActivity.class);
		pageAndSearch(h);
		RaiseInfoActivity info = open(h, RaiseInfoActivity.class);
		// The history opens details with flag 2, the case in which 我要捐助 is hidden.
		assertEquals("2", info.getIntent().getStringExtra("flag"));
		waitFor("details", () -> text(info, R.id.Text_ProjectName).equals("记录3"));
		assertEquals("张三 13700000000", text(info, R.id.Text_Applicant) + " " + text(info, R.id.Text_Phone));
		assertEquals(View.GONE, info.findViewById(R.id.donate).getVisibility());
	}

	@Test // 捐助历史 lists only the user's donations, pages past six, finds one and opens its details
	public void donationHistoryListsOwnDonations() throws Exception {
		store("5");
		tap(mine(STUDENT, "张小明").findViewById(R.id.donatehistory));
		DonateActivity h = open(main, DonateActivity.class);
		pageAndSearch(h);
		DonateInfoActivity d = open(h, DonateInfoActivity.class);
		waitFor("details", () -> text(d, R.id.Text_Title).equals("记录3"));
		// Applicant, ID card, phone and cash must match the values that store submitted.
		assertEquals("张三 110101199001011111 13700000000 300", text(d, R.id.Text_Applicant) + " "
				+ text(d, R.id.Text_IDCard) + " " + text(d, R.id.Text_Phone) + " " + text(d, R.id.Text_Cash));
	}

	@Test // a history opened without network shows the page a pull up brings once the network is back
	public void historiesLoadMoreAfterAFailedFirstLoad() throws Exception {
		// Both flows are stored, since this test opens both histories.
		store("6");
		store("5");
		View v = mine(STUDENT, "张小明");
		loadMoreAfterFailure(v, R.id.projecthistory, RaiseProjectActivity.class, "获取募集历史记录失败");
		loadMoreAfterFailure(v, R.id.donatehistory, DonateActivity.class, "获取捐助历史记录失败");
	}

	/**
	 * Opens a history offline and expects its failure toast; with the network back, a pull up must
	 * show only 记录1, the second page.
	 */
	private void loadMoreAfterFailure(View mine, int button, Class<? extends Activity> cls, String failure) {
		offline();
		tap(mine.findViewById(button));
		View root = open(main, cls).getWindow().getDecorView();
		waitForToast(failure);
		online();
		pullUp(root.findViewById(R.id.lv));
		waitFor("next page", () -> rows(root).equals(Arrays.asList("记录1")));
	}

	private void pageAndSearch(Activity h) {
		View root = h.getWindow().getDecorView();
		// Seven records at six per page: the first page runs from 记录7 down to 记录2.
		waitFor("first page", () -> rows(root).equals(Arrays.asList("记录7", "记录6", "记录5", "记录4", "记录3", "记录2")));
		ListView lv = (ListView) root.findViewById(R.id.lv);
		// The last adapter view is the load-more footer; tapping it adds 记录1 as the seventh row.
		tap(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
		waitFor("next page", () -> rows(root).size() == 7 && rows(root).get(6).equals("记录1"));
		((SearchView) root.findViewById(R.id.sv)).setQuery("记录3", true);
		waitFor("search", () -> rows(root).equals(Arrays.asList("记录3")));
		// Position 1 is the first row of the filtered list, 记录3, whose details the caller then
		// opens.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
	}

	/** Stores seven records 记录1..记录7 of the student and one of the second student under flowid 5 or 6. */
	private void store(String flow) throws Exception {
		// Each record belongs to the session that submits it, so the student's seven and the other
		// user's 记录8 go through separate sessions.
		String me = stubSession(STUDENT);
		for (int i = 1; i <= 7; i++) {
			stubCall(me, "donator/flowSubmitApp.action", "flowid=" + flow + "&applicant=" + enc("张三") + "&idcard=110101199001011111"
					+ "&phone=13700000000&cash=300&title=" + enc("记录" + i) + "&remark=" + enc("记录" + i));
		}
		String other = stubSession("13800000004");
		// This eighth record must never show in the student's histories.
		stubCall(other, "donator/flowSubmitApp.action", "flowid=" + flow + "&applicant=L&title=" + enc("记录8") + "&remark=" + enc("记录8"));
	}

	private static String enc(String s) throws Exception {
		// Chinese values are URL-encoded as UTF-8 so they fit in the form-encoded parameters.
		return URLEncoder.encode(s, "UTF-8");
	}

	private View mine(String user, String name) {
		main = login(user);
		View v = tab(main, 3, MineFragment.class).getView();
		// Waiting for the name makes sure this user's profile has arrived before any field is
		// read.
		waitFor(name, () -> text(v, R.id.Text_Name).equals(name));
		return v;
	}

	private static String info(View v) {
		return text(v, R.id.Text_IDCard) + " " + text(v, R.id.Text_Tel) + " " + text(v, R.id.Text_Address) + " "
				+ text(v, R.id.Text_Email) + " " + text(v, R.id.Text_UserType);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
