/*
 * Walks the aid application steps under Robolectric: from the aid tab through Apply1 to Apply5,
 * the green-channel screen, the school picker and the image grids, then checks what the server
 * stub stored. Each child activity is built from the intent its parent recorded. The parents and
 * intents maps remember who started it, so back can return its result code and data to that
 * parent; this is how 上一步 and finished submissions travel up the chain. home sets main and tab to
 * the logged-in MainActivity and its visible aid fragment. Images are fed by faking album or
 * camera results with small PNGs written to the cache directory.
 */
package com.velrivex.edu.zhuxue.aid.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.velrivex.edu.zhuxue.AppTestBase;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.donate.SpinnerOption;
import com.velrivex.edu.zhuxue.utility.SpUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.image.CameraPermission;
import com.velrivex.edu.zhuxue.utility.previewsearch.PreviewSearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTestBase {
	/**
	 * Both maps are keyed by child activity: next fills them and back reads them.
	 */
	private final Map<Activity, Activity> parents = new HashMap<>();
	private final Map<Activity, Intent> intents = new HashMap<>();
	private MainActivity main;
	private Fragment tab;
	/**
	 * Counter that gives each PNG its own file name, so no two images share a file.
	 */
	private int pics;

	@Test // a student fills Apply1..5 with two income and one special image, picks a school, submits
	public void studentApplies() throws Exception {
		grant();
		Apply2Activity a2 = apply2(student(STUDENT));
		tap(a2.findViewById(R.id.edit2));
		PreviewSearchActivity ps = next(a2, PreviewSearchActivity.class);
		ListView schools = ps.findViewById(R.id.lv);
		// Waits for the full school list first, so the search below has something to narrow to one
		// row.
		waitFor("all schools", () -> schools.getCount() > 1);
		((SearchView) ps.findViewById(R.id.sv)).setQuery("第一", true);
		waitFor("schools", () -> schools.getCount() == 1);
		schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
		// Choosing a school ends the picker with 26001; back passes it on so Apply2 shows the
		// school.
		assertEquals(26001, shadowOf(ps).getResultCode());
		back(ps);
		assertEquals("东城第一中学", text(a2, R.id.edit2));
		Apply3Activity a3 = step(a2, Apply3Activity.class);
		type(a3, R.id.edit1, "36000");
		type(a3, R.id.edit2, "3");
		// One image comes from the camera and one from the album.
		addImage(a3, R.id.fileupload, true);
		addImage(a3, R.id.fileupload, false);
		Apply4Activity a4 = step(a3, Apply4Activity.class);
		type(a4, R.id.Text_Remark, "父亲失业");
		addImage(a4, R.id.gimgView, false);
		Apply5Activity a5 = step(a4, Apply5Activity.class);
		// The month income is derived: 36000 a year for 3 people is 12000 each, and 12000 / 12 =
		// 1000.
		assertEquals("国家助学金 110101201001011234 张小明 东城区 东城第一中学 五年级 二班 36000 3 1000 父亲失业 否 否 否",
				texts(a5, R.id.Text_Project_Type_Name, R.id.Text_IDCard, R.id.Text_Name, R.id.Text_Area, R.id.Text_SchoolName,
						R.id.Text_Grade, R.id.Text_Class, R.id.Text_Income, R.id.Text_Population, R.id.Text_MonthIncome,
						R.id.Text_Remark, R.id.Text_Civil, R.id.Text_Cdpf, R.id.Text_History));
		assertEquals(2, cells(a5, R.id.gridimgIncome));
		assertEquals(1, cells(a5, R.id.gridimgSpecial));
		submit(a5);
		ListView list = tab.getView().findViewById(R.id.lv);
		assertEquals("国家助学金 审核中", texts(list.getAdapter().getView(1, null, list), R.id.tittle, R.id.status));
		JSONArray attach = get("fund/getFundAttachByID.action?id=1").getJSONArray("data");
		// The types are sorted, so the two income images and the one special image give [1, 1, 2]
		// whatever order the stub returns.
		assertEquals("[1, 1, 2]", types(attach));
		assertEquals("东城第一中学", get("fund/getFundByID.action?id=1").getJSONArray("data").getJSONObject(0).getString("SCHOOL_NAME"));
	}

	@Test // as a school admin, Apply1 asks for id card and name, Apply2 holds the admin's school and area and keeps its entries on back; a household of 0 has no month income
	public void schoolAdminApplies() throws Exception {
		Apply1Activity a1 = start(SCHOOL_ADMIN, R.id.apply, Apply1Activity.class);
		waitFor("project types", () -> ((Spinner) a1.findViewById(R.id.edit1)).getAdapter() != null);
		tap(a1.findViewById(R.id.next));
		// The id card is checked first, the name second, and neither missing field starts a step.
		assertEquals("请输入身份证", toast());
		type(a1, R.id.edit2, "110101201101015678");
		tap(a1.findViewById(R.id.next));
		assertEquals("请输入申请人姓名", toast());
		assertNull(nextStarted(a1));
		type(a1, R.id.edit3, "陈小华");
		Apply2Activity a2 = apply2(a1);
		Spinner area = a2.findViewById(R.id.edit1);
		// For a school admin the area spinner is preset and disabled, and the school field is
		// already filled.
		assertEquals("东城区 false 东城实验小学", ((SpinnerOption) area.getSelectedItem()).getText() + " " + area.isEnabled()
				+ " " + text(a2, R.id.edit2));
		tap(a2.findViewById(R.id.edit2));
		// Tapping the school field starts no picker for a school admin.
		assertNull(nextStarted(a2));
		type(a2, R.id.edit3, "三年级");
		type(a2, R.id.edit4, "一班");
		tap(a2.findViewById(R.id.previous));
		assertEquals(12001, shadowOf(a2).getResultCode());
		back(a2);
		a2 = apply2(a1);
		// Apply2 was left with 上一步 and opened again, and the grade and class typed before are
		// still there.
		assertEquals("三年级 一班", texts(a2, R.id.edit3, R.id.edit4));
		Apply3Activity a3 = step(a2, Apply3Activity.class);
		type(a3, R.id.edit1, "12000");
		type(a3, R.id.edit2, "0");
		Apply5Activity a5 = step(step(a3, Apply4Activity.class), Apply5Activity.class);
		// With a household of 0 the month income stays empty instead of being computed.
		assertEquals("", text(a5, R.id.Text_MonthIncome));
		submit(a5);
		JSONObject row = get("fund/getFundList.action?page=1&rows=6").getJSONArray("data").getJSONObject(0);
		assertEquals("陈小华 2", row.getString("APPLIER") + " " + row.getString("STATE"));
	}

	@Test // civil "1" goes from Apply2 straight to Apply5, which goes back with 13001 and still submits
	public void civilStudentSkipsSteps3And4() throws Exception {
		Apply2Activity a2 = apply2(student("13800000004"));
		// For this account Apply2's 下一步 goes straight to Apply5.
		Apply5Activity a5 = step(a2, Apply5Activity.class);
		assertEquals("西城区 西城实验中学 是 否 是", texts(a5, R.id.Text_Area, R.id.Text_SchoolName, R.id.Text_Civil,
				R.id.Text_Cdpf, R.id.Text_History));
		tap(a5.findViewById(R.id.previous));
		assertEquals(13001, shadowOf(a5).getResultCode());
		back(a5);
		// After going back with 13001, stepping forward again still reaches Apply5, and it
		// submits.
		submit(step(a2, Apply5Activity.class));
	}

	@Test // an empty remark is refused; a failed upload is told and tried again; with images and without, both arrive green
	public void greenChannel() throws Exception {
		grant();
		GreenApplyWayActivity g = start(STUDENT, R.id.green, GreenApplyWayActivity.class);
		tap(g.findViewById(R.id.next));
		assertEquals("请填写特殊情况", toast());
		// The refused empty remark stored nothing on the server.
		assertEquals(0, get("fund/getFundList.action").getJSONArray("data").length());
		type(g, R.id.Text_Remark, "家中遭灾");
		addImage(g, R.id.gimgView, false);
		addImage(g, R.id.gimgView, true);
		offline();
		// The count is taken before the tap, so the wait below counts only the two upload
		// failures.
		int shown = ShadowToast.shownToastCount();
		tap(g.findViewById(R.id.next));
		// both uploads fail before the network is back, so none of them is stored
		waitFor("two failed uploads", () -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals("提交失败", toast());
		online();
		// Submitting again once online succeeds.
		submit(g);
		tap(tab.getView().findViewById(R.id.green));
		// A second green application, sent without images.
		GreenApplyWayActivity g2 = next(main, GreenApplyWayActivity.class);
		type(g2, R.id.Text_Remark, "父母双亡");
		submit(g2);
		JSONArray rows = get("fund/getFundList.action").getJSONArray("data");
		assertEquals("3 3", rows.getJSONObject(0).getString("COLOR") + " " + rows.getJSONObject(1).getString("COLOR"));
		// The first application's two images are stored as type 2 and the second has none.
		assertEquals("[2, 2]", types(get("fund/getFundAttachByID.action?id=1").getJSONArray("data")));
		assertEquals("[]", types(get("fund/getFundAttachByID.action?id=2").getJSONArray("data")));
	}

	@Test // each step's empty field toasts and starts nothing; back keeps text and images; a refused submit stays
	public void stepChecksAndBack() throws Exception {
		grant();
		Apply2Activity a2 = apply2(student(STUDENT));
		type(a2, R.id.edit3, "");
		tap(a2.findViewById(R.id.next));
		// The empty fields are reported in the order grade, class, school, and none of them starts
		// Apply3.
		assertEquals("请输入年级", toast());
		type(a2, R.id.edit3, "六年级");
		type(a2, R.id.edit4, "");
		tap(a2.findViewById(R.id.next));
		assertEquals("请输入班级", toast());
		type(a2, R.id.edit4, "一班");
		((TextView) a2.findViewById(R.id.edit2)).setText("");
		tap(a2.findViewById(R.id.next));
		assertEquals("请输入学校", toast());
		assertNull(nextStarted(a2));
		((TextView) a2.findViewById(R.id.edit2)).setText("东城实验小学");
		Apply3Activity a3 = step(a2, Apply3Activity.class);
		tap(a3.findViewById(R.id.next));
		assertEquals("请输入家庭年收入", toast());
		type(a3, R.id.edit1, "36000");
		tap(a3.findViewById(R.id.next));
		assertEquals("请输入家庭人数", toast());
		type(a3, R.id.edit2, "三");
		tap(a3.findViewById(R.id.next));
		// Five toasts from grade, class, school, income and population; the tap with 三 adds none
		// and still starts nothing.
		assertEquals(5, ShadowToast.shownToastCount());
		assertNull(nextStarted(a3));
		type(a3, R.id.edit2, "3");
		addImage(a3, R.id.fileupload, false);
		Apply4Activity a4 = step(a3, Apply4Activity.class);
		type(a4, R.id.Text_Remark, "备注");
		addImage(a4, R.id.gimgView, false);
		Apply5Activity a5 = step(a4, Apply5Activity.class);
		tap(a5.findViewById(R.id.previous));
		// Each 上一步 has its own result code, 15001, 14001 and 13001, walking back to Apply2.
		assertEquals(15001, shadowOf(a5).getResultCode());
		back(a5);
		tap(a4.findViewById(R.id.previous));
		assertEquals(14001, shadowOf(a4).getResultCode());
		back(a4);
		tap(a3.findViewById(R.id.previous));
		assertEquals(13001, shadowOf(a3).getResultCode());
		back(a3);
		a3 = step(a2, Apply3Activity.class);
		// An editable grid counts its add tile, so one image gives 2; Apply5's review grids below
		// count images only.
		assertEquals("36000 3 2", texts(a3, R.id.edit1, R.id.edit2) + " " + cells(a3, R.id.fileupload));
		a4 = step(a3, Apply4Activity.class);
		assertEquals("备注 2", text(a4, R.id.Text_Remark) + " " + cells(a4, R.id.gimgView));
		a5 = step(a4, Apply5Activity.class);
		assertEquals("六年级 一班 1 1", texts(a5, R.id.Text_Grade, R.id.Text_Class) + " " + cells(a5, R.id.gridimgIncome)
				+ " " + cells(a5, R.id.gridimgSpecial));
		get("jsp/tuichu.jsp");
		// The preceding stub request is what sets this submit apart from the successful ones. The
		// submit toasts failure, and Apply5 stays open with its button enabled again.
		tap(a5.findViewById(R.id.submit));
		waitForToast("提交失败");
		assertFalse(a5.isFinishing());
		assertTrue(a5.findViewById(R.id.submit).isEnabled());
	}

	@Test // the album asks for its permission first; six images drop the add tile, removing one brings it back
	public void imageGrid() throws Exception {
		GreenApplyWayActivity g = start(STUDENT, R.id.green, GreenApplyWayActivity.class);
		GridView grid = g.findViewById(R.id.gimgView);
		// The empty grid's only cell is the add tile, so this opens the popup, and choosing the
		// album first asks for storage permission.
		cell(grid, 0);
		tap(popup().findViewById(R.id.mine_change_head_takeImage));
		String[] asked = shadowOf(g).getLastRequestedPermission().requestedPermissions;
		// Drops any plain start record, so nextStarted below sees only what the denial started.
		shadowOf(g).getNextStartedActivity();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
		// Request code 102 with a denial toasts and starts nothing.
		g.onRequestPermissionsResult(102, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("没有读取存储权限", toast());
		assertNull(nextStarted(g));
		grant();
		g.onRequestPermissionsResult(102, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
		// After the grant, the album is opened with ACTION_PICK and request code 26.
		assertEquals(Intent.ACTION_PICK + " 26", pick.intent.getAction() + " " + pick.requestCode);
		shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("big.png", 3000))));
		// A 3000-pixel-wide image is shown 750 pixels wide.
		assertEquals(750, ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image))
				.getDrawable()).getBitmap().getWidth());
		// Five more images, the last from the camera, make six, and the add tile is gone, so the
		// count is 6.
		for (int i = 1; i < 6; i++) addImage(g, R.id.gimgView, i == 5);
		assertEquals(6, cells(g, R.id.gimgView));
		// Tapping an image, not the add tile, opens no popup but a dialog whose negative button
		// removes the image.
		cell(grid, 5);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		// Five images plus the returned add tile again make 6 cells; adding one gives six images
		// and no tile.
		assertEquals(6, cells(g, R.id.gimgView));
		addImage(g, R.id.gimgView, false);
		assertEquals(6, cells(g, R.id.gimgView));
	}

	@Test // a lost network leaves the type and area spinners empty; 下一步 asks for them, 上一步 still goes back
	public void spinnersWithoutOptions() throws Exception {
		home(SCHOOL_ADMIN);
		// Going offline after login leaves Apply1's project-type spinner without options.
		offline();
		Apply1Activity a1 = open(R.id.apply, Apply1Activity.class);
		type(a1, R.id.edit2, "110101201101015678");
		type(a1, R.id.edit3, "陈小华");
		tap(a1.findViewById(R.id.next));
		assertEquals("请选择项目类别", toast());
		assertNull(nextStarted(a1));
		online();
		Apply1Activity b1 = open(R.id.apply, Apply1Activity.class);
		waitFor("project types", () -> ((Spinner) b1.findViewById(R.id.edit1)).getAdapter() != null);
		type(b1, R.id.edit2, "110101201101015678");
		type(b1, R.id.edit3, "陈小华");
		// Going offline before Apply2 opens leaves its area spinner empty.
		offline();
		Apply2Activity a2 = step(b1, Apply2Activity.class);
		type(a2, R.id.edit3, "三年级");
		type(a2, R.id.edit4, "一班");
		tap(a2.findViewById(R.id.next));
		assertEquals("请选择所属辖区", toast());
		assertNull(nextStarted(a2));
		tap(a2.findViewById(R.id.previous));
		assertEquals(12001, shadowOf(a2).getResultCode());
	}

	@Test // six images on steps 3 and 4 come back after 上一步 and 下一步; a tap previews, one can be swapped
	public void sixImagesComeBack() throws Exception {
		grant();
		Apply2Activity a2 = apply2(student(STUDENT));
		Apply3Activity a3 = step(a2, Apply3Activity.class);
		type(a3, R.id.edit1, "36000");
		type(a3, R.id.edit2, "3");
		for (int i = 0; i < 6; i++) addImage(a3, R.id.fileupload, false);
		Apply4Activity a4 = step(a3, Apply4Activity.class);
		for (int i = 0; i < 6; i++) addImage(a4, R.id.gimgView, false);
		Activity a = step(a4, Apply5Activity.class);
		// Walks back from Apply5 to Apply2, each 上一步 result going to the screen that started it.
		while (a != a2) {
			tap(a.findViewById(R.id.previous));
			a = back(a);
		}
		a3 = step(a2, Apply3Activity.class);
		swapLast(a3, R.id.fileupload);
		a4 = step(a3, Apply4Activity.class);
		swapLast(a4, R.id.gimgView);
		Apply5Activity a5 = step(a4, Apply5Activity.class);
		// Both six-image sets came through the walk back and forth and the swaps.
		assertEquals("6 6", cells(a5, R.id.gridimgIncome) + " " + cells(a5, R.id.gridimgSpecial));
	}

	/** Taps the last of six images, which previews it, deletes it and adds another in its place. */
	private void swapLast(Activity a, int gridId) throws Exception {
		assertEquals(6, cells(a, gridId));
		cell(a.findViewById(gridId), 5);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		addImage(a, gridId, false);
		assertEquals(6, cells(a, gridId));
	}

	/**
	 * Waits for the project types and the prefilled name, so Apply1 is ready to go on.
	 */
	private Apply1Activity student(String user) {
		Apply1Activity a1 = start(user, R.id.apply, Apply1Activity.class);
		waitFor("student data", () -> ((Spinner) a1.findViewById(R.id.edit1)).getAdapter() != null && !text(a1, R.id.edit3).isEmpty());
		return a1;
	}

	/**
	 * Waits for the area spinner and for the logged-in user's civil flag, which decides where
	 * Apply2's 下一步 leads.
	 */
	private Apply2Activity apply2(Apply1Activity a1) {
		Apply2Activity a2 = step(a1, Apply2Activity.class);
		waitFor("areas and flags", () -> ((Spinner) a2.findViewById(R.id.edit1)).getAdapter() != null && MyApp.getUserLogin().getCivil() != null);
		return a2;
	}

	private <T extends Activity> T start(String user, int button, Class<T> cls) {
		home(user);
		return open(button, cls);
	}

	/** Logs in and shows the 助学 tab with its list. */
	private void home(String user) {
		main = login(user);
		((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
		waitFor("助学 tab", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(Fragment::isVisible));
		// The visible fragment after selecting tab 1 becomes tab, the source of every button open
		// and submit use.
		tab = main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().get();
		ListView list = tab.getView().findViewById(R.id.lv);
		waitFor("the list", () -> list.getAdapter() != null);
	}

	private <T extends Activity> T open(int button, Class<T> cls) {
		tap(tab.getView().findViewById(button));
		return next(main, cls);
	}

	/**
	 * Taps the screen's 下一步 and returns the activity it started.
	 */
	private <T extends Activity> T step(Activity from, Class<T> cls) {
		tap(from.findViewById(R.id.next));
		return next(from, cls);
	}

	/**
	 * Waits until the latest start is cls, then takes its for-result intent. Robolectric records a
	 * for-result start in its plain queue too, so both queues are popped to keep them in step. The
	 * child is built from a copy of the intent, and the maps remember its parent and intent for
	 * back.
	 */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> nextStarted(from) != null && cls.getName().equals(nextStarted(from).getComponent().getClassName()));
		shadowOf(from).getNextStartedActivity();
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		T child = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
		parents.put(child, from);
		intents.put(child, intent);
		return child;
	}

	/**
	 * Requires that the child has finished; it returns the parent so callers can walk up the
	 * chain.
	 */
	private Activity back(Activity child) {
		assertTrue(child.isFinishing());
		Activity parent = parents.get(child);
		shadowOf(parent).receiveResult(intents.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return parent;
	}

	/**
	 * Apply5 is submitted with its submit button, the green screen with 下一步. Every activity from
	 * the last one up to MainActivity must have ended with 16000. Only a student's tab is then
	 * expected to show one more row.
	 */
	private void submit(Activity last) {
		tap(last.findViewById(last instanceof Apply5Activity ? R.id.submit : R.id.next));
		waitFor("finish", last::isFinishing);
		assertEquals("申请成功", toast());
		for (Activity a = last; a != main; a = back(a)) assertEquals(16000, shadowOf(a).getResultCode());
		ListView list = tab.getView().findViewById(R.id.lv);
		int rows = list.getAdapter().getCount();
		if (tab.getClass().getSimpleName().equals("AidStuFragment")) waitFor("reload", () -> list.getAdapter().getCount() == rows + 1);
	}

	private void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void cell(GridView grid, int i) {
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
	}

	private static int cells(Activity a, int grid) {
		return ((AdapterView<?>) a.findViewById(grid)).getAdapter().getCount();
	}

	/**
	 * Clears FileProvider's static sCache, so the next lookup builds its paths for the current
	 * application. It taps the last cell, the add tile, and chooses camera or album in the popup.
	 * A camera result carries no data: the image is a PNG moved to the activity's private
	 * capturePath. An album result carries the PNG's file Uri.
	 */
	private void addImage(Activity a, int gridId, boolean camera) throws Exception {
		GridView grid = a.findViewById(gridId);
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		cell(grid, grid.getAdapter().getCount() - 1);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		tap(popup().findViewById(camera ? R.id.mine_change_head_takePhoto : R.id.mine_change_head_takeImage));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Drops the plain record of the same start, as next does.
		shadowOf(a).getNextStartedActivity();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 25", r.intent.getAction() + " " + r.requestCode);
			Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertEquals("com.velrivex.edu.zhuxue.fileprovider", out.getAuthority());
			Field path = CameraPermission.class.getDeclaredField("capturePath");
			path.setAccessible(true);
			File f = png("p" + pics++ + ".png", 40);
			// The rename must succeed, or the activity would find no image at its capture path.
			assertTrue(f.renameTo(new File((String) path.get(a))));
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		} else {
			shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("p" + pics++ + ".png", 40))));
		}
	}

	/**
	 * Writes a width by 20 bitmap as a PNG at full quality into the cache directory.
	 */
	private static File png(String name, int width) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	/**
	 * Joins the texts with single spaces and no leading space.
	 */
	private static String texts(View root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
		return s.toString();
	}

	private static String types(JSONArray attach) throws Exception {
		String[] t = new String[attach.length()];
		for (int i = 0; i < t.length; i++) t[i] = attach.getJSONObject(i).getString("ATTACHTYPE");
		java.util.Arrays.sort(t);
		return java.util.Arrays.toString(t);
	}

	/**
	 * Uses the session the app stored, so each request acts as the logged-in user.
	 */
	private JSONObject get(String action) throws Exception {
		return stubCall(SpUtil.getValue("sessionid", MyApp.getContext()), action, null);
	}
}
