/*
 * Final step of an aid application: it shows the answers carried in the "bdle" bundle and the
 * logged-in user's flags and image lists, then submits them. Submitting is a chain driven by
 * handler messages. Income images upload first, INCOME_DONE starts the special-image upload,
 * SPECIAL_DONE posts the form, and every failure path ends in submitFail, which re-enables the
 * button. Going back hands the bundle back with a result code that tells the caller which earlier
 * step to reopen.
 */
package com.velrivex.edu.zhuxue.aid.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.UserLogin;
import com.velrivex.edu.zhuxue.utility.DataUtil;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;
import com.velrivex.edu.zhuxue.utility.http.OkHttpMethod;
import com.velrivex.edu.zhuxue.utility.http.OnUploadCallback;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgAdapter;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgRowData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请界面5：确认并提交（先传收入证明图片，再传特殊证明图片，最后提交申请）
 */
public class Apply5Activity extends Activity {

    /**
     * Message codes for handler; the default branch treats UPLOAD_FAIL and any other code as a
     * failure.
     */
    private static final int UPLOAD_FAIL = 0;
    private static final int INCOME_DONE = 1;
    private static final int SPECIAL_DONE = 2;

    private RequestQueue requestQueue;
    private Intent ittApply;
    private Bundle bdle;
    /**
     * The shared logged-in user, whose image lists feed both the grids and the uploads and are
     * cleared after a successful submit.
     */
    private UserLogin user;

    private ImageView ivBack;
    private Button btnPrevious, btnSubmit;
    private TextView textProjectTypeName, textIDCard, textName, textArea, textSchoolName,
            textGrade, textClass, textIncome, textPopulation, textMonthIncome, textRemark,
            textCivil, textCdpf, textHistory;
    private GridView gridimgIncome, gridimgSpecial;

    private String myUrl = MyApp.getIndexPathUrl() + "fund/fundApply.action";

    // 上传回调在OkHttp线程，经handler回到主线程
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INCOME_DONE:
                    // Second stage, reached only after the income images uploaded or there were
                    // none.
                    upload(user.getSpecialLinList(), MyApp.UPLOAD_FILE_SPECIAL, SPECIAL_DONE);
                    break;
                case SPECIAL_DONE:
                    // The form is posted only after both upload stages have reported success.
                    submit();
                    break;
                default:
                    submitFail();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply5);
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initView() {
        ittApply = getIntent();
        ivBack = (ImageView) findViewById(R.id.back);
        btnPrevious = (Button) findViewById(R.id.previous);
        btnSubmit = (Button) findViewById(R.id.submit);
        textProjectTypeName = (TextView) findViewById(R.id.Text_Project_Type_Name);
        textIDCard = (TextView) findViewById(R.id.Text_IDCard);
        textName = (TextView) findViewById(R.id.Text_Name);
        textArea = (TextView) findViewById(R.id.Text_Area);
        textSchoolName = (TextView) findViewById(R.id.Text_SchoolName);
        textGrade = (TextView) findViewById(R.id.Text_Grade);
        textClass = (TextView) findViewById(R.id.Text_Class);
        textIncome = (TextView) findViewById(R.id.Text_Income);
        textPopulation = (TextView) findViewById(R.id.Text_Population);
        textMonthIncome = (TextView) findViewById(R.id.Text_MonthIncome);
        textRemark = (TextView) findViewById(R.id.Text_Remark);
        textCivil = (TextView) findViewById(R.id.Text_Civil);
        textCdpf = (TextView) findViewById(R.id.Text_Cdpf);
        textHistory = (TextView) findViewById(R.id.Text_History);
        gridimgIncome = (GridView) findViewById(R.id.gridimgIncome);
        gridimgSpecial = (GridView) findViewById(R.id.gridimgSpecial);
    }

    private void initData() {
        requestQueue = MyApp.getRequestQueue();
        user = MyApp.getUserLogin();
        // Every later read of bdle assumes this extra is present.
        bdle = ittApply.getBundleExtra("bdle");
        textProjectTypeName.setText(bdle.getString("proTypeKey"));
        textIDCard.setText(bdle.getString("idcard"));
        textName.setText(bdle.getString("applier"));
        textArea.setText(bdle.getString("area"));
        textSchoolName.setText(bdle.getString("schoolname"));
        textGrade.setText(bdle.getString("grade"));
        textClass.setText(bdle.getString("class"));
        textIncome.setText(bdle.getString("yearIncome"));
        textPopulation.setText(bdle.getString("population"));
        // Derived by DataUtil from the year income and population strings, each defaulting to ""
        // when absent.
        textMonthIncome.setText(DataUtil.getMonthIncome(bdle.getString("yearIncome", ""),
                bdle.getString("population", "")));
        textRemark.setText(bdle.getString("remark"));
        // These three flags come from the user, while toBack decides its target from bundle keys
        // instead.
        textCivil.setText(yesNo(user.getCivil()));
        textCdpf.setText(yesNo(user.getCdpfStr()));
        textHistory.setText(yesNo(user.getHistoryStr()));
    }

    private void setProperty() {
        // The grids show the same list objects that upload later sends.
        gridimgIncome.setAdapter(new ImgAdapter(this, user.getIncomeLinList()));
        gridimgSpecial.setAdapter(new ImgAdapter(this, user.getSpecialLinList()));
    }

    private void addListener() {
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        };
        ivBack.setOnClickListener(back);
        btnPrevious.setOnClickListener(back);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TooltipUtil.isValidClick()) {
                    // Disabled before the chain starts so a second tap cannot launch a parallel
                    // upload; only submitFail enables it again, and success closes the activity.
                    btnSubmit.setEnabled(false);
                    upload(user.getIncomeLinList(), MyApp.UPLOAD_FILE_INCOME, INCOME_DONE);
                }
            }
        });
    }

    private static String yesNo(String flag) {
        // Only the exact string "1" shows yes; null or any other value shows no.
        return "1".equals(flag) ? "是" : "否";
    }

    /** 上传图片，完成后向handler发送doneWhat；没有图片时直接进入下一步 */
    private void upload(List<ImgRowData> imgList, String url, final int doneWhat) {
        // Only rows whose file is set and still exists on disk are sent, so three rows with one
        // deleted file upload two files.
        List<File> files = new ArrayList<>();
        for (ImgRowData row : imgList) {
            File f = row.getImgfile();
            if (f != null && f.exists()) {
                files.add(f);
            }
        }
        // With nothing to upload, the stage is skipped by posting doneWhat, and the next step
        // still runs from handleMessage.
        if (files.isEmpty()) {
            handler.sendEmptyMessage(doneWhat);
            return;
        }
        new OkHttpMethod(this).sendMultipart(files, url, new OnUploadCallback() {
            @Override
            public void OnSuccessResponseProcess(okhttp3.Response response) {
                // ok needs both a successful HTTP status and a JSON body whose "success" is true;
                // a missing key, a non-JSON body or a read error all leave it false.
                boolean ok = false;
                try {
                    String body = response.body().string();
                    ok = response.isSuccessful() && new JSONObject(body).optBoolean("success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each upload ends with exactly one message: doneWhat or UPLOAD_FAIL.
                handler.sendEmptyMessage(ok ? doneWhat : UPLOAD_FAIL);
            }

            @Override
            public void OnFailureResponseProcess() {
                handler.sendEmptyMessage(UPLOAD_FAIL);
            }
        });
    }

    //提交服务器
    private void submit() {
        MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getBoolean throws when "success" is missing; the catch then falls through to
                    // submitFail.
                    if (new JSONObject(response).getBoolean("success")) {
                        Toast.makeText(Apply5Activity.this, "申请成功", Toast.LENGTH_LONG).show();
                        // Empties the user's image lists so a new application starts without the
                        // old images.
                        user.clearImgList();
                        // Result code 16000 tells the caller the application was submitted.
                        setResult(16000, ittApply);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitFail();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("fund.PROJECT_TYPE", str("proTypeVal"));//帮扶类型
                map.put("fund.PROJECT_TYPE_NAME", str("proTypeKey"));//帮扶名称
                map.put("fund.ID_CARD", str("idcard"));
                map.put("fund.AREA", str("area"));
                map.put("fund.SCHOOL_NAME", str("schoolname"));
                map.put("fund.GRADE", str("grade"));
                map.put("fund.CLASS", str("class"));
                map.put("fund.INCOME", str("yearIncome"));
                map.put("fund.POPULATION", str("population"));//人口数量
                map.put("fund.REMARK", str("remark"));
                map.put("fund.APPLIER", str("applier"));
                map.put("green", "0");  //是否是绿色通道 0：否
                return map;
            }
        };
        requestQueue.add(msr);
    }

    private String str(String key) {
        return bdle.getString(key, "");
    }

    private void submitFail() {
        Toast.makeText(Apply5Activity.this, "提交失败", Toast.LENGTH_LONG).show();
        // The only place that enables submit again, so each failure path has to reach it.
        btnSubmit.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the on-screen back controls, so the bundle
        // is always handed back.
        toBack();
    }

    /** 返回上一步：civil或cdpf为1时Apply2跳过了3、4步 */
    private void toBack() {
        // Both flags are read from the bundle here, not from user as in the displayed fields.
        boolean skipped = "1".equals(bdle.getString("civil")) || "1".equals(bdle.getString("cdpfStr"));
        ittApply.setClass(Apply5Activity.this, skipped ? Apply2Activity.class : Apply4Activity.class);
        ittApply.putExtra("bdle", bdle);
        // 13001 sends the caller back to step 2 and 15001 to step 4.
        setResult(skipped ? 13001 : 15001, ittApply);
        finish();
    }
}
