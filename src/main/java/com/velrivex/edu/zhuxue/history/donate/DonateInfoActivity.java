/*
 * Shows one donation record. onCreate reads the "id" extra, sends a GET for it on the shared
 * queue, and fills nine text views from the first element of the response's "data" array. Every
 * failure, whether a network error, a false or missing "success", an empty or missing array, or
 * any other parse error, ends in the same toast and leaves the fields unfilled. The back image
 * only finishes the activity.
 */
package com.velrivex.edu.zhuxue.history.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.DataUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捐助详情：按extra "id"取一条捐助记录
 */
public class DonateInfoActivity extends Activity {
    private ImageView ivBack;
    private TextView textTitle, textDate, textApplicant, textIDCard, textPhone, textEmail,
            textAddress, textCash, textRemark;
    private RequestQueue requestQueue;
    private Intent itt;
    private String id;
    private String actionUrl = "donator/getDonateHisByID.action";
    /**
     * Built when the activity object is constructed, from MyApp's index path and the
     * donate-history action.
     */
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_info);
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initView() {
        itt = getIntent();
        requestQueue = MyApp.getRequestQueue();
        ivBack = (ImageView) findViewById(R.id.back);
        textTitle = (TextView) findViewById(R.id.Text_Title);
        textDate = (TextView) findViewById(R.id.Text_Date);
        textApplicant = (TextView) findViewById(R.id.Text_Applicant);
        textIDCard = (TextView) findViewById(R.id.Text_IDCard);
        textPhone = (TextView) findViewById(R.id.Text_Phone);
        textEmail = (TextView) findViewById(R.id.Text_Email);
        textAddress = (TextView) findViewById(R.id.Text_Address);
        textCash = (TextView) findViewById(R.id.Text_Cash);
        textRemark = (TextView) findViewById(R.id.Text_Remark);
    }

    private void initData() {
        id = itt.getStringExtra("id");
        // The id is appended to the query string unchanged.
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl + "?id=" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws if "success" is absent, which lands in the catch and then
                    // the toast.
                    if (object.getBoolean("success")) {
                        // Only the first record is shown; an empty or absent "data" array throws
                        // JSONException and falls through to the toast.
                        JSONObject obj = object.getJSONArray("data").getJSONObject(0);
                        // optString gives "" for absent keys, so a partial record shows blank
                        // fields instead of failing. The key names keep the server's casing: title
                        // and date are upper-case, the rest lower-case.
                        textTitle.setText(obj.optString("TITTLE"));
                        // The raw CREATE_DATETIME value goes through DataUtil.getDateTime before
                        // it is displayed.
                        textDate.setText(DataUtil.getDateTime(obj.optString("CREATE_DATETIME")));
                        textApplicant.setText(obj.optString("applicant"));
                        textIDCard.setText(obj.optString("idcard"));
                        textPhone.setText(obj.optString("phone"));
                        textEmail.setText(obj.optString("email"));
                        textAddress.setText(obj.optString("address"));
                        textCash.setText(obj.optString("cash"));
                        textRemark.setText(obj.optString("remark"));
                        // Returning here skips the failure toast, which every other path through
                        // the try reaches.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(DonateInfoActivity.this, "获取捐助信息失败", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show the same message as a bad response.
                Toast.makeText(DonateInfoActivity.this, "获取捐助信息失败", Toast.LENGTH_LONG).show();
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
