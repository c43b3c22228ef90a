/*
 * Shows a paged history list from one server action in a pull-to-refresh XListView and opens a
 * detail screen when a row is tapped. onCreate binds the views, turns on both list gestures, sets
 * up the listeners, then sends an unpaged GET that fills list and sets the first adapter. Search
 * submit, pull-to-refresh and load-more all call searchData, which POSTs the query text, start row
 * and page size. The caller's code decides whether searchData rebuilds the list or appends to it.
 * The fields startRow and count hold the paging position across these calls, and count is stepped
 * back when a load-more fails.
 */
package com.velrivex.edu.zhuxue.history.raiseproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class RaiseProjectActivity extends Activity implements XListView.IXListViewListener {
    private SearchView searchView;
    private XListView xlv;
    private ImageView ivBack;
    /**
     * Backing list shared by every load path; the adapter wraps this same list, so appending rows
     * and then calling notifyDataSetChanged is enough to show them.
     */
    private List<RaiseProRowData> list;
    private RaiseProAdapter rpa;
    private Handler mhandler;
    private Intent itt;
    private RequestQueue requestQueue;

    private String actionUrl = "raise/getRaiseHisByID.action";
    /**
     * Built once when the field is initialised; the initial GET and every searchData POST go to
     * this same address.
     */
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    //分页参数
    private int startRow = 0;
    /**
     * Number of pages loaded past the first; startRow is derived as count * pageRows.
     */
    private int count = 0;
    /**
     * Page size, sent to the server as the "count" parameter.
     */
    private int pageRows = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_project);
        // initView must run first because it sets requestQueue, itt and list, which the later
        // steps and the listeners use.
        initView();
        setProperty();
        addListener();
        initData();
    }

    private void addListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search restarts paging at row 0 so later load-more pages follow on from
                // this query.
                startRow = 0;
                count = 0;
                searchData(query, startRow + "", pageRows + "", MyApp.onSearch);
                // Returning false lets the SearchView also run its default submit handling.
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
                Intent itt = new Intent(RaiseProjectActivity.this, MineFragment.class);
                // Result code 3 does not trigger a reload in MineFragment, which reloads only for
                // request 1 with result 10001.
                setResult(3, itt);
                finish();
            }
        });

        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RaiseProRowData rprd = (RaiseProRowData) parent.getItemAtPosition(position);

                Intent itt = new Intent(RaiseProjectActivity.this, RaiseInfoActivity.class);
                // Tells RaiseInfoActivity which mode to use ("2") and which project to show, using
                // the project id stored in the tapped row.
                itt.putExtra("flag", "2");
                itt.putExtra("id", rprd.getProjectId());
                startActivityForResult(itt, 400);
            }
        });
    }

    /**
     * Sends a plain GET to the same address for the first page; on success it builds the adapter
     * from list.
     */
    private void initData() {
        // Initial load is a GET with no name/start/count params.
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (!object.getBoolean("success")) {
                        Toast.makeText(RaiseProjectActivity.this, "获取募集历史记录失败", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        JSONArray jarr = object.getJSONArray("data");

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);
                            // Each row takes the launching intent's "id" extra plus three server
                            // fields; a missing field throws JSONException, which ends the load as
                            // a failure.
                            list.add(new RaiseProRowData(itt.getStringExtra("id"), obj.getString("PROJECT_NAME"), obj.getString("CREATE_DATETIME"), obj.getString("PROJECT_ID")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RaiseProjectActivity.this, "获取募集历史记录失败", Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached only after every row parsed; the early returns on failure leave xlv with
                // no adapter, so a later load-more takes the rpa == null branch in searchData.
                rpa = new RaiseProAdapter(list);
                xlv.setAdapter(rpa);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RaiseProjectActivity.this, "获取募集历史记录失败", Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(msr);
    }

    private void setProperty() {
        xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        // Routes the list's pull-down and pull-up gestures to onRefresh and onLoadMore on this
        // activity.
        xlv.setXListViewListener(this);
    }

    private void initView() {
        requestQueue = MyApp.getRequestQueue();
        // Launching intent; its "id" extra is copied into every row built from a response.
        itt = getIntent();
        list = new ArrayList<>();

        ivBack = (ImageView) this.findViewById(R.id.back);
        xlv = (XListView) this.findViewById(R.id.lv);
        searchView = (SearchView) this.findViewById(R.id.sv);
        // Created on the main thread, so the delayed refresh and load-more tasks run on the UI
        // thread and may touch views.
        mhandler = new Handler();
    }

    /**
     * Stops both list indicators; it is called right after a request is queued, not when the
     * response arrives.
     */
    public void onLoad() {
        xlv.stopLoadMore();
        xlv.stopRefresh();
        xlv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms before resetting and requesting, so the refresh spinner stays visible for
        // at least that long.
        mhandler.postDelayed(new Runnable() {
            public void run() {
                list.clear();
                // Clearing and notifying at once removes stale rows while the request is in
                // flight; rpa can still be null if the initial load failed.
                if (rpa != null) rpa.notifyDataSetChanged();
                startRow = 0;
                count = 0;

                // Passes the current query text, so a refresh keeps whatever filter is in the
                // search box.
                searchData(searchView.getQuery().toString(), startRow + "", pageRows + "", MyApp.onRefesh);

                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mhandler.postDelayed(new Runnable() {
            public void run() {
                // Pre-increment moves to the next page before computing the offset: with pageRows
                // 6, count goes 0 to 1 and startRow becomes 6, and the next load-more gives 12.
                startRow = ++count * pageRows;

                // Code 2 appends to list and notifies rpa, or sets it when no earlier load has.
                searchData(searchView.getQuery().toString(), startRow + "", pageRows + "", MyApp.onLoadMore);

                onLoad();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed refresh or load-more task so it cannot run after the activity
        // is gone.
        mhandler.removeCallbacksAndMessages(null);
    }

    /**
     * 搜索方法
     * String queryText 用户输入
     * String startRow 起始条目
     * String pageRows 每页多少条
     */
    public void searchData(final String queryText, final String startRow, final String pageRows, final int xlvMethodCode) {
        MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (!object.getBoolean("success")) {
                        // Undoes the increment from onLoadMore so the next pull asks for the same
                        // page again: with count 2 it drops to 1, and the retry computes 2 * 6 =
                        // 12.
                        if (MyApp.onLoadMore == xlvMethodCode) count--;
                        Toast.makeText(RaiseProjectActivity.this, "获取募集历史记录失败", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray jarr = object.getJSONArray("data");

                        // A refresh replaces the whole list and sets a fresh adapter over it.
                        if (MyApp.onRefesh == xlvMethodCode) {
                            list.clear();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new RaiseProRowData(itt.getStringExtra("id"), obj.getString("PROJECT_NAME"), obj.getString("CREATE_DATETIME"), obj.getString("PROJECT_ID")));
                            }

                            rpa = new RaiseProAdapter(list);
                            xlv.setAdapter(rpa);
                        }

                        if (MyApp.onLoadMore == xlvMethodCode) {
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new RaiseProRowData(itt.getStringExtra("id"), obj.getString("PROJECT_NAME"), obj.getString("CREATE_DATETIME"), obj.getString("PROJECT_ID")));
                            }
                            // rpa is still null when no earlier load has set an adapter, so one is
                            // created here instead of notifying.
                            if (rpa == null) {
                                rpa = new RaiseProAdapter(list);
                                xlv.setAdapter(rpa);
                            } else {
                                rpa.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure counts as a failed page, so a load-more rolls count back
                    // here in the same way.
                    if (MyApp.onLoadMore == xlvMethodCode) count--;
                    Toast.makeText(RaiseProjectActivity.this, "获取募集历史记录失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also rolls back a load-more so that page can be asked for again.
                if (MyApp.onLoadMore == xlvMethodCode) count--;
                Toast.makeText(RaiseProjectActivity.this, "获取募集历史记录失败", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these form fields when it builds the POST body; the values are the
                // strings captured when searchData was called.
                Map<String, String> param = new HashMap<>();
                param.put("name", queryText);
                param.put("start", startRow);
                param.put("count", pageRows);
                return param;
            }
        };

        requestQueue.add(msr);
    }
}
