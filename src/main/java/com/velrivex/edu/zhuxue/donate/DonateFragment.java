/*
 * Lists donation projects in a pull-to-refresh list, searches them by text, and opens the
 * application form or a project's details. onCreateView wires the views, then initData loads the
 * first six rows by GET and sets the adapter. Refresh, load-more and search all go through
 * searchData, which posts the query text with a start offset and a page size. startRow and count
 * track the paging and are reset by refresh and search. list is the row store that the adapter
 * wraps and that the response handlers fill.
 */
package com.velrivex.edu.zhuxue.donate;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.xlistviewlibrary.view.XListView;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseInfoActivity;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonateFragment extends Fragment implements XListView.IXListViewListener {
    private XListView xlv;
    private View view;
    private DonateAdapter dad;
    private List<DonateRowData> list;
    private LinearLayout doDonate;
    private Handler mhandler;//设置一个handler进入延时两秒执行操作
    private SearchView searchview;
    private RequestQueue requestQueue;
    /**
     * Used with GET query parameters in initData and with a POST body in searchData.
     */
    private String donateListUrl="donator/queryProjectByIDorName.action";

    //下拉刷新相关变量
    private int startRow=0;
    /**
     * Number of load-more pages requested since the last refresh or search; startRow is derived
     * from it.
     */
    private int count=0;
    /**
     * Page size sent as count; initData's hard-coded count=6 matches it.
     */
    private int pageRows=6;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_donate,container,false);
        initView(view);
        setProperty();
        addListener();
        initData();
        return view;
    }

    private void setProperty() {
        xlv.setPullRefreshEnable(true);// 是否可以下拉刷新
        xlv.setPullLoadEnable(true);// 否可以上拉加载
        xlv.setXListViewListener(this);// 设置中介
    }


    private void addListener() {
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search starts from offset 0, so later load-more pages continue this query.
                startRow=0;
                count=0;
                searchData(query,startRow+"",pageRows+"",MyApp.onSearch);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        doDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 6; the form returns 6001 on success and 11000 on back.
                Intent itt=new Intent(view.getContext(), DonateApplyActivity.class);
                startActivityForResult(itt, 6);
            }
        });
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent itt=new Intent(view.getContext(), RaiseInfoActivity.class);
                // The clicked row's id goes to the details screen as the "id" extra, with request
                // code 5.
                itt.putExtra("id",((DonateRowData)adapterView.getItemAtPosition(i)).getId());
                startActivityForResult(itt, 5);
            }
        });
    }

    private void initData() {
        // A fresh list each time the view is created; the adapter is built only once the reply
        // arrives, so dad stays null until then.
        list=new ArrayList<>();
        //获取数据
        MyStringRequest msr=new MyStringRequest(Request.Method.GET, MyApp.getIndexPathUrl()+donateListUrl+"?start=0&count=6", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    // A reply with success false toasts and sets no adapter; a parse error instead
                    // still sets one with any rows read before it.
                    if (!object.getBoolean("success"))
                    {
                        Toast.makeText(MyApp.getContext(),"获取捐助信息失败",Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray jarr=object.getJSONArray("root");
                    for (int i=0;i<jarr.length();i++)
                    {
                        JSONObject infoproject = jarr.getJSONObject(i);
                        list.add(new DonateRowData(infoproject.getString("id"),infoproject.getString("project_name"),infoproject.getString("create_time")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dad=new DonateAdapter(list);
                xlv.setAdapter(dad);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no adapter is set here; a later refresh or load-more builds one,
                // since searchData handles a null dad.
                Toast.makeText(MyApp.getContext(),"获取捐助信息失败",Toast.LENGTH_LONG).show();

            }
        });
        requestQueue.add(msr);
    }

    private void initView(View view) {
        requestQueue= MyApp.getRequestQueue();
        xlv=(XListView)view.findViewById(R.id.lv);
        doDonate=(LinearLayout) view.findViewById(R.id.dodonate);
        searchview=(SearchView)view.findViewById(R.id.sv);
        // Created on the main thread, so the delayed refresh and load-more runnables run there
        // too.
        mhandler=new Handler();
    }

    /**
     * 停止刷新，重设刷新时间
     *
     */
    public void onLoad() {
        // Called from the delayed runnables just after searchData queues its request, so the
        // indicators stop without waiting for the reply; the error listener calls it as well.
        xlv.stopLoadMore();
        xlv.stopRefresh();
        xlv.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying first empties the visible rows at once; the new rows come
                // from searchData's refresh branch, which builds a new adapter over this list.
                list.clear();
                if (dad != null) dad.notifyDataSetChanged();
                startRow=0;
                count=0;
                // Refresh keeps the current search text, so an active search reloads its own first
                // page.
                searchData(searchview.getQuery().toString(),startRow+"",pageRows+"",MyApp.onRefesh);
                onLoad();
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next offset is the page number times pageRows. For example, the first
                // load-more gives count 1 and startRow 6; the second gives 12. A failed load-more
                // steps count back, so the next one asks for the same page.
                startRow=++count*pageRows;
                // The query text is read when the runnable runs, two seconds after the pull, not
                // when the pull began.
                searchData(searchview.getQuery().toString(),startRow+"",pageRows+"",MyApp.onLoadMore);
                onLoad();
            }
        },2000);
    }

    /**
     * 网络搜索数据
     */
    public void searchData(final String queryText, final String startRow, final String pageRows, final int xlvMethodCode)
    {
        // Posts info_project_name, start and count as a form body; the offset and page size arrive
        // as strings because they go straight into the body map.
        MyStringRequest msr=new MyStringRequest(Request.Method.POST, MyApp.getIndexPathUrl()+donateListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("queryProjectByIDorName: " + response);
                try {
                    JSONObject object=new JSONObject(response);
                    // A reply without a root array is handled like any parse error; there is no
                    // success check here, unlike initData.
                    JSONArray jarr=object.getJSONArray("root");
                    // Code 1 replaces the list and builds a new adapter. Code 2 appends rows and
                    // notifies the adapter, or sets one when initData's request failed.
                    if (MyApp.onRefesh==xlvMethodCode)
                    {

                        list.clear();
                        for (int i=0;i<jarr.length();i++)
                        {
                            JSONObject infoproject = jarr.getJSONObject(i);
                            list.add(new DonateRowData(infoproject.getString("id"),infoproject.getString("project_name"),infoproject.getString("create_time")));
                        }
                        dad=new DonateAdapter(list);
                        xlv.setAdapter(dad);
                    }
                    if (MyApp.onLoadMore==xlvMethodCode)
                    {

                        for (int i=0;i<jarr.length();i++)
                        {
                            JSONObject infoproject = jarr.getJSONObject(i);
                            list.add(new DonateRowData(infoproject.getString("id"),infoproject.getString("project_name"),infoproject.getString("create_time")));
                        }
                        if (dad == null)
                        {
                            dad=new DonateAdapter(list);
                            xlv.setAdapter(dad);
                        }
                        else
                        {
                            dad.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows added before the failing element stay in list.
                    if (MyApp.onLoadMore==xlvMethodCode) count--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the refresh indicators are stopped and a load-more steps its page back.
                onLoad();
                if (MyApp.onLoadMore==xlvMethodCode) count--;
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The query text is sent even when it is empty, as on a refresh with a blank
                // search box.
                Map<String,String> map=new HashMap<>();
                map.put("info_project_name",queryText);
                map.put("start",startRow);
                map.put("count",pageRows);
                return map;
            }
        };
        requestQueue.add(msr);
    }
}
