/*
 * Shows one fundraising project and offers a donate button. initData sends a GET for the "id"
 * extra and fills nine text views from the first element of the response's "root" array. A missing
 * success flag, an empty array or a network error each end in the same toast. setProperty hides
 * the button when the "flag" extra is "2", and otherwise the button opens the donation form for a
 * result.
 */
package com.velrivex.edu.zhuxue.history.raiseproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.donate.DonateWantActivity;
import com.velrivex.edu.zhuxue.utility.DataUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 募集项目详情：按extra "id"取项目；flag为"2"（本人的项目）时不显示我要捐助
 */
public class RaiseInfoActivity extends Activity {
    private ImageView ivBack;
    private Button btnDonate;
    private TextView textProjectName, textDate, textApplicant, textPhone, textEmail, textAddress,
            textArea, textType, textContent;
    private RequestQueue requestQueue;
    private Intent itt;
    private String id;
    private String actionUrl = "donator/queryProjectByIDorName.action";
    /**
     * Built when the activity object is constructed, from MyApp's index path and the project query
     * action.
     */
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_info);
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initView() {
        itt = getIntent();
        requestQueue = MyApp.getRequestQueue();
        ivBack = (ImageView) findViewById(R.id.back);
        btnDonate = (Button) findViewById(R.id.donate);
        textProjectName = (TextView) findViewById(R.id.Text_ProjectName);
        textDate = (TextView) findViewById(R.id.Text_Date);
        textApplicant = (TextView) findViewById(R.id.Text_Applicant);
        textPhone = (TextView) findViewById(R.id.Text_Phone);
        textEmail = (TextView) findViewById(R.id.Text_Email);
        textAddress = (TextView) findViewById(R.id.Text_Address);
        textArea = (TextView) findViewById(R.id.Text_Area);
        textType = (TextView) findViewById(R.id.Text_Type);
        textContent = (TextView) findViewById(R.id.Text_Content);
    }

    private void initData() {
        id = itt.getStringExtra("id");
        // The id goes into the query string as-is.
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl + "?id=" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "success" key throws here and reaches the failure toast through
                    // the catch.
                    if (object.getBoolean("success")) {
                        // Unlike the donation detail, this response keeps its records under
                        // "root"; only the first one is used, and an empty array throws.
                        JSONObject obj = object.getJSONArray("root").getJSONObject(0);
                        // optString turns absent keys into "", so missing fields show blank.
                        textProjectName.setText(obj.optString("project_name"));
                        // create_time is formatted by DataUtil.getDateTime before display.
                        textDate.setText(DataUtil.getDateTime(obj.optString("create_time")));
                        textApplicant.setText(obj.optString("applicant"));
                        textPhone.setText(obj.optString("phone"));
                        textEmail.setText(obj.optString("email"));
                        textAddress.setText(obj.optString("address"));
                        textArea.setText(obj.optString("area"));
                        // Shows the text form of the donation type, not its value.
                        textType.setText(obj.optString("donateSchoolText"));
                        textContent.setText(obj.optString("donateContent"));
                        // Returning skips the shared failure toast below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(RaiseInfoActivity.this, "获取项目信息失败", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors give the same toast as a bad response.
                Toast.makeText(RaiseInfoActivity.this, "获取项目信息失败", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(msr);
    }

    private void setProperty() {
        // Only the exact string "2" hides the button; an absent flag leaves it visible.
        if ("2".equals(itt.getStringExtra("flag"))) {
            // GONE also removes the button's space from the layout.
            btnDonate.setVisibility(View.GONE);
        }
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RaiseInfoActivity.this, DonateWantActivity.class);
                // Request code 8 identifies this launch when a result comes back to this activity.
                startActivityForResult(intent, 8);
            }
        });
    }
}
