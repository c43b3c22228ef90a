/*
 * Lists the user's donation history in a paged pull-to-refresh list, all backed by one ArrayList.
 * onCreate sends a GET for the first six rows. Refresh, load more and search each POST start,
 * count and the search text to the same URL, and the mode code decides whether the list is
 * replaced or extended. count is the number of pages loaded after the first, and startRow is count
 * times pageRows. A failed load more undoes the count step, so the next attempt asks for the same
 * page again.
 */
package com.velrivex.edu.zhuxue.history.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.xlistviewlibrary.view.XListView;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.mine.MineFragment;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐助历史记录
 * 
 */
public class DonateActivity extends Activity implements XListView.IXListViewListener {
	private ImageView ivBack;
	private XListView xlv;
	private TextView textView;
	private List<DonateRowData> list;
	private RequestQueue requestQueue;
	private Handler mhandler;
	private DonateAdapter dad;
	private SearchView searchView;

	private String actionUrl = "donator/getDonateHisByID.action";
	/**
	 * Built once, when the activity object is created, from the base path MyApp returns.
	 */
	private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

	private int startRow = 0;
	private int count = 0;
	private int pageRows = 6;// 分页的默认行数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raise_project);
		initView();
		setProperty();
		addListener();
		initData();
	}

	private void initData() {
		// Asks for the first page directly; the start and count here match startRow 0 and pageRows
		// 6.
		MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl + "?start=0&count=6", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// When success is false the method returns before any adapter is set, so dad
					// stays null.
					if (object.getBoolean("success")) {
						JSONArray jarr = object.getJSONArray("data");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = jarr.getJSONObject(i);
							// If a key is missing, a JSONException ends the load as a failure.
							list.add(new DonateRowData(obj.getInt("ID") + "", obj.getString("TITTLE"), obj.getString("CREATE_DATETIME")));
						}
					} else {
						Toast.makeText(DonateActivity.this, "获取捐助历史记录失败", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DonateActivity.this, "获取捐助历史记录失败", Toast.LENGTH_LONG).show();
					return;
				}
				// The adapter is created only after the whole array has parsed.
				dad = new DonateAdapter(list);
				xlv.setAdapter(dad);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DonateActivity.this, "获取捐助历史记录失败", Toast.LENGTH_LONG).show();
			}
		});
		requestQueue.add(msr);
	}

	private void addListener() {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A new search starts over at the first page.
				startRow = 0;
				count = 0;
				searchData(query, startRow + "", pageRows + "", MyApp.onSearch);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(DonateActivity.this, MineFragment.class);
				// Result code 4 is the only data handed back; the Intent carries no extras.
				setResult(4, itt);
				finish();
			}
		});
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DonateRowData drd = (DonateRowData) parent.getItemAtPosition(position);
				Intent itt = new Intent(DonateActivity.this, DonateInfoActivity.class);
				itt.putExtra("id", drd.getId());
				// The row's id is passed as the "id" extra, and the request code is 5.
				startActivityForResult(itt, 5);
			}
		});
	}

	private void setProperty() {
		textView.setText(getResources().getString(R.string.donate_history));
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
	}

	private void initView() {
		requestQueue = MyApp.getRequestQueue();
		list = new ArrayList<>();
		ivBack = (ImageView) findViewById(R.id.back);
		xlv = (XListView) findViewById(R.id.lv);
		textView = (TextView) findViewById(R.id.textView);
		mhandler = new Handler();
		searchView = (SearchView) findViewById(R.id.sv);
	}

	// 停止刷新和加载更多
	public void onLoad() {
		xlv.stopLoadMore();
		xlv.stopRefresh();
		// Sets the refresh time label to the text meaning "just now".
		xlv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The work runs on this Handler 2000 ms after the pull.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is emptied and redrawn at once, so it shows no rows while the request
				// is in flight.
				list.clear();// 清除数据集
				if (dad != null) dad.notifyDataSetChanged();
				startRow = 0;
				count = 0;
				searchData(searchView.getQuery().toString(), startRow + "", pageRows + "", MyApp.onRefesh);
				// The indicators stop as soon as the request is queued, not when its response
				// arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, the first load more raises count from 0 to 1 and asks for rows from
				// 6, and the second asks from 12.
				startRow = ++count * pageRows;// 设置起始行
				searchData(searchView.getQuery().toString(), startRow + "", pageRows + "", MyApp.onLoadMore);
				onLoad();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any refresh or load more still waiting on its delay, so none runs after the
		// activity is gone.
		mhandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Code 1 replaces the list and builds a new adapter. Code 2 appends rows and notifies the
	 * existing adapter, or builds one when there is none yet.
	 */
	public void searchData(final String queryText, final String startRow, final String pageRows, final int xlvMethodCode) {
		// Only the onRefesh and onLoadMore branches below change the list; for any other code a
		// successful response leaves it as it is.
		MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.getBoolean("success")) {
						JSONArray jarr = object.getJSONArray("data");

						// A refresh replaces the rows and builds a new adapter around the same
						// list.
						if (MyApp.onRefesh == xlvMethodCode) {// 下拉刷新
							list.clear();
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject obj = jarr.getJSONObject(i);
								list.add(new DonateRowData(obj.getInt("ID") + "", obj.getString("TITTLE"), obj.getString("CREATE_DATETIME")));
							}
							dad = new DonateAdapter(list);
							xlv.setAdapter(dad);
						}
						if (MyApp.onLoadMore == xlvMethodCode) {// 上拉加载
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject obj = jarr.getJSONObject(i);
								list.add(new DonateRowData(obj.getInt("ID") + "", obj.getString("TITTLE"), obj.getString("CREATE_DATETIME")));
							}
							// dad is still null here when the first load failed, so the first page
							// of more rows builds the adapter.
							if (dad == null) {
								dad = new DonateAdapter(list);
								xlv.setAdapter(dad);
							} else {
								dad.notifyDataSetChanged();
							}
						}
					} else {
						// Undoing the step keeps paging in order: if count went from 1 to 0, the
						// next load more asks for rows from 6 again.
						if (MyApp.onLoadMore == xlvMethodCode) count--;
						Toast.makeText(DonateActivity.this, "获取捐助历史记录失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (MyApp.onLoadMore == xlvMethodCode) count--;
					Toast.makeText(DonateActivity.this, "获取捐助历史记录失败", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (MyApp.onLoadMore == xlvMethodCode) count--;
				Toast.makeText(DonateActivity.this, "获取捐助历史记录失败", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("start", startRow);
				map.put("count", pageRows);
				map.put("name", queryText);
				return map;
			}
		};
		requestQueue.add(msr);
	}
}
