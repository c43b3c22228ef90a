/*
 * Shows a paged list of aid entries fetched from the server, with pull-to-refresh, load-more and
 * text search. Rows whose flag is set can be approved or rejected in bulk, and there are screens
 * for a new application or for one entry's approval. The shared list is filled by initData on
 * first load and by searchData afterwards, and the adapter reads it directly, so flags toggled in
 * the adapter are what updateCheck reads. count holds the page the next request asks for, and the
 * refresh and load-more work runs on a Handler after a 2-second delay. initView must run before
 * the other setup steps because they use the views, list and queue it creates.
 */
package com.velrivex.edu.zhuxue.aid.teacher;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.xlistviewlibrary.view.XListView;
import com.velrivex.edu.zhuxue.LoginActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.UserLogin;
import com.velrivex.edu.zhuxue.aid.apply.Apply1Activity;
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

public class AidFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private SearchView searchView;
    private List<AidRowData> list;
    private Handler mhandler;
    private XListView xlv;
    private Button btnApply;
    private AidAdapter aad;
    private RequestQueue requestQueue;
    private RelativeLayout checkall;
    /**
     * Scratch list of the ids picked for the last approve or reject; updateCheck clears and
     * refills it on each call.
     */
    private List<String> ids;
    private ImageView aproveall;
    private ImageView rejectall;
    private UserLogin user;
    private List<String> roleList;
    private String actionUrl = "fund/getFundList.action";//获取助学列表action
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;
    private String approveUrl = "fund/updatefund.action";
    private String myApproUrl = MyApp.getIndexPathUrl() + approveUrl;
    /**
     * Page number last requested, starting at 1; refresh and search reset it and load-more
     * advances it, while rows is the page size, matching the page=1&rows=6 of the first load.
     */
    private int count = 1 ;
    private int rows = 6 ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_aid,container,false);
        // initView goes first because initData reads btnApply, list and requestQueue, and
        // addListener registers on views that initView looks up.
        initView(view);
        initData();
        setProperty();
        addListener();
        return view;
    }

    private void setProperty() {
        xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
    }

    private void addListener() {
        // Each button queues the audit for the flagged rows and then asks for a reload; onRefresh
        // reloads page 1 only after a 2-second delay, so the audit request is already queued by
        // then.
        aproveall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheck("1");//参数为1表示同意所选项
                onRefresh();//刷新页面
            }
        });
        rejectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheck("0");//参数为0表示不同意所选项
                onRefresh();//刷新页面
            }
        });
        checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts each row's flag rather than setting them all, so flags [true, false,
                // false] become [false, true, true]; the adapter is notified once per row.
                for (AidRowData ard:list
                     ) {
                    if (ard.isFlag()) {
                        ard.setFlag(false);
                    }else {
                        ard.setFlag(true);
                    }
                    aad.notifyDataSetChanged();
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Search restarts at page 1 and passes MyApp.onSearch, while searchData changes
                // the list only for codes equal to MyApp.onRefesh or MyApp.onLoadMore.
                count = 1;//将页面定位到首页
                searchData(query,""+count,""+rows, MyApp.onSearch);
                // Returning false leaves the submit to SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does anything only when TooltipUtil.isValidClick() returns true. A GET to
                // MyApp.DEL_FILE_URL is then queued with empty handlers, so its reply is ignored,
                // and the apply screen opens at once under request code 11 without waiting for
                // that reply.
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
                    Intent itt = new Intent(v.getContext(),Apply1Activity.class);//跳转至申请页面
                    itt.putExtra("isStudent",false);//标识为非学生进入
                    startActivityForResult(itt,11);
                }
            }
        });
        //列表项点击监听
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The entry is taken from the adapter view by position, and its id goes to
                // ApproveActivity under request code 22, the code that onActivityResult checks.
                AidRowData ard = (AidRowData) parent.getItemAtPosition(position);
                Intent itt = new Intent(v.getContext(),ApproveActivity.class);
                itt.putExtra("id",ard.getId());
                startActivityForResult(itt,22);
            }
        });
    }

    private void initData() {
        user = MyApp.getUserLogin();
        roleList = user.getRoleList();
        if (roleList.contains("767572")) {
            btnApply.setVisibility(View.INVISIBLE);//具有该角色时隐藏申请按钮
        }
        try {
            // The first page is fetched by GET with page and rows in the query string, whereas
            // later loads go through searchData and POST them as form parameters.
            MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl + "?page=1&rows=6", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("into AidFragment: " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.getBoolean("success");
                        // A success:false reply returns before any adapter is set, so the list has
                        // no adapter until a later load creates one.
                        if (!success) {
                            Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            //成功，取出对象
                            JSONArray jarr = object.getJSONArray("data");
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new AidRowData(obj.getString("ID"), obj.getString("PROJECT_TYPE_NAME"), obj.getString("APPLIER"), DataUtil.getDateTime(obj.getString("CREATE_DATETIME")),obj.getString("COLOR")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This is reached after a parse error too, so rows parsed before a bad entry
                    // are still shown.
                    aad = new AidAdapter(list);
                    xlv.setAdapter(aad);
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
        requestQueue = MyApp.getRequestQueue();
        // Created on the thread running onCreateView; used to post the delayed refresh and
        // load-more work.
        mhandler = new Handler();
        searchView = (SearchView)view.findViewById(R.id.sv);
        list = new ArrayList<>();
        xlv = (XListView) view.findViewById(R.id.lv);
        btnApply = (Button)view.findViewById(R.id.apply);
        checkall = (RelativeLayout)view.findViewById(R.id.checkall);
        ids = new ArrayList<>();
        aproveall = (ImageView)view.findViewById(R.id.aproveall);
        rejectall = (ImageView)view.findViewById(R.id.rejectall);
    }

    /**
     * Stops both pull indicators and sets the refresh-time label; it is called right after each
     * request is queued, not when the reply arrives.
     */
    public void onLoad() {
        xlv.stopLoadMore();
        xlv.stopRefresh();
        xlv.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        // After 2000 ms, restarts at page 1 with the current search text, so a refresh keeps any
        // active filter.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                count = 1;
                searchData(searchView.getQuery().toString(),""+count,""+rows, MyApp.onRefesh);//刷新之后为第一页所以传“1”
                onLoad();
            }
        },2000 );
    }

    @Override
    public void onLoadMore() {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // count advances before the request, even if that page later comes back empty.
                // searchData steps it back if the request fails.
                count ++ ;
                searchData(searchView.getQuery().toString(),""+count,""+rows, MyApp.onLoadMore);
                onLoad();
            }
        }, 2000);
    }

    /**
     * Code 2 notifies the existing aad, or creates it if no earlier load has. Code 1 attaches a
     * fresh adapter every time.
     */
    public void searchData(final String queryText, final String count, final String pageRows,final int xlvMethodCode){//xlvMethodCode为1时重新加载列表，为2时追加数据
        // POSTs page, rows and name (the search text) to the same list action that the first load
        // uses.
        MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (!success) {
                        Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();
                        // A failed load-more steps the page back: if page 3 fails, count returns
                        // to 2, so the next load-more asks for page 3 again.
                        if (MyApp.onLoadMore == xlvMethodCode) AidFragment.this.count--;
                    } else {
                        //成功,取出对象
                        JSONArray jarr = object.getJSONArray("data");
                        if (MyApp.onRefesh == xlvMethodCode) {
                            // The list is cleared before parsing, so if a later entry fails to
                            // parse it keeps only part of the page and no new adapter is attached.
                            list.clear();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new AidRowData(obj.getString("ID"), obj.getString("PROJECT_TYPE_NAME"), obj.getString("APPLIER"), DataUtil.getDateTime(obj.getString("CREATE_DATETIME")),obj.getString("COLOR")));
                            }
                            aad = new AidAdapter(list);
                            xlv.setAdapter(aad);
                        }
                        if (MyApp.onLoadMore == xlvMethodCode) {
                            // Appends after the existing rows; an empty data array adds nothing.
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.getJSONObject(i);
                                list.add(new AidRowData(obj.getString("ID"), obj.getString("PROJECT_TYPE_NAME"), obj.getString("APPLIER"), DataUtil.getDateTime(obj.getString("CREATE_DATETIME")),obj.getString("COLOR")));
                            }
                            if (aad == null) {
                                aad = new AidAdapter(list);
                                xlv.setAdapter(aad);
                            } else {
                                aad.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (MyApp.onLoadMore == xlvMethodCode) AidFragment.this.count--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApp.getContext(), "获取助学信息失败", Toast.LENGTH_LONG).show();
                if (MyApp.onLoadMore == xlvMethodCode) AidFragment.this.count--;
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // count here is the string parameter, which hides the int field of the same name;
                // that is why the handlers above reach the field as AidFragment.this.count.
                map.put("page",count);
                map.put("rows",pageRows);
                map.put("name", queryText);
                return map;
            }
        };
        requestQueue.add(msr);
    }

    private void updateCheck(final String audit) {
        // Collects the id of every flagged row; when no row is flagged, nothing is sent and only
        // the reload from the click handler runs.
        ids.clear();
        for (AidRowData ard:list
             ) {
            if (ard.isFlag()) {
                ids.add(ard.getId());
            }
        }
        if (ids.size() != 0) {
            final String checked = ids.toString();
            MyStringRequest msr = new MyStringRequest(Request.Method.POST, myApproUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean success = object.getBoolean("success");
                        // A success:false reply or one that fails to parse shows the failure toast.
                        if (!success) {
                            Toast.makeText(MyApp.getContext(), "审核助学信息失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MyApp.getContext(), "审核助学信息失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The success toast shows only when the reply parses and success is true.
                    Toast.makeText(MyApp.getContext(), "审核助学信息成功", Toast.LENGTH_LONG).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MyApp.getContext(), "审核助学信息失败", Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {//由于传递的参数为ids:[1,2,3,4]格式，此处进行处理
                    // Uses the ids as they were when the request was queued, so a later tap that
                    // refills the shared ids field does not change them. Example: ids [12, 15]
                    // prints as "[12, 15]" and is sent as "12, 15", with a space after each comma.
                    String idsStr = checked.substring(1,checked.length()-1);
                    Map<String,String> map = new HashMap<>();
                    map.put("audit",audit);
                    map.put("ids",idsStr);
                    return map;
                }
            };
            requestQueue.add(msr);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this reads as request 22 with result 22000, or request 22
        // with result 23001; any other pair, including request 11 from the apply screen, triggers
        // no reload.
        if (requestCode == 22 && resultCode == 22000 || requestCode == 22 && resultCode == 23001) {
            onRefresh();
        }
    }
}
