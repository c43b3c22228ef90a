/*
 * Shows one news item as HTML. The activity reads the "id" extra, queues a GET for that id on the
 * shared request queue and loads the response body into the WebView. If the request fails, it only
 * shows a toast and the page stays blank. The back image finishes the activity.
 */
package com.velrivex.edu.zhuxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

/**
 * 资讯详情：按extra "id"取该资讯的页面并显示
 */
public class WebViewActivity extends Activity {
    private ImageView ivBack;
    private WebView webView;
    private RequestQueue requestQueue;
    private Intent itt;
    private String id;
    private String actionUrl = "news/getNewsById.action";
    /**
     * Built when the activity object is constructed, from MyApp's index path plus the news action.
     */
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initView() {
        itt = getIntent();
        requestQueue = MyApp.getRequestQueue();
        ivBack = (ImageView) findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void initData() {
        id = itt.getStringExtra("id");
        // The id is appended to the query string as-is.
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl + "?id=" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Using the image path as the base URL lets relative image links in the returned
                // HTML resolve against it.
                webView.loadDataWithBaseURL(MyApp.getImgPathUrl(), response, "text/html", "UTF-8", null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WebViewActivity.this, "网络出现了问题", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(msr);
    }

    private void setProperty() {
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
