/*
 * Robolectric tests drive the 捐助 tab of the main screen and the screens reached from it: the paged
 * project list with load-more and search, project details, the help application form, the donation
 * form and the materials count editor. Most tests start from donateTab, which logs in as the
 * student, opens tab 2 and waits for its six-row first page. Every expected row is a fixed string,
 * so the data the app receives must match these exact titles. Network failures are made with
 * offline and online, and listCall blocks until a project-list request has finished, so a failure
 * lands before the next step. The materials tests reach each row's EditDialogFragment through the
 * fragment tag EditNameDialog.
 */
package com.velrivex.edu.zhuxue.donate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.velrivex.edu.zhuxue.AppTestBase;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.history.donate.DonateActivity;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseInfoActivity;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseProjectActivity;
import com.velrivex.edu.zhuxue.mine.MineFragment;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DonateTest extends AppTestBase {
	/**
	 * Main screen of the current test, set by donateTab or login and used as the parent when
	 * opening activities started from it.
	 */
	private MainActivity main;

	@Test // the 捐助 tab lists the first page, the footer appends the next, search finds a project
	public void projectListPagesAndSearches() {
		View v = donateTab();
		ListView lv = (ListView) v.findViewById(R.id.lv);
		// Taps the adapter's last view, the load-more footer; the next page adds two rows,
		// bringing six to eight, so index 7 is the last project of page two.
		tap(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
		waitFor("next page", () -> rows(v).size() == 8);
		assertEquals("北山实验学校体育器材募集", rows(v).get(7));
		((SearchView) v.findViewById(R.id.sv)).setQuery("图书角", true);
		// Submitting the query 图书角 narrows the list to the one matching project.
		waitFor("search", () -> rows(v).equals(Arrays.asList("西城实验中学图书角建设")));
	}

	@Test // a row opens that project's details, whose 我要捐助 opens the donation form
	public void rowOpensProjectDetails() {
		// Adapter positions run one ahead of rows indexes, so position 2 is the second listed
		// project.
		click(donateTab(), 2);
		RaiseInfoActivity info = open(main, RaiseInfoActivity.class);
		waitFor("details", () -> text(info, R.id.Text_ProjectName).equals("西城实验中学图书角建设"));
		// Date, applicant, type and content are joined with spaces so one assertion covers all
		// four fields.
		assertEquals("2024-09-15 14:30:00 钱老师 物资捐助 课外读物300册", text(info, R.id.Text_Date) + " "
				+ text(info, R.id.Text_Applicant) + " " + text(info, R.id.Text_Type) + " " + text(info, R.id.Text_Content));
		tap(info.findViewById(R.id.donate));
		// The test ends once the donation form opens from the details screen.
		open(info, DonateWantActivity.class);
	}

	@Test // after a failed first page and a failed next page, load-more shows the next page
	public void loadMoreAfterFailedLoads() {
		main = login(STUDENT);
		// Going offline before tab 2 is opened makes its first page request fail with the toast
		// 获取捐助信息失败.
		offline();
		DonateFragment f = tab(main, 2, DonateFragment.class);
		waitForToast("获取捐助信息失败");
		// This onLoadMore still runs offline, so it is the failed next page; listCall waits for
		// its request to finish before the network returns.
		listCall(f::onLoadMore);
		online();
		// After both failures one load-more online shows only the two second-page rows, not the
		// first six.
		listCall(f::onLoadMore);
		assertEquals(Arrays.asList("南湖区留守儿童关爱计划", "北山实验学校体育器材募集"), rows(f.getView()));
	}

	@Test // a second refresh that fails leaves an empty list that still scrolls
	public void listScrollsAfterFailedRefresh() {
		View v = donateTab();
		// Same fragment whose view v was checked in donateTab; its first refresh here still
		// succeeds online.
		DonateFragment f = tab(main, 2, DonateFragment.class);
		listCall(f::onRefresh);
		offline();
		// This refresh fails offline; the list must end empty, and scrolling it by 200 pixels must
		// not throw.
		listCall(f::onRefresh);
		((ListView) v.findViewById(R.id.lv)).scrollListBy(200);
		assertTrue(rows(v).isEmpty());
	}

	@Test // 我要申请 stores an application, listed in 捐助 after a refresh and in the user's 募集历史
	public void applicationForHelpIsStoredAndListed() {
		// dodonate on the 捐助 tab opens the help application form.
		tap(donateTab().findViewById(R.id.dodonate));
		DonateApplyActivity a = open(main, DonateApplyActivity.class);
		type(a, R.id.edit1, "张家长");
		type(a, R.id.edit6, "张小明秋季学费求助");
		Spinner s = (Spinner) a.findViewById(R.id.edit8);
		// The type spinner is filled by a request, so the test waits for its three entries before
		// picking index 2, which the details later show as 助学结对.
		waitFor("types", () -> s.getCount() == 3);
		s.setSelection(2);
		tap(a.findViewById(R.id.submit));
		// The form finishes only once the submission is answered.
		waitFor("submitted", a::isFinishing);
		// 6001 is the result code of a stored application; it is handed back to main as the
		// platform would on return.
		assertEquals(6001, shadowOf(a).getResultCode());
		shadowOf(main).receiveResult(a.getIntent(), 6001, shadowOf(a).getResultIntent());
		DonateFragment f = tab(main, 2, DonateFragment.class);
		// The new application is expected first only after this explicit refresh.
		f.onRefresh();
		waitFor("listed", () -> rows(f.getView()).indexOf("张小明秋季学费求助") == 0);
		// Position 1 opens the row that rows lists first, here the new application.
		click(f.getView(), 1);
		RaiseInfoActivity info = open(main, RaiseInfoActivity.class);
		waitFor("type", () -> text(info, R.id.Text_Type).equals("助学结对"));
		// Tab 3 is 我的; its projecthistory button opens 募集历史, which must hold only this
		// application.
		tap(tab(main, 3, MineFragment.class).getView().findViewById(R.id.projecthistory));
		RaiseProjectActivity h = open(main, RaiseProjectActivity.class);
		waitFor("raise history", () -> rows(h.getWindow().getDecorView()).equals(Arrays.asList("张小明秋季学费求助")));
	}

	@Test // a donation is stored, toasts 提交成功, returns 8001 and shows in the user's 捐助历史
	public void donationIsStoredAndListed() {
		DonateWantActivity d = donationForm();
		type(d, R.id.edit1, "张先生");
		// edit6 takes the amount and edit8 the title that the donation history lists later.
		type(d, R.id.edit6, "500");
		type(d, R.id.edit8, "冬衣捐款");
		tap(d.findViewById(R.id.submit));
		waitForToast("提交成功");
		// The form must already be finishing when the toast shows, with result code 8001 for a
		// stored donation.
		assertTrue(d.isFinishing());
		assertEquals(8001, shadowOf(d).getResultCode());
		// donatehistory on 我的 opens 捐助历史, expected to hold just this donation.
		tap(tab(main, 3, MineFragment.class).getView().findViewById(R.id.donatehistory));
		DonateActivity h = open(main, DonateActivity.class);
		waitFor("donation history", () -> rows(h.getWindow().getDecorView()).equals(Arrays.asList("冬衣捐款")));
	}

	@Test // a submission without an applicant, or before the types came, is refused with 提交失败 and the form stays
	public void submissionWithoutApplicantIsRefused() {
		DonateWantActivity d = donationForm();
		// Only the title is typed, leaving the applicant field edit1 empty.
		type(d, R.id.edit8, "无名捐款");
		tap(d.findViewById(R.id.submit));
		waitForToast("提交失败");
		assertFalse(d.isFinishing());
		// Clearing shown toasts makes the next waitForToast see only the toast of the next
		// submission.
		ShadowToast.reset();
		tap(tab(main, 2, DonateFragment.class).getView().findViewById(R.id.dodonate));
		DonateApplyActivity a = open(main, DonateApplyActivity.class);
		// Title but no applicant, with the three types loaded, so the missing applicant is the
		// only reason to refuse.
		type(a, R.id.edit6, "无人求助");
		waitFor("types", () -> ((Spinner) a.findViewById(R.id.edit8)).getCount() == 3);
		tap(a.findViewById(R.id.submit));
		waitForToast("提交失败");
		assertFalse(a.isFinishing());
		ShadowToast.reset();
		// Offline, the types request fails, so this form has an applicant but no type to submit.
		offline();
		tap(tab(main, 2, DonateFragment.class).getView().findViewById(R.id.dodonate));
		DonateApplyActivity noTypes = open(main, DonateApplyActivity.class);
		type(noTypes, R.id.edit1, "张家长");
		tap(noTypes.findViewById(R.id.submit));
		waitForToast("提交失败");
		assertFalse(noTypes.isFinishing());
	}

	@Test // 物资 opens the materials, whose counts change by +, − and a number typed in the dialog
	public void materialCountsChange() {
		DonateWantActivity d = donationForm();
		// edit7 on the donation form is the 物资 field that opens the materials screen.
		tap(d.findViewById(R.id.edit7));
		MaterInfoActivity m = open(d, MaterInfoActivity.class);
		// Two + and one − leave row 0 at 1.
		tap(row(m, 0, R.id.add));
		tap(row(m, 0, R.id.add));
		tap(row(m, 0, R.id.remove));
		// Row 1 is set to 12 through its dialog instead of by taps.
		typeCount(m, 1, "12");
		assertEquals("1 12", count(m, 0) + " " + count(m, 1));
		tap(m.findViewById(R.id.submit));
		// 9002 is the result code of the materials screen, fed back to the donation form.
		assertEquals(9002, shadowOf(m).getResultCode());
		shadowOf(d).receiveResult(m.getIntent(), 9002, shadowOf(m).getResultIntent());
	}

	@Test // − stops at 0, in the row and in the dialog
	public void countsStayAtOrAboveZero() {
		// Built on its own, without the donation form, since only its rows and dialog are under
		// test.
		MaterInfoActivity m = Robolectric.buildActivity(MaterInfoActivity.class).setup().get();
		// − on a row already at 0 keeps it at 0.
		tap(row(m, 0, R.id.remove));
		assertEquals("0", count(m, 0));
		View dv = dialog(m, 0).getView();
		tap(dv.findViewById(R.id.add));
		// In the dialog, + then two − would reach −1; the count must stop at 0.
		for (int i = 0; i < 2; i++) tap(dv.findViewById(R.id.remove));
		assertEquals("0", ((TextView) dv.findViewById(R.id.num)).getText().toString());
	}

	@Test // an emptied count counts as 0; a dialog restored after a rotation still sets its row
	public void emptiedCountAndRotatedDialog() {
		ActivityController<MaterInfoActivity> c = Robolectric.buildActivity(MaterInfoActivity.class).setup();
		MaterInfoActivity m = c.get();
		View dv = dialog(m, 0).getView();
		TextView num = (TextView) dv.findViewById(R.id.num);
		// An emptied field counts as 0, so + gives 1 and, emptied again, − gives 0.
		num.setText("");
		tap(dv.findViewById(R.id.add));
		assertEquals("1", num.getText().toString());
		num.setText("");
		tap(dv.findViewById(R.id.remove));
		assertEquals("0", num.getText().toString());
		tap(dv.findViewById(R.id.md_tv2));
		typeCount(m, 1, "5");
		// Setting row 1 to 5 and then to an empty text must leave it at 0.
		typeCount(m, 1, "");
		assertEquals("0", count(m, 1));
		// Opens row 1's dialog and leaves it showing across the recreate.
		dialog(m, 1);
		m = c.recreate().get();
		// recreate rebuilds the activity as a rotation would; the restored dialog is found again
		// by its tag and confirming 4 with md_tv3 must still set row 1 of the new activity.
		dv = ((EditDialogFragment) m.getFragmentManager().findFragmentByTag("EditNameDialog")).getView();
		((TextView) dv.findViewById(R.id.num)).setText("4");
		tap(dv.findViewById(R.id.md_tv3));
		assertEquals("4", count(m, 1));
	}

	/**
	 * Opens the donation form as a user would: tab 2, the project at adapter position 1, then 我要捐助
	 * on its details.
	 */
	private DonateWantActivity donationForm() {
		click(donateTab(), 1);
		RaiseInfoActivity info = open(main, RaiseInfoActivity.class);
		tap(info.findViewById(R.id.donate));
		return open(info, DonateWantActivity.class);
	}

	/** Runs call and waits until the project list request it makes has finished, answered or not. */
	private static void listCall(Runnable call) {
		// A one-element array lets the listener lambda keep a count, since a lambda can only
		// capture effectively final locals.
		int[] done = {0};
		// Only requests whose URL contains queryProject count, so other traffic such as the types
		// request doesn't end the wait; Volley reports a finished request whether it succeeded or
		// failed.
		RequestQueue.RequestFinishedListener<Object> l = r -> done[0] += r.getUrl().contains("queryProject") ? 1 : 0;
		// Registered before call runs, so a request that finishes at once is still counted.
		MyApp.getRequestQueue().addRequestFinishedListener(l);
		call.run();
		waitFor("list request", () -> done[0] > 0);
		// Removing the listener keeps this counter out of later waits.
		MyApp.getRequestQueue().removeRequestFinishedListener(l);
	}

	/**
	 * Logs in as the student, opens tab 2, waits for the six-row first page and checks its first
	 * title; main is set for the rest of the test.
	 */
	private View donateTab() {
		main = login(STUDENT);
		View v = tab(main, 2, DonateFragment.class).getView();
		waitFor("first page", () -> rows(v).size() == 6);
		assertEquals("为东城实验小学困难学生募集冬衣", rows(v).get(0));
		return v;
	}

	private static void click(View root, int pos) {
		ListView lv = (ListView) root.findViewById(R.id.lv);
		// performItemClick runs the list's item click listener with a freshly built row view,
		// position pos and id 0.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
	}

	private static View row(Activity m, int i, int id) {
		// i indexes laid-out child views, so the wait ends once the list has drawn more than i
		// rows; these match adapter positions only while the list is at the top.
		waitFor("row " + i, () -> ((ListView) m.findViewById(R.id.lv)).getChildCount() > i);
		return ((ListView) m.findViewById(R.id.lv)).getChildAt(i).findViewById(id);
	}

	private static String count(Activity m, int i) {
		return ((TextView) row(m, i, R.id.num)).getText().toString();
	}

	private static EditDialogFragment dialog(Activity m, int i) {
		// Tapping a row's count opens its dialog, looked up by the tag EditNameDialog on the
		// activity's fragment manager.
		tap(row(m, i, R.id.num));
		return (EditDialogFragment) m.getFragmentManager().findFragmentByTag("EditNameDialog");
	}

	private static void typeCount(Activity m, int i, String n) {
		// Types n into the dialog's count and confirms it with md_tv3.
		View dv = dialog(m, i).getView();
		((TextView) dv.findViewById(R.id.num)).setText(n);
		tap(dv.findViewById(R.id.md_tv3));
	}
}
