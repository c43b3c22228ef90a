/*
 * Lets the user view and change five personal-info fields. On create it GETs the person record and
 * copies the first record into the EditTexts. Save POSTs the current texts under personInfo.*
 * keys; on success it returns result 10001 and finishes, and MineFragment reloads its display for
 * that result. Both back controls return result 3 and finish without sending anything.
 */
package com.velrivex.edu.zhuxue.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMindActivity extends Activity {
    private EditText edit1;
    private EditText edit2;
    private EditText edit3;
    private EditText edit4;
    private EditText edit5;
    private Button btnSave;
    private Button btnBack;
    private ImageView ivBack;

    private RequestQueue requestQueue;

    private String actionUrl = "ps/editPersonInfo.action";
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;
    private String getUserInfoUrl = "ps/getPersonInfoList.action";
    /**
     * Read endpoint for the current values, separate from the edit endpoint in myUrl.
     */
    private String doGetUser = MyApp.getIndexPathUrl() + getUserInfoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mind);
        // initView must run before initData because the request needs requestQueue and the
        // response writes into the EditTexts.
        initView();
        setProperty();
        initData();
        addListener();
    }


    private void initData() {
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, doGetUser, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "success" key throws JSONException, which is handled like a failed
                    // load.
                    boolean flag = object.getBoolean("success");
                    if (!flag) {
                        Toast.makeText(EditMindActivity.this, "获取信息失败", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray jarr = object.getJSONArray("data");
                        // Only the first record is used; an empty data array throws JSONException,
                        // which toasts and leaves the fields as laid out.
                        JSONObject obj = jarr.getJSONObject(0);

                        edit1.setText(obj.getString("APPLIER"));
                        edit2.setText(obj.getString("CARD_ID"));
                        edit3.setText(obj.getString("PHONE_NUM"));
                        // edit5 holds ADDRESS and edit4 holds EMAIL; getParams sends them back
                        // under the same keys, so each value returns to its own field when saved.
                        edit5.setText(obj.getString("ADDRESS"));
                        edit4.setText(obj.getString("EMAIL"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditMindActivity.this, "获取信息失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditMindActivity.this, "获取信息失败", Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(msr);
    }

    private void addListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click queues its own POST built from the field texts at send time.
                MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            boolean flag = object.getBoolean("success");
                            if (!flag) {
                                Toast.makeText(EditMindActivity.this, "编辑失败", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(EditMindActivity.this, "编辑成功", Toast.LENGTH_LONG).show();
                                Intent itt = new Intent(EditMindActivity.this, MineFragment.class);
                                // Result 10001 is what MineFragment checks, together with its
                                // request code 1, before it reloads the profile.
                                setResult(10001, itt);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed is only logged: no toast is shown
                            // and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(EditMindActivity.this, "编辑失败", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Volley asks for these values when it builds the body, so they reflect
                        // the EditTexts after the click.
                        Map<String, String> map = new HashMap<>();
                        map.put("personInfo.APPLIER", edit1.getText().toString());
                        map.put("personInfo.CARD_ID", edit2.getText().toString());
                        map.put("personInfo.PHONE_NUM", edit3.getText().toString());
                        map.put("personInfo.EMAIL", edit4.getText().toString());
                        map.put("personInfo.ADDRESS", edit5.getText().toString());

                        return map;
                    }
                };

                requestQueue.add(msr);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(EditMindActivity.this, MineFragment.class);
                // Result 3 means nothing changed; MineFragment does not reload for it.
                setResult(3, itt);
                finish();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(EditMindActivity.this, MineFragment.class);
                setResult(3, itt);
                finish();
            }
        });
    }

    private void setProperty() {

    }

    /**
     * Takes the shared request queue and binds the controls; edit1 to edit5 match the fields
     * filled by initData and sent by getParams.
     */
    private void initView() {
        requestQueue = MyApp.getRequestQueue();

        ivBack = (ImageView) this.findViewById(R.id.back);
        btnSave = (Button) this.findViewById(R.id.btnsave);
        btnBack = (Button) this.findViewById(R.id.btnback);
        edit1 = (EditText) this.findViewById(R.id.edit1);
        edit2 = (EditText) this.findViewById(R.id.edit2);
        edit3 = (EditText) this.findViewById(R.id.edit3);
        edit4 = (EditText) this.findViewById(R.id.edit4);
        edit5 = (EditText) this.findViewById(R.id.edit5);
    }
}
