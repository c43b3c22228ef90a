/*
 * Robolectric tests check the policy news list on the main screen: its paging, its refresh,
 * recovery after a failed first load, and opening an item in WebViewActivity. PAGE1 and PAGE2 hold
 * the expected title and time of every row on the first and the load-more page. rows reads the
 * list through its adapter and skips its first and last positions, so both lists count item rows
 * only.
 */
package com.velrivex.edu.zhuxue.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.AppTestBase;
import com.velrivex.edu.zhuxue.LoginActivity;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class NewsTest extends AppTestBase {
	/**
	 * Six items per page; with the two non-item positions, a first page gives an adapter count of
	 * 6 + 2 = 8.
	 */
	private static final List<String> PAGE1 = Arrays.asList("关于做好秋季学期国家助学金评审工作的通知 2024-09-20 09:30:00",
			"家庭经济困难学生认定工作指南 2024-09-18 10:00:00", "学前教育幼儿资助政策解读 2024-09-15 08:45:00",
			"中等职业学校免学费政策问答 2024-09-10 09:00:00", "普通高中国家助学金申请流程 2024-09-06 11:10:00",
			"义务教育阶段寄宿生生活补助发放说明 2024-08-30 09:40:00");
	private static final List<String> PAGE2 = Arrays.asList("生源地信用助学贷款办理须知 2024-08-26 10:30:00",
			"新生入学绿色通道办理说明 2024-08-18 09:15:00", "残疾学生资助政策汇编 2024-08-12 08:30:00",
			"资助资金发放与公示要求 2024-08-02 10:00:00");

	@Test // the 首页 list shows the first six type-5 items, load-more appends the rest, refresh starts over
	public void listPagesAndRefreshes() {
		MainActivity main = login(STUDENT);
		ListView xlv = (ListView) main.findViewById(R.id.policy_view);
		waitFor("first page", () -> rows(xlv).size() == 6);
		assertEquals(PAGE1, rows(xlv));
		loadMore(xlv);
		// The first fragment of main's support fragment manager is taken to be the PolicyFragment.
		PolicyFragment policy = (PolicyFragment) main.getSupportFragmentManager().getFragments().get(0);
		policy.onRefresh();
		// Refresh must drop the list back to the first page, 8 positions, and a second load-more
		// must then append PAGE2 exactly once.
		waitFor("refresh", () -> xlv.getAdapter().getCount() == PAGE1.size() + 2);
		assertEquals(PAGE1, rows(xlv));
		loadMore(xlv);
	}

	@Test // with the network lost as the main screen opens, a pull up shows the next page once it is back
	public void loadMoreAfterAFailedFirstLoad() {
		// Logs in by hand instead of through login, so the network can be cut after the login
		// succeeds and before MainActivity is built.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, STUDENT);
		type(login, R.id.pwd, "123456");
		tap(login.findViewById(R.id.btlogin));
		waitFor("login", () -> nextStarted(login) != null);
		offline();
		MainActivity main = open(login, MainActivity.class);
		waitForToast("网络出现了问题");
		online();
		ListView xlv = (ListView) main.findViewById(R.id.policy_view);
		pullUp(xlv);
		// The pull up after a failed first load brings PAGE2 alone, not PAGE1.
		waitFor("more", () -> rows(xlv).equals(PAGE2));
	}

	@Test // a tap on the third row opens that item's page; back closes it
	public void thirdRowOpensItsPage() {
		MainActivity main = login(STUDENT);
		ListView xlv = (ListView) main.findViewById(R.id.policy_view);
		waitFor("first page", () -> rows(xlv).size() == 6);
		// Position 3 is the third item row, 学前教育幼儿资助政策解读, and its intent must carry id 3.
		xlv.performItemClick(xlv.getAdapter().getView(3, null, xlv), 3, 0);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("3", started.intent.getStringExtra("id"));
		// Robolectric only records the started intent, so the page is built directly from it.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
		// The page arrives through loadDataWithBaseURL, whose data must hold the item's title as a
		// heading.
		waitFor("page", () -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>学前教育幼儿资助政策解读</h1>"));
		tap(page.findViewById(R.id.back));
		assertTrue(page.isFinishing());
	}

	private static void loadMore(ListView xlv) {
		tap(xlv.getAdapter().getView(xlv.getAdapter().getCount() - 1, null, xlv));
		// Waits for more than 8 positions, then expects all ten items in order.
		waitFor("more", () -> xlv.getAdapter().getCount() > PAGE1.size() + 2);
		List<String> all = new ArrayList<>(PAGE1);
		all.addAll(PAGE2);
		assertEquals(all, rows(xlv));
	}

	private static List<String> rows(ListView xlv) {
		List<String> out = new ArrayList<>();
		// Starts at 1 and stops before the last position to leave out the two non-item positions;
		// a null adapter gives an empty list.
		for (int i = 1; xlv.getAdapter() != null && i < xlv.getAdapter().getCount() - 1; i++) {
			View v = xlv.getAdapter().getView(i, null, xlv);
			out.add(((TextView) v.findViewById(R.id.tittle)).getText() + " " + ((TextView) v.findViewById(R.id.datetime)).getText());
		}
		return out;
	}
}
