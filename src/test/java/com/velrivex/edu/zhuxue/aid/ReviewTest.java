/*
 * Exercises the review of aid applications. Applications are seeded straight into the server stub
 * by submit, then students, school admins and area admins log in and act through the aid tab's
 * list, ApproveActivity and CommentActivity. The list helpers read rows by skipping the adapter's
 * first and last positions, and image views are compared by the drawable resource id they were
 * created from. Child screens are built by hand from the intent recorded on their parent. The
 * fields started and toComment keep those intents so that giveBack can later deliver the child's
 * result code and data to the parent, which is what makes the list reload.
 */
package com.velrivex.edu.zhuxue.aid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velrivex.edu.zhuxue.AppTestBase;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.aid.approval.ApproveActivity;
import com.velrivex.edu.zhuxue.aid.approval.CommentActivity;
import com.velrivex.edu.zhuxue.aid.student.AidStuFragment;
import com.velrivex.edu.zhuxue.utility.conf.SystemConfig;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends AppTestBase {
	/**
	 * ON, OFF, GOU and CHA are drawable resource ids as strings, so they compare directly with
	 * what cell returns for an image view.
	 */
	private static final String STUDENT2 = "13800000004", ON = "" + R.drawable.xztg, OFF = "" + R.drawable.wxz;
	private static final String GOU = "" + R.drawable.gou, CHA = "" + R.drawable.cha;
	/**
	 * started is the intent of the latest openRow and toComment that of the latest comment; each
	 * call overwrites them, so giveBack(parent, child) pairs with the most recent openRow.
	 */
	private Intent started, toComment;

	@Test // the student's list holds only their own application; its row opens it read-only with details and images
	public void studentOpensOwnApplicationReadOnly() throws Exception {
		// The first application belongs to STUDENT2 and must not appear in STUDENT's list; only
		// STUDENT's carries an income image.
		submit(STUDENT2, "李小红", "国家助学金", false);
		submit(STUDENT, "张小明", "寄宿生生活补助", true);
		MainActivity main = login(STUDENT);
		ListView lv = aidList(main);
		assertEquals(asList("寄宿生生活补助 审核中"), rows(lv, R.id.tittle, R.id.status));
		// Position 1 is the first application, because position 0 is not an application row.
		ApproveActivity a = openRow(main, lv, 1);
		assertEquals(asList(View.INVISIBLE, View.INVISIBLE), asList(a.findViewById(R.id.approve).getVisibility(), a.findViewById(R.id.reject).getVisibility()));
		// The month income is derived: 30000 a year for 4 people is 7500 each, and 7500 / 12 =
		// 625.
		assertEquals("张小明 东城实验小学 五年级 30000 4 625 待老师审核", texts(a, R.id.Text_Name, R.id.Text_SchoolName, R.id.Text_Grade,
				R.id.Text_Income, R.id.Text_Population, R.id.Text_MonthIncome, R.id.Text_Status));
		assertEquals(asList(CHA, CHA, CHA), flags(a));
		GridView income = (GridView) a.findViewById(R.id.gridimg_income);
		waitFor("images", () -> income.getAdapter() != null);
		// Only an income image was uploaded, so the remark grid is empty while the income grid
		// holds the one PNG.
		assertEquals(0, ((GridView) a.findViewById(R.id.gridimg_remark)).getAdapter().getCount());
		assertEquals(1, income.getAdapter().getCount());
		NetworkImageView thumb = (NetworkImageView) income.getAdapter().getView(0, null, income).findViewById(R.id.image);
		assertTrue(thumb.getImageURL(), thumb.getImageURL().matches(".*/szeduzz/img/fund/thumb/\\d+_income.png"));
		income.performItemClick(thumb, 0, 0);
		AlertDialog big = ShadowAlertDialog.getLatestAlertDialog();
		// The enlarged image is the first child of the first child of the dialog's custom frame.
		NetworkImageView large = (NetworkImageView) ((ViewGroup) ((ViewGroup) big.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		assertTrue(big.isShowing());
		assertEquals(thumb.getImageURL().replace("thumb", "artwork"), large.getImageURL());
		// Width 8 matches the 8 by 8 PNG that submit uploads, so the real file was loaded and not
		// a placeholder.
		waitFor("large image", () -> large.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth() == 8);
	}

	@Test // the school admin ticks rows (全选 flips every tick) and approves the ticked two in one go
	public void schoolAdminApprovesTickedRowsAtOnce() throws Exception {
		for (String name : asList("张一", "张二", "张三")) submit(STUDENT, name, "国家助学金", false);
		MainActivity main = login(SCHOOL_ADMIN);
		ListView lv = aidList(main);
		// Rows come newest first and all start unticked.
		assertEquals(asList("张三 " + OFF, "张二 " + OFF, "张一 " + OFF), rows(lv, R.id.applier, R.id.checkbox));
		tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox));
		tap(main.findViewById(R.id.checkall));
		// Row 1 (张三) was ticked and 全选 flipped every tick, so 张三 is now off and the other two are
		// on.
		assertEquals(asList("张三 " + OFF, "张二 " + ON, "张一 " + ON), rows(lv, R.id.applier, R.id.checkbox));
		tap(main.findViewById(R.id.aproveall));
		// Approve-all sends only the two ticked rows, so after the reload only 张三 is left.
		waitForToast("审核助学信息成功");
		waitFor("reload", () -> rows(lv, R.id.applier).equals(asList("张三")));
		tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox));
		tap(main.findViewById(R.id.rejectall));
		waitFor("reload", () -> rows(lv, R.id.applier).isEmpty());
		// The area admin sees exactly the two rows the school admin approved; the rejected one is
		// gone.
		assertEquals(asList("张二", "张一"), rows(aidList(relogin(AREA_ADMIN)), R.id.applier));
	}

	@Test // the school admin approves one application, then the area admin; the student sees 已完成
	public void approvalGoesThroughBothReviewers() throws Exception {
		submit(STUDENT, "张小明", "国家助学金", false);
		// Each reviewer in turn opens the same application, and the status text shows whose turn
		// it is.
		for (String user : asList(SCHOOL_ADMIN, AREA_ADMIN)) {
			MainActivity main = relogin(user);
			ListView lv = aidList(main);
			ApproveActivity a = openRow(main, lv, 1);
			assertEquals(SCHOOL_ADMIN.equals(user) ? "待老师审核" : "待区域老师审核", text(a, R.id.Text_Status));
			tap(a.findViewById(R.id.approve));
			waitFor("approval", a::isFinishing);
			assertEquals("审核助学信息成功", toast());
			// Handing the finished screen's result back to MainActivity is what reloads the list,
			// which then has no row left.
			giveBack(main, a);
			waitFor("reload", () -> rows(lv, R.id.applier).isEmpty());
		}
		MainActivity student = relogin(STUDENT);
		ListView slv = aidList(student);
		assertEquals(asList("已完成"), rows(slv, R.id.status));
		ApproveActivity done = openRow(student, slv, 1);
		assertEquals("审核完成", text(done, R.id.Text_Status));
		// The approval date is shown as date and time to the second.
		assertTrue(text(done, R.id.Text_ApproveDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test // a rejection needs an opinion of 5+ characters (fewer send nothing, 返回 keeps the review open); it shows 被驳回
	public void rejectionNeedsFiveCharacters() throws Exception {
		// The returned id is used at the end to read the stored opinion from the stub.
		String id = submit(STUDENT, "张小明", "国家助学金", false);
		MainActivity main = login(SCHOOL_ADMIN);
		ListView lv = aidList(main);
		ApproveActivity a = openRow(main, lv, 1);
		CommentActivity c = comment(a);
		tap(c.findViewById(R.id.next));
		assertEquals("请输入驳回意见", toast());
		type(c, R.id.opinion, "材料不全");
		tap(c.findViewById(R.id.next));
		// 材料不全 has four characters, one short of the minimum of five.
		assertEquals("你的驳回意见不能少于5个字", toast());
		tap(c.findViewById(R.id.previous));
		// Going back from the opinion screen returns a result that leaves ApproveActivity open.
		giveBack(a, toComment, c);
		assertFalse(a.isFinishing());
		// Opens a fresh opinion screen, which overwrites toComment with its intent.
		c = comment(a);
		type(c, R.id.opinion, "收入证明不全");
		tap(c.findViewById(R.id.next));
		waitForToast("驳回成功");
		giveBack(a, toComment, c);
		// After a successful rejection, the same hand-back finishes ApproveActivity.
		assertTrue(a.isFinishing());
		giveBack(main, a);
		waitFor("reload", () -> rows(lv, R.id.applier).isEmpty());
		// Reads the stored opinion through the stub with a new student session, independent of the
		// app.
		assertEquals("收入证明不全", call(stubSession(STUDENT), "fund/getFundByID.action", "id=" + id).getJSONArray("data").getJSONObject(0).getString("OPINION"));
		assertEquals(asList("被驳回"), rows(aidList(relogin(STUDENT)), R.id.status));
	}

	@Test // who sees what: area admins see only school-approved rows and no 申请, school admins their school's; a second approval is refused
	public void eachReviewerSeesWhatWaitsForThem() throws Exception {
		submit(STUDENT2, "李小红", "国家助学金", false);
		submit(STUDENT, "张小明", "国家助学金", false);
		MainActivity area = login(AREA_ADMIN);
		// Neither application has passed the school admin yet, so the area admin's list is empty.
		assertEquals(asList(), rows(aidList(area), R.id.applier));
		assertEquals(View.INVISIBLE, area.findViewById(R.id.apply).getVisibility());
		MainActivity school = relogin(SCHOOL_ADMIN);
		ListView lv = aidList(school);
		// The school admin's list shows 张小明 only, not STUDENT2's application.
		assertEquals(asList("张小明"), rows(lv, R.id.applier));
		assertEquals(View.VISIBLE, school.findViewById(R.id.apply).getVisibility());
		// Two review screens for the same row: the first approval succeeds and the second is
		// refused, so the second screen stays open.
		ApproveActivity first = openRow(school, lv, 1), second = openRow(school, lv, 1);
		tap(first.findViewById(R.id.approve));
		waitForToast("审核助学信息成功");
		tap(second.findViewById(R.id.approve));
		waitForToast("审核助学信息失败");
		assertFalse(second.isFinishing());
		MainActivity student2 = relogin(STUDENT2);
		ApproveActivity own = openRow(student2, aidList(student2), 1);
		// STUDENT2's application was sent without income or population, and the month income shows
		// 0.
		assertEquals("李小红 0 待老师审核", texts(own, R.id.Text_Name, R.id.Text_MonthIncome, R.id.Text_Status));
		assertEquals(asList(GOU, CHA, GOU), flags(own));
	}

	@Test // paging and search: seven applications come six a page, load-more adds the seventh, search keeps the applicant's rows
	public void searchAndLoadMoreGiveTheRightRows() throws Exception {
		// Odd i gives applicant 张, even gives 王, and the category names run 类别1 to 类别7.
		for (int i = 1; i <= 7; i++) submit(STUDENT, (i % 2 == 0 ? "王" : "张") + i, "类别" + i, false);
		MainActivity student = login(STUDENT);
		ListView slv = aidList(student);
		// The first page holds the six newest applications.
		assertEquals(asList("类别7", "类别6", "类别5", "类别4", "类别3", "类别2"), rows(slv, R.id.tittle));
		// The footer is the adapter's last position; tapping it loads the next page, which adds
		// 类别1.
		tap(footer(slv));
		waitFor("more", () -> rows(slv, R.id.tittle).size() == 7);
		assertEquals("类别1", rows(slv, R.id.tittle).get(6));
		for (Fragment f : student.getSupportFragmentManager().getFragments())
			if (f instanceof AidStuFragment) ((AidStuFragment) f).onRefresh();
		// onRefresh goes back to the first page, so the list holds six rows again.
		waitFor("refresh", () -> rows(slv, R.id.tittle).size() == 6);
		search(student, "王");
		// Searching 王 keeps only the even-numbered applications.
		waitFor("search", () -> rows(slv, R.id.tittle).equals(asList("类别6", "类别4", "类别2")));
		MainActivity school = relogin(SCHOOL_ADMIN);
		ListView lv = aidList(school);
		tap(footer(lv));
		waitFor("more", () -> rows(lv, R.id.applier).equals(asList("张7", "王6", "张5", "王4", "张3", "王2", "张1")));
		search(school, "王");
		waitFor("search", () -> rows(lv, R.id.applier).equals(asList("王6", "王4", "王2")));
		// The search matched only three rows, so a further load must add nothing. The condition
		// turns true only after 1.5 seconds of real time, which gives a late page time to arrive
		// before the unchanged rows are checked.
		tap(footer(lv));
		long until = System.currentTimeMillis() + 1500;
		waitFor("second page of the search", () -> System.currentTimeMillis() > until);
		assertEquals(asList("王6", "王4", "王2"), rows(lv, R.id.applier));
	}

	@Test // a first load lost to the network leaves no list: pulling up once the network is back shows one
	public void loadMoreAfterAFailedFirstLoad() {
		// Runs for a student and a school admin, whose aid tabs show different fragments.
		for (String user : asList(STUDENT, SCHOOL_ADMIN)) {
			online();
			MainActivity main = relogin(user);
			// Going offline before the tab opens makes its first load fail; resetting the toasts
			// lets waitForToast see only that failure.
			offline();
			ShadowToast.reset();
			((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
			waitForToast("获取助学信息失败");
			online();
			ListView lv = (ListView) main.findViewById(R.id.lv);
			// Pulling up with the network back must set the list's adapter, which the failed first
			// load left unset.
			pullUp(lv);
			waitFor("list", () -> lv.getAdapter() != null);
		}
	}

	/**
	 * Clearing the flag makes login go through the form for the new user instead of skipping it.
	 */
	private MainActivity relogin(String user) {
		SystemConfig.isLogin = false;
		return login(user);
	}

	/**
	 * Selects the aid tab and waits until its ListView exists and has an adapter.
	 */
	private static ListView aidList(MainActivity main) {
		((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
		waitFor("list", () -> main.findViewById(R.id.lv) != null && ((ListView) main.findViewById(R.id.lv)).getAdapter() != null);
		return (ListView) main.findViewById(R.id.lv);
	}

	private static View footer(ListView lv) {
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static void search(Activity main, String query) {
		((SearchView) main.findViewById(R.id.sv)).setQuery(query, true);
	}

	/**
	 * Clicks the row and builds ApproveActivity from a copy of the recorded intent, which started
	 * keeps for giveBack. It waits until the status text is filled, which shows the details have
	 * arrived.
	 */
	private ApproveActivity openRow(Activity main, ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		ApproveActivity a = Robolectric.buildActivity(ApproveActivity.class, new Intent(started)).setup().get();
		waitFor("details", () -> !text(a, R.id.Text_Status).isEmpty());
		return a;
	}

	private CommentActivity comment(ApproveActivity a) {
		tap(a.findViewById(R.id.reject));
		toComment = shadowOf(a).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
	}

	private void giveBack(Activity parent, Activity child) {
		giveBack(parent, started, child);
	}

	/**
	 * Delivers the child's result code and data to the parent as the reply to the given intent.
	 */
	private static void giveBack(Activity parent, Intent intent, Activity child) {
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Joins the given cells of each row with spaces and skips the adapter's first and last
	 * positions. With three applications the count is 5, so rows 1 to 3 are read. A missing
	 * adapter gives an empty list.
	 */
	private static List<String> rows(ListView lv, int... ids) {
		List<String> out = new ArrayList<>();
		for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			List<String> cells = new ArrayList<>();
			for (int id : ids) cells.add(cell(row.findViewById(id)));
			out.add(String.join(" ", cells));
		}
		return out;
	}

	/**
	 * A TextView gives its text, any other view is treated as an ImageView and gives its
	 * drawable's resource id through Robolectric's shadow.
	 */
	private static String cell(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString() : "" + shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static String texts(Activity a, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) out.add(text(a, id));
		return String.join(" ", out);
	}

	private static List<String> flags(Activity a) {
		// The three flag images in the order civil, cdpf, history.
		return asList(cell(a.findViewById(R.id.civil_img)), cell(a.findViewById(R.id.cdpf_img)), cell(a.findViewById(R.id.history_img)));
	}

	/**
	 * Seeds an application through the stub under a new session of the user. With image set, it
	 * first uploads an 8 by 8 PNG as a multipart body with boundary B and sends income 30000 and
	 * population 4. Without it, both fields are sent empty. It returns the new application's id
	 * taken from the reply's data.
	 */
	private String submit(String user, String applier, String type, boolean image) throws Exception {
		String cookie = stubSession(user);
		if (image) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write("--B\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"income.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes("UTF-8"));
			body.write(png.toByteArray());
			body.write("\r\n--B--\r\n".getBytes("UTF-8"));
			reply(connect(cookie, "upload/uploadFileIncomeAttach.action", "multipart/form-data; boundary=B", body.toByteArray()));
		}
		String form = "fund.PROJECT_TYPE=1&fund.PROJECT_TYPE_NAME=" + URLEncoder.encode(type, "UTF-8") + "&fund.APPLIER="
				+ URLEncoder.encode(applier, "UTF-8") + "&fund.INCOME=" + (image ? "30000&fund.POPULATION=4" : "&fund.POPULATION=") + "&green=0";
		return call(cookie, "fund/fundApply.action", form).getString("data");
	}

	/**
	 * Fails the test with the reply text unless the stub reports success.
	 */
	private JSONObject call(String cookie, String action, String form) throws Exception {
		JSONObject reply = stubCall(cookie, action, form);
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply;
	}
}
