/*
 * Shows a donation application form, fills its type spinner from a data dictionary request, and
 * posts the filled form to the flow submit endpoint. onCreate wires the views first, because
 * initData and the listeners use the fields that initView sets, including the Volley queue from
 * MyApp. The type list arrives asynchronously into dataList and the spinner. submit reads the
 * fields, requires a selected type and sends the request, and only a reply whose success is true
 * ends the activity. Back ends it with result 11000 instead.
 */
package com.velrivex.edu.zhuxue.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a donation application. It posts with flowid 6, and after a submission the server
 * accepts it returns result 6001 and closes.
 */
public class DonateApplyActivity extends Activity {
    private Button submit;
    private ImageView ivBack;
    private EditText editPhoto;
    private EditText editTitle;
    private EditText editDonateContent;
    private EditText editAddress;
    private EditText editEmail;
    private EditText editArea;
    private EditText editApplicant;
    private EditText editIdcard;
    private EditText editPhone;
    private Spinner spiDonateSchool;
    /**
     * Relative path; submit prefixes it with MyApp.getIndexPathUrl() when it builds the request.
     */
    private String donateApplyUrl="donator/flowSubmitApp.action";

    private ScrollView scrollView;
    private View view;

    /**
     * Options for the spinner, filled by initData's response; the spinner adapter wraps this same
     * list object.
     */
    private List<SpinnerOption> dataList;
    private SpinnerDonSchAdapter spAdapter;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_apply);
        // initView must run first: it sets requestQueue and dataList, which initData uses at once.
        initView();
        setProperty();
        addListener();
        initData();
    }

    private void initData() {

        // Asks for the DONATE_TYPE entries; each element of the reply's root array becomes one
        // SpinnerOption built from its KEYVALUE and KEYTEXT.
        MyStringRequest msr=new MyStringRequest(Request.Method.GET, MyApp.getIndexPathUrl()+"dataDict/getDataDict.action?coltype=DONATE_TYPE", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj=new JSONObject(response);
                    JSONArray jarr=jobj.getJSONArray("root");

                    for (int i=0;i<jarr.length();i++)
                    {
                        JSONObject obj=jarr.getJSONObject(i);
                        dataList.add(new SpinnerOption(obj.getString("KEYVALUE"),obj.getString("KEYTEXT")));
                    }
                } catch (JSONException e) {
                    // A malformed reply or element stops the loop; options read before it stay in
                    // dataList.
                    e.printStackTrace();
                }

                // The adapter is set after the try block, so it is set even when parsing failed,
                // holding whatever options were read, possibly none.
                spAdapter=new SpinnerDonSchAdapter(DonateApplyActivity.this,dataList);

                spiDonateSchool.setAdapter(spAdapter);

            }
        }, new Response.ErrorListener() {
            // No adapter is set on a failed request, so the spinner has no selected item and
            // submit stops at its null check.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(msr);
    }

    private void setProperty() {
    }

    private void addListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 11000 tells the caller the form was left without submitting; the intent carries
                // no extras.
                Intent itt=new Intent(DonateApplyActivity.this, RaiseInfoActivity.class);
                setResult(11000,itt);
                finish();

            }
        });
    }

    private void submit()
    {
        // Every field is read into a final local at the tap, so getParams sends these values even
        // if the user edits the form while the request is pending.
        final String applicant=editApplicant.getText().toString();
        final String idcard=editIdcard.getText().toString();
        final String phone=editPhone.getText().toString();
        final String email=editEmail.getText().toString();
        final String address=editAddress.getText().toString();
        final String title=editTitle.getText().toString();
        final String area=editArea.getText().toString();
        // The value sent is the option's KEYVALUE, not the text shown in the spinner. The spinner is
        // empty until the type list has arrived.
        if (spiDonateSchool.getSelectedItem()==null)
        {
            Toast.makeText(DonateApplyActivity.this,"提交失败",Toast.LENGTH_LONG).show();
            return;
        }
        final String donateSchool=((SpinnerOption)spiDonateSchool.getSelectedItem()).getValue();
        final String donateContent=editDonateContent.getText().toString();

        // Posts as a form: getParams below supplies the body, which Volley asks for when it sends
        // the request.
        final MyStringRequest msr=new MyStringRequest(Request.Method.POST, MyApp.getIndexPathUrl()+donateApplyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);

                    System.out.println("DonateApplyActivity response: "+response);
                    // A success of false, a body that is not JSON or one without the success key
                    // stops here.
                    if (!object.getBoolean("success"))
                    {
                        Toast.makeText(DonateApplyActivity.this,"提交失败",Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DonateApplyActivity.this,"提交失败",Toast.LENGTH_LONG).show();
                    return;
                }

                // Only this path returns 6001; every failure above returned early, and the form
                // stays open with its input.
                Intent itt=new Intent(DonateApplyActivity.this, MainActivity.class);
                setResult(6001,itt);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only toasts; the form keeps its input so the user can
                // tap submit again.
                Toast.makeText(DonateApplyActivity.this,"提交失败",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Values are sent as typed, empty strings included; no field is checked before
                // sending.
                Map<String,String> map=new HashMap<>();
                map.put("applicant",applicant);
                map.put("idcard",idcard);
                map.put("phone",phone);
                map.put("email",email);
                map.put("address",address);
                map.put("title",title);
                map.put("area",area);
                map.put("donateSchool",donateSchool);
                map.put("donateContent",donateContent);
                map.put("flowid","6");
                map.put("ajax_submit","true");

                return map;
            }
        };

        requestQueue.add(msr);
    }

    private void initView() {
        // The queue is taken from MyApp rather than created here.
        requestQueue= MyApp.getRequestQueue();
        submit = (Button) findViewById(R.id.submit);
        ivBack = (ImageView) findViewById(R.id.back);
        scrollView = (ScrollView) findViewById(R.id.scrollView_showMessages);
        view = LayoutInflater.from(this).inflate(R.layout.activity_donate_apply, null);
        // Layout ids edit1 to edit9 map to fields by position; edit8 is the spinner, not a text
        // field.
        editApplicant = (EditText) findViewById(R.id.edit1);
        editIdcard = (EditText) findViewById(R.id.edit2);
        editPhone = (EditText) findViewById(R.id.edit3);
        editEmail = (EditText) findViewById(R.id.edit4);
        editAddress = (EditText) findViewById(R.id.edit5);
        editTitle = (EditText) findViewById(R.id.edit6);
        editArea = (EditText) findViewById(R.id.edit7);
        editDonateContent = (EditText) findViewById(R.id.edit9);
        spiDonateSchool = (Spinner) findViewById(R.id.edit8);

        // Created empty here, before initData's request can add to it.
        dataList=new ArrayList<>();
    }
}
