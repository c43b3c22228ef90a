/*
 * Collects a rejection opinion for the application whose id arrives in the intent from
 * ApproveActivity and posts it to the fund update endpoint with audit=0. The next button sends the
 * request only after checkInput accepts the text. A successful reply finishes with result 23001,
 * which ApproveActivity forwards so that both screens close. The previous button finishes with
 * 23002, which returns to the approval screen unchanged.
 */
package com.velrivex.edu.zhuxue.aid.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {
    private Intent ittApply;
    private RequestQueue requestQueue;
    private Button btnPrevious, btnNext;
    private EditText opinion;
    private String id;

    /**
     * Same endpoint ApproveActivity uses for approval; the audit field tells the two actions
     * apart.
     */
    private String approveUrl = "fund/updatefund.action";
    private String myApproUrl = MyApp.getIndexPathUrl() + approveUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // initView runs first because initData reads the id from the intent that initView stores.
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initData() {
        id = ittApply.getStringExtra("id");
    }

    private void addListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the opinion passes checkInput; a failed check only shows a
                // tooltip.
                if (checkInput()) {
                    MyStringRequest msr = new MyStringRequest(Request.Method.POST,
                            myApproUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        Boolean success = object.getBoolean("success");
                                        if (!success) {
                                            Toast.makeText(CommentActivity.this, "驳回失败", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(CommentActivity.this, "驳回失败", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(CommentActivity.this, "驳回成功", Toast.LENGTH_LONG).show();
                                    Intent itt = new Intent(CommentActivity.this, MainActivity.class);
                                    // 23001 is the one code ApproveActivity treats as a finished
                                    // rejection, so it closes as well.
                                    setResult(23001, itt);
                                    finish();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // A network error keeps the screen open with the entered
                                    // opinion still in place.
                                    Toast.makeText(CommentActivity.this, "驳回失败", Toast.LENGTH_LONG).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("ids", id);
                            map.put("audit", "0");
                            map.put("opinion", opinion.getText().toString());
                            return map;
                        }
                    };
                    CommentActivity.this.requestQueue.add(msr);
                }

            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(CommentActivity.this, ApproveActivity.class);
                // 23002 matches no branch in ApproveActivity.onActivityResult, so the approval
                // screen stays open.
                setResult(23002, itt);
                finish();
            }
        });
    }

    private void setProperty() {

    }

    private void initView() {
        ittApply = getIntent();
        requestQueue = MyApp.getRequestQueue();
        btnPrevious = (Button) findViewById(R.id.previous);
        btnNext = (Button) findViewById(R.id.next);
        opinion = (EditText) findViewById(R.id.opinion);
    }

    /**
     * check form input data
     *
     * @return boolean
     */
    private boolean checkInput() {
        boolean flag = false;
        // The empty case is checked first so it gets its own prompt instead of the length message.
        if ("".equals(opinion.getText().toString())) {
            TooltipUtil.ordinaryShow(this, "请输入驳回意见");
        } else if (5 > opinion.getText().toString().length()) {
            TooltipUtil.ordinaryShow(this, "你的驳回意见不能少于5个字");
        } else {
            flag = true;
        }
        return flag;
    }
}
