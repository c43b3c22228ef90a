/*
 * Shows a form for a donation with an amount and a remark, posts it to the flow submit endpoint
 * with flowid 5, and opens a materials screen on request. The submit listener builds a new request
 * on each tap, and the form views are read only when Volley asks for the body. Back sets result
 * 8002 and finishes without sending anything.
 */
package com.velrivex.edu.zhuxue.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseInfoActivity;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateWantActivity extends Activity {
    private Button btnSubmit;
    private ImageView ivBack;
    private Button btnMaterial;
    /**
     * Bound to layout ids edit1 to edit8 except edit7, which is the materials button; they are
     * read as TextViews.
     */
    private TextView edit1, edit2, edit3, edit4, edit5, edit6,edit8;
    private RequestQueue requestQueue;
    private String donateUrl="donator/flowSubmitApp.action";
    /**
     * Built when the activity object is constructed, so it uses what MyApp.getIndexPathUrl()
     * returns at that moment, not at submit time.
     */
    private String myUrl= MyApp.getIndexPathUrl()+donateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_want);
        initView();
        addListener();
        setProperty();
        initData();
    }

    private void initData() {
    }

    private void setProperty() {

    }

    private void addListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new request is made per tap, so tapping again before a reply queues another
                // submission.
                MyStringRequest msr=new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("DonateWantActivity response: "+response);
                        try {
                            JSONObject object=new JSONObject(response);
                            // A refused donation or a reply that is not the expected JSON toasts
                            // and stays, as DonateApplyActivity does; success sets result 8001 and
                            // finishes.
                            if (!object.getBoolean("success"))
                            {
                                Toast.makeText(DonateWantActivity.this,"提交失败",Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(DonateWantActivity.this,"提交成功",Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DonateWantActivity.this,"提交失败",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent itt=new Intent(DonateWantActivity.this, MainActivity.class);
                        setResult(8001,itt);

                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast shows only when toString yields exactly the timeout class
                        // name; any other error leaves the screen unchanged with no message.
                        if ("com.android.volley.TimeoutError".equals(error.toString())){
                            Toast.makeText(DonateWantActivity.this,"请求超时",Toast.LENGTH_LONG).show();

                        }

                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Unlike DonateApplyActivity, the views are read here, when Volley builds
                        // the body, so edits made after the tap but before sending go into the
                        // request.
                        Map<String,String> map=new HashMap<>();
                        map.put("flowid","5");
                        map.put("applicant",edit1.getText().toString());
                        map.put("idcard",edit2.getText().toString());
                        map.put("phone",edit3.getText().toString());
                        map.put("email",edit4.getText().toString());
                        map.put("address",edit5.getText().toString());
                        map.put("cash",edit6.getText().toString());
                        // proid goes out as an empty string; no project id is read from the form
                        // or the intent.
                        map.put("proid","");
                        map.put("remark",edit8.getText().toString());
                        map.put("ajax_submit","true");
                        return map;
                    }
                };
                requestQueue.add(msr);

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent itt=new Intent(DonateWantActivity.this, RaiseInfoActivity.class);
                    // 8002 marks leaving without submitting; the intent carries no data.
                    setResult(8002,itt);
                    finish();
            }
        });
        btnMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itt = new Intent(DonateWantActivity.this, MaterInfoActivity.class);
                // Opens MaterInfoActivity with request code 9.
                startActivityForResult(itt, 9);
            }
        });
    }

    private void initView() {
        requestQueue=MyApp.getRequestQueue();
        btnSubmit = (Button)findViewById( R.id.submit );
        ivBack = (ImageView)findViewById( R.id.back );
        btnMaterial=(Button)findViewById(R.id.edit7);
        edit1 = (TextView)findViewById( R.id.edit1 );
        edit2 = (TextView)findViewById( R.id.edit2 );
        edit3 = (TextView)findViewById( R.id.edit3 );
        edit4 = (TextView)findViewById( R.id.edit4 );
        edit5 = (TextView)findViewById( R.id.edit5 );
        edit6 = (TextView)findViewById( R.id.edit6 );
        edit8 = (TextView)findViewById( R.id.edit8 );
    }
}
