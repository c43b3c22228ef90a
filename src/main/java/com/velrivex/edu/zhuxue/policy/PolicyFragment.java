/*
 * Shows a paged list of policy news items with pull-to-refresh, fetched as JSON over Volley, and
 * opens a web view for the tapped item. The first six items come from initData and later pages
 * from getData with a growing start offset. Both parse the root array into PolicyRowData, append
 * the rows to the shared list and signal the handler with a message code. The handler builds a new
 * adapter on SUCCESS, updates the existing one on LOADMORE and shows a toast on FALL. onCreateView
 * must run initView before initData, because the response callbacks append to the list that
 * initView creates.
 */
package com.velrivex.edu.zhuxue.policy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.xlistviewlibrary.view.XListView;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.WebViewActivity;
import com.velrivex.edu.zhuxue.utility.DataUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 政策资讯
 *
 */
public class PolicyFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * These message codes are used only by this fragment's handler, and their values differ from
     * MyApp's FALL and SUCCESS.
     */
    private static final int SUCCESS = 1;
    private static final int FALL = 2;
    private static final int LOADMORE = 3;
    private View view;
    private XListView xlv;
    private String actionUrl = "news/getNewsList.action";
    private String data = "?news_type=5&news_status=已发布&start=0&count=6";
    /**
     * This URL is fixed to the first page, start 0 and six rows, and refresh reuses it through
     * initData.
     */
    private String myUrl = MyApp.getIndexPathUrl()+ actionUrl + data;
    private RequestQueue requestQueue;
    private List<PolicyRowData> list = null;
    private PolicyAdapter pad = null;
    private int startRow = 0;
    /**
     * Counts the pages loaded beyond the first; startRow is derived from it as count times
     * pageRows.
     */
    private int count = 0;
    private int pageRows = 6;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // The new adapter wraps the same list object, so later appends show up through
                    // notifyDataSetChanged.
                    pad = new PolicyAdapter(list);
                    xlv.setAdapter(pad);
                    break;
                case FALL:
                    Toast.makeText(MyApp.getContext(), "网络出现了问题", Toast.LENGTH_SHORT).show();
                    break;
                case LOADMORE:
                    // A load-more result that arrives before any first-page success still needs an
                    // adapter attached.
                    if (pad == null) {
                        pad = new PolicyAdapter(list);
                        xlv.setAdapter(pad);
                    } else {
                        pad.notifyDataSetChanged();// 添加更多数据
                    }
                    break;
                default:
                    break;
            }

        }
    };


    public PolicyFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_policy, container, false);
        requestQueue = MyApp.getRequestQueue();
        initView(view);
        initData();
        setProperty();
        addListener();
        return view;
    }


    private void setProperty() {
        xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);// 这个this是指接口

    }


    private void initView(View view) {
        xlv = (XListView)view.findViewById(R.id.policy_view);
        list = new ArrayList<PolicyRowData>();

    }


    private void addListener() {
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent itt = new Intent(view.getContext(), WebViewActivity.class);
                // Position is shifted down by one, so tapped position 1 reads list index 0, and
                // that item's id is passed to WebViewActivity.
                itt.putExtra("id", list.get(position - 1).getId());
                startActivityForResult(itt, 24);
            }
        });
    }




    private void initData() {
        //创建MyStringRequest对象
        MyStringRequest myStringRequest = new MyStringRequest(Request.Method.GET, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArray = obj.optJSONArray("root");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // The photo path is prefixed with the image host, and DataUtil.getDateTime
                        // drops the last two characters of the publish date.
                        PolicyRowData rd = new PolicyRowData(MyApp.getImgPathUrl()+object.optString("news_firstphoto"),
                                object.optString("news_name"),
                                DataUtil.getDateTime(object.optString("news_publishdate")),object.optString("id"));
                        list.add(rd);
                    }
                    // Rows are appended rather than replacing the list, so a fresh first page
                    // relies on the clear done in onRefresh.
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(FALL).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.obtainMessage(FALL).sendToTarget();
            }
        });
        //添加到消息队列中
        requestQueue.add(myStringRequest);

    }


    // 停止加载的异步操作
    public void onLoad() {
        xlv.stopLoadMore();
        xlv.stopRefresh();
        // This runs right after a request is queued, so the header and footer stop after the
        // two-second delay, not when the response arrives.
        xlv.setRefreshTime("刚刚");
    }


    // 刷新操作
    @Override
    public void onRefresh() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing and notifying first keeps the adapter from showing old rows. Resetting
                // count makes the next load-more ask for start 6 again.
                list.clear();
                if (pad != null) pad.notifyDataSetChanged();
                startRow = 0;
                count = 0;
                initData();
                onLoad();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pre-increment gives offsets 6, 12 and 18 for successive calls, and a failed
                // request decrements count so the same page is asked for next time.
                startRow = ++count * pageRows;
                getData("", "" + startRow, "" + pageRows, LOADMORE);
                onLoad();
            }
        }, 2000);

    }


    private void getData(final String queryText, String start, String count, final int methodCode) {
        //创建MyStringRequest对象
        String actionUrl = "news/getNewsList.action";
        String data = "?news_type=5&news_status=已发布&start=" + start + "&count=" + count;
        String myUrl = MyApp.getIndexPathUrl()+ actionUrl + data;
        final MyStringRequest myStringRequest = new MyStringRequest(Request.Method.GET,myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArray = obj.optJSONArray("root");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        PolicyRowData rd = new PolicyRowData(MyApp.getImgPathUrl()+object.optString("news_firstphoto"),
                                object.optString("news_name"),
                                DataUtil.getDateTime(object.optString("news_publishdate")),object.optString("id"));
                        list.add(rd);
                    }

                    // The caller's code is sent on success, so a LOADMORE result reuses the
                    // current adapter instead of replacing it.
                    handler.obtainMessage(methodCode).sendToTarget();
                } catch (JSONException e) {

                    e.printStackTrace();
                    // Rolling back count on a load-more failure keeps startRow in step with the
                    // rows actually loaded. For example, count 2 failing returns to 1, so the next
                    // pull asks for start 12 again.
                    if (methodCode == LOADMORE) PolicyFragment.this.count--;
                    handler.obtainMessage(FALL).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (methodCode == LOADMORE) PolicyFragment.this.count--;
                handler.obtainMessage(FALL).sendToTarget();
            }
        });
        //添加到消息队列中
        requestQueue.add(myStringRequest);
    }

}
