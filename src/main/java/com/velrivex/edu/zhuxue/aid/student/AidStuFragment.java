/*
 * Shows a student's aid applications in a pull-to-refresh list that the server fills page by page.
 * onCreateView finds the views, and initData issues a GET for the first page of six rows. Parsed
 * rows go into a single list that AidStuAdapter reads directly. Search submit, pull-down refresh
 * and pull-up load call searchData with a page number and a mode code: refresh replaces the rows,
 * and load more appends them and advances a page counter that is stepped back on failure. The
 * buttons open the apply screens and a row tap opens ApproveActivity; a result code of 16000 from
 * any of them triggers a refresh.
 */
package com.velrivex.edu.zhuxue.aid.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.xlistviewlibrary.view.XListView;
import com.velrivex.edu.zhuxue.LoginActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.aid.apply.Apply1Activity;
import com.velrivex.edu.zhuxue.aid.apply.GreenApplyWayActivity;
import com.velrivex.edu.zhuxue.aid.approval.ApproveActivity;
import com.velrivex.edu.zhuxue.utility.DataUtil;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AidStuFragment extends Fragment implements XListView.IXListViewListener {
    private SearchView searchView;
    private AidStuAdapter asad;
    private List<AidStuRowData> list;
    private XListView xlv;
    private Button btnApply;
    private View view;
    private List<String> ids;
    private Button btnGreen;
    private RequestQueue requestQueue;

    /**
     * Both endpoints are resolved once, when the fragment is constructed, by prefixing
     * MyApp.getIndexPathUrl(). myUrl serves both the first GET load and every later POST in
     * searchData.
     */
    private String actionUrl = "fund/getFundList.action";
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    private String approveUrl = "fund/updatefund.action";
    private String myApproUrl = MyApp.getIndexPathUrl() + approveUrl;

    /**
     * count is the 1-based page most recently requested and rows is the page size. searchData
     * receives both as strings for its page and rows parameters.
     */
    private int count = 1,
            rows = 6;

    /**
     * Created in initData on the thread running onCreateView, so the delayed refresh and load-more
     * work runs on that thread.
     */
    private Handler mhandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initData's callbacks write into list and xlv, and the
        // button listeners use the requestQueue that initData assigns.
        view = inflater.inflate(R.layout.fragment_aid_stu, container, false);
        initView(view);
        initData();
        setProperty();
        addListener();
        return view;
    }

    /*
    * 设置下拉刷新listView的属性
    * */
    private void setProperty() {
        xlv.setPullRefreshEnable(true);//设置可下拉
        xlv.setPullLoadEnable(true);//设置可上拉
        xlv.setXListViewListener(this);
    }

    private void addListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search restarts from page 1 and passes MyApp.onSearch as its mode.
                // Returning false lets the SearchView also perform its default submit handling.
                count = 1;
                searchData(query, count + "", rows + "", MyApp.onSearch);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes through only when TooltipUtil.isValidClick() allows it. A GET to
                // MyApp.DEL_FILE_URL is queued, and Apply1Activity starts at once without waiting
                // for that request.
                if (TooltipUtil.isValidClick()) {
                    MyStringRequest msr = new MyStringRequest(Request.Method.GET, MyApp.DEL_FILE_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    requestQueue.add(msr);
                    Intent itt = new Intent(view.getContext(), Apply1Activity.class);
                    itt.putExtra("isStudent", true);
                    startActivityForResult(itt, 11);
                }
            }
        });
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped row's id is passed to ApproveActivity, with isStudent set, under
                // request code 22.
                AidStuRowData asrd = (AidStuRowData) adapterView.getItemAtPosition(position);
                Intent itt = new Intent(view.getContext(), ApproveActivity.class);
                itt.putExtra("isStudent", true);
                itt.putExtra("id", asrd.getId());
                startActivityForResult(itt, 22);
            }
        });
        btnGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the apply button, but it opens GreenApplyWayActivity under
                // request code 24.
                if (TooltipUtil.isValidClick()) {
                    MyStringRequest msr = new MyStringRequest(Request.Method.GET, MyApp.DEL_FILE_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    requestQueue.add(msr);
                    Intent itt = new Intent(view.getContext(), GreenApplyWayActivity.class);
                    itt.putExtra("isStudent", true);
                    startActivityForResult(itt, 24);
                }
            }
        });
    }

    /**
     * Loads page 1 with six rows, matching the initial count and rows. The adapter is attached
     * only once the response arrives, so until then the list view has no adapter.
     */
    private void initData() {
        requestQueue = MyApp.getRequestQueue();
        mhandler = new Handler();
        try {
            MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl + "?page=1&rows=6", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // When success is false, the method returns before an adapter is attached.
                        // A JSONException instead falls through to the attach step, so rows parsed
                        // before the bad entry are still shown.
                        if (!object.getBoolean("success")) {
                            Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            JSONArray jarr = object.getJSONArray("data");
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                // Each entry passes ID, PROJECT_TYPE_NAME, CREATE_DATETIME
                                // formatted by DataUtil.getDateTime, and STATE to AidStuRowData,
                                // in that order.
                                list.add(new AidStuRowData(obj.getString("ID"), obj.getString("PROJECT_TYPE_NAME"), DataUtil.getDateTime(obj.getString("CREATE_DATETIME")), obj.getString("STATE")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    asad = new AidStuAdapter(list);
                    xlv.setAdapter(asad);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();

                }
            });
            requestQueue.add(msr);
        } catch (Exception e) {
            e.printStackTrace();
            Intent itt = new Intent(MyApp.getContext(), LoginActivity.class);
            itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(itt);
        }
    }

    private void initView(View view) {
        searchView = (SearchView) view.findViewById(R.id.sv);
        list = new ArrayList<>();
        xlv = (XListView) view.findViewById(R.id.lv);
        btnApply = (Button) view.findViewById(R.id.apply);
        ids = new ArrayList<>();
        btnGreen = (Button) view.findViewById(R.id.green);
    }

    /**
     * Ends both the refresh and the load-more indicators and sets the refresh time text to "just
     * now". Its callers run it right after queuing a request, not after the response arrives.
     */
    public void onLoad() {
        xlv.stopLoadMore();
        xlv.stopRefresh();
        xlv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The reload runs 2000 ms after the pull and restarts at page 1 with whatever query the
        // search box holds, so the filter stays applied.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                count = 1;
                searchData(searchView.getQuery().toString(), count + "", rows + "", MyApp.onRefesh);
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is advanced before the request. Example: with rows = 6, count going
                // from 1 to 2 requests items 7 to 12. searchData steps it back if the request
                // fails.
                count++;
                searchData(searchView.getQuery().toString(), count + "", rows + "", MyApp.onLoadMore);
                onLoad();
            }
        }, 2000);
    }

    /**
     * xlvMethodCode 1 clears the list and attaches a new adapter. Code 2 appends and notifies the
     * existing adapter, or attaches one if no load has yet. The page and size are passed as
     * strings, and the query is sent as "name".
     */
    public void searchData(final String queryText, final String count, final String pageRows, final int xlvMethodCode) {
        MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A failed load-more steps the field count back, so the next pull asks for the
                    // same page again. For example, if page 3 fails, count returns to 2 and the
                    // next load-more requests page 3 again.
                    if (!object.getBoolean("success")) {
                        Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();
                        if (MyApp.onLoadMore == xlvMethodCode) AidStuFragment.this.count--;
                    } else {
                        JSONArray jarr = object.getJSONArray("data");
                        // Refresh discards all rows and binds a fresh adapter over the same list
                        // object. A mode code changes the list only if its value equals
                        // MyApp.onRefesh or MyApp.onLoadMore.
                        if (MyApp.onRefesh == xlvMethodCode) {
                            list.clear();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new AidStuRowData(obj.getString("ID"), obj.getString("PROJECT_TYPE_NAME"), DataUtil.getDateTime(obj.getString("CREATE_DATETIME")), obj.getString("STATE")));
                            }
                            asad = new AidStuAdapter(list);
                            xlv.setAdapter(asad);
                        }
                        // Load more appends to the list the adapter already references, so
                        // notifyDataSetChanged is enough to show the new rows.
                        if (MyApp.onLoadMore == xlvMethodCode) {
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new AidStuRowData(obj.getString("ID"), obj.getString("PROJECT_TYPE_NAME"), DataUtil.getDateTime(obj.getString("CREATE_DATETIME")), obj.getString("STATE")));
                            }
                            // The initial load may have failed before attaching an adapter.
                            if (asad == null) {
                                asad = new AidStuAdapter(list);
                                xlv.setAdapter(asad);
                            } else {
                                asad.notifyDataSetChanged();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is handled like a failed one and undoes the page
                    // advance for load more.
                    if (MyApp.onLoadMore == xlvMethodCode) AidStuFragment.this.count--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();
                if (MyApp.onLoadMore == xlvMethodCode) AidStuFragment.this.count--;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Here count is the method's string parameter, which shadows the field; the field
                // is reached only through AidStuFragment.this.count.
                map.put("page", count);
                map.put("rows", pageRows);
                map.put("name", queryText);
                return map;
            }
        };
        requestQueue.add(msr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored, so a 16000 result from the apply, approve or green screens alike
        // triggers the same delayed reload as a pull-down, keeping the current query.
        if (resultCode == 16000) {
            onRefresh();
        }
    }
}
