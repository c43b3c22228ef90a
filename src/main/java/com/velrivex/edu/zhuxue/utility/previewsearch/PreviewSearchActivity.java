/*
 * Looks up schools by name and returns the picked one to the calling screen. onCreate finds the
 * views, binds an ArrayAdapter to the names list, runs an initial search with an empty query, and
 * then wires the back button, search box and row clicks. Each submitted query sends a GET through
 * MyStringRequest, and the reply replaces the parallel names and ids lists. A row click writes the
 * chosen name and id into the Bundle the caller passed as "bdle", then finishes.
 */
package com.velrivex.edu.zhuxue.utility.previewsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校查询：按名称查学校，点选后以26001返回，bdle中带school和schoolid
 */
public class PreviewSearchActivity extends Activity {
    private ImageView ivBack;
    private SearchView searchView;
    private ListView lv;
    private RequestQueue requestQueue;
    /**
     * Parallel lists: the same index gives a school's display name and its ID. The adapter shows
     * names directly, so it must be notified after both lists change.
     */
    private List<String> names, ids;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_search);
        // Order matters: initView creates the lists and finds the views that initData and
        // addListener use.
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initView() {
        requestQueue = MyApp.getRequestQueue();
        ivBack = (ImageView) findViewById(R.id.back);
        searchView = (SearchView) findViewById(R.id.sv);
        lv = (ListView) findViewById(R.id.lv);
        names = new ArrayList<>();
        ids = new ArrayList<>();
    }

    private void initData() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(adapter);
        // The empty query is still sent as "?str=", so a list is requested before the user types.
        searchData("");
    }

    private void setProperty() {
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("请输入学校名称");
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchData(query);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone sends no request; only a submit does.
                return false;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent itt = getIntent();
                // The caller must put a Bundle under "bdle"; without one, getBundleExtra returns
                // null and putString throws NullPointerException.
                Bundle bdle = itt.getBundleExtra("bdle");
                // The clicked position indexes names and ids directly, because the adapter shows
                // names with no header rows.
                bdle.putString("school", names.get(position));
                bdle.putString("schoolid", ids.get(position));
                itt.putExtra("bdle", bdle);
                setResult(26001, itt);
                finish();
            }
        });
    }

    private void searchData(String str) {
        String url;
        try {
            // The query is form-encoded as UTF-8: a space becomes + and non-ASCII characters
            // become %XX bytes. MyStringRequest's URI step then leaves these escapes as they are.
            url = MyApp.SEARCH_SCHOOL + "?str=" + URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch does not run in practice; if it did, no
            // request would be sent.
            return;
        }
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both lists are cleared before parsing. A reply with success false leaves the
                // list empty, and bad JSON leaves it empty or partly filled.
                names.clear();
                ids.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        JSONArray jarr = object.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);
                            // optString gives "" for a missing NAME or ID, so a row missing a
                            // field still keeps both lists the same length.
                            names.add(obj.optString("NAME"));
                            ids.add(obj.optString("ID"));
                        }
                    } else {
                        Toast.makeText(PreviewSearchActivity.this, "查询学校失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every reply, including failures, so the ListView always matches the
                // lists.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the earlier results on screen, since only the success
                // listener touches the lists.
                Toast.makeText(PreviewSearchActivity.this, "网络出现了问题", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(msr);
    }
}
