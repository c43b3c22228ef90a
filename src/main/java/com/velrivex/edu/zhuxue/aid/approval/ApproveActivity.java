/*
 * Shows one aid application fetched by id and lets a reviewer approve or reject it. onCreate binds
 * views and reads the launching intent in initView. initData then sends two independent GETs: one
 * fills the text fields, the three check images and the status, and the other sorts attachment
 * paths into two image grids. Approve sends audit=1 straight to the update endpoint and finishes
 * with result 22000. Reject hands the same intent to CommentActivity with request code 23, and a
 * 23001 result from it is passed back up before this screen closes; both buttons are hidden when
 * the intent carries isStudent=true.
 */
package com.velrivex.edu.zhuxue.aid.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.DataUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;
import com.velrivex.edu.zhuxue.utility.image.CameraPermission;
import com.velrivex.edu.zhuxue.utility.image.OnImageUpload;
import com.velrivex.edu.zhuxue.utility.image.PopupWindows;
import com.velrivex.edu.zhuxue.utility.image.imgview.VolleyImgAdapter;
import com.velrivex.edu.zhuxue.utility.image.imgview.VolleyImgRowData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CameraPermission for the inherited image dialog that the grids open; the camera and
 * upload callbacks overridden below all have empty bodies.
 */
public class ApproveActivity extends CameraPermission implements OnImageUpload{
    /**
     * Adapters are built only after the picture response arrives, so until then both grids have no
     * adapter and show nothing.
     */
    private VolleyImgAdapter incomeAdapter, specialAdapter;
    /**
     * Attachment rows split by ATTACHTYPE: incomeList holds type 1 and specialList holds type 2.
     */
    private List<VolleyImgRowData> incomeList, specialList;
    /**
     * The launching intent; its id extra keys both requests, and the reject button reuses this
     * same object so CommentActivity receives the id too.
     */
    private Intent ittApply;
    private RequestQueue requestQueue;
    private String id;
    private ImageView ivBack, civilImg, cdpfImg, historyImg;
    private Button btnApproval, btnReject;
    private TextView textProjectTypeName, textIDCard, textName, textArea, textSchoolName,
            textClass, textGrade, textIncome, textPopulation, textMonthIncome, textRemark,
            textCreateDate, textApproveDate, textStatus, txtHide;
    private GridView gridimgIncome, gridimgRemark;
    private PopupWindows popupWindows;
    /**
     * Both full URLs are built once, when the activity object is created, from the index path
     * MyApp returns at that moment.
     */
    private String actionUrl = "fund/getFundByID.action";
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    /**
     * Same update endpoint that CommentActivity posts rejections to; approval passes audit=1 on
     * the query string instead.
     */
    private String approveUrl = "fund/updatefund.action";
    private String myApproUrl = MyApp.getIndexPathUrl() + approveUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve);
        // initView must run first, because initData reads the id from ittApply and queues on
        // requestQueue, both of which initView assigns; addListener comes after initData so the
        // image lists already exist.
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initData() {
        incomeList = new ArrayList<>();
        specialList = new ArrayList<>();

        // A missing extra gives null, which string concatenation turns into the text null in both
        // query strings.
        id = ittApply.getStringExtra("id");

        // 请求基本资料
        MyStringRequest getFundByID = new MyStringRequest(Request.Method.GET,
                myUrl + "?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getBoolean throws if success is missing, which lands in the catch
                            // and shows nothing; success=false shows the toast instead.
                            Boolean success = object.getBoolean("success");
                            if (success) {
                                // Only the first element of data is shown; an empty or missing
                                // array throws JSONException, caught below with no message.
                                JSONObject obj = object.getJSONArray("data").getJSONObject(0);
                                textProjectTypeName.setText(obj.optString("PROJECT_TYPE_NAME"));
                                textIDCard.setText(obj.optString("ID_CARD"));
                                textName.setText(obj.optString("APPLIER"));
                                textArea.setText(obj.optString("AREA"));
                                textSchoolName.setText(obj.optString("SCHOOL_NAME"));
                                textClass.setText(obj.optString("CLASS"));
                                textGrade.setText(obj.optString("GRADE"));
                                textIncome.setText(obj.optString("INCOME"));
                                textPopulation.setText(obj.optString("POPULATION"));
                                // Derived from the yearly INCOME and POPULATION strings; see
                                // getMonthIncome for the arithmetic and its fallbacks.
                                textMonthIncome.setText(getMonthIncome(obj.optString("INCOME"), obj.optString("POPULATION")));
                                // optString gives an empty string for an absent REMARK, so both
                                // absent and empty remarks show 无.
                                textRemark.setText("".equals(obj.optString("REMARK")) ? "无" : obj.optString("REMARK"));
                                textCreateDate.setText(DataUtil.getDateTime(obj.optString("CREATE_DATETIME")));
                                textApproveDate.setText(DataUtil.getDateTime(obj.optString("APPROVE_DATE")));
                                // These three flags come from the top-level response, not from the
                                // data row; getString throws if any is absent, leaving the images
                                // and status unset while the fields above are already filled.
                                String civilStr = object.getString("civil");
                                String cdpfStr = object.getString("cdpf");
                                String historyStr = object.getString("history");
                                // Only the exact string 0 picks cha; any other value, including an
                                // empty string, picks gou.
                                if ("0".equals(civilStr)) {
                                    civilImg.setImageResource(R.drawable.cha);
                                } else {
                                    civilImg.setImageResource(R.drawable.gou);
                                }
                                if ("0".equals(cdpfStr)) {
                                    cdpfImg.setImageResource(R.drawable.cha);
                                } else {
                                    cdpfImg.setImageResource(R.drawable.gou);
                                }
                                if ("0".equals(historyStr)) {
                                    historyImg.setImageResource(R.drawable.cha);
                                } else {
                                    historyImg.setImageResource(R.drawable.gou);
                                }

                                // STATE values other than 1, 2, 3 and F leave the status view with
                                // whatever text the layout gives it.
                                if ("1".equals(obj.optString("STATE"))) {
                                    textStatus.setText("被驳回");
                                }
                                if ("2".equals(obj.optString("STATE"))) {
                                    textStatus.setText("待老师审核");
                                }
                                if ("3".equals(obj.optString("STATE"))) {
                                    textStatus.setText("待区域老师审核");
                                }
                                if ("F".equals(obj.optString("STATE"))) {
                                    textStatus.setText("审核完成");
                                }
                            } else {
                                Toast.makeText(ApproveActivity.this, "获取助学项目信息失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued independently of the picture request, so either response may arrive first.
        requestQueue.add(getFundByID);


        // 请求图片组信息
        MyStringRequest getFundPics = new MyStringRequest(Request.Method.GET,
                MyApp.GET_FUND_PICS + "?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray jarr = obj.getJSONArray("data");
                            // Each row's ATTACHTYPE decides its grid: 1 goes to the income list, 2
                            // to the special list, and any other type is dropped.
                            for (int i = 0; i < jarr.length(); i++) {
                                // obj is reassigned to each row, so after the loop it no longer
                                // refers to the whole response.
                                obj = jarr.optJSONObject(i);
                                if ("1".equals(obj.getString("ATTACHTYPE"))) {
                                    incomeList.add(new VolleyImgRowData(obj.getString("ATTACHPATH")));
                                }
                                if ("2".equals(obj.getString("ATTACHTYPE"))) {
                                    specialList.add(new VolleyImgRowData(obj.getString("ATTACHPATH")));
                                }

                            }

                            // Adapters are created once the loop has filled both lists, so each
                            // grid is set exactly once per response.
                            incomeAdapter = new VolleyImgAdapter(ApproveActivity.this, incomeList);
                            specialAdapter = new VolleyImgAdapter(ApproveActivity.this, specialList);
                            gridimgIncome.setAdapter(incomeAdapter);
                            gridimgRemark.setAdapter(specialAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(getFundPics);
    }

    /**
     * Divides the yearly income by 12 and then by household size in int arithmetic, truncating at
     * each step: 25000 and 3 give 25000/12 = 2083, then 2083/3 = 694. An empty input, a
     * non-integer such as 1200.5, or a population of 0 (division by zero, caught below) all return
     * 0.
     */
    private String getMonthIncome(String yearincome, String population) {
        String s = "0";
        try {
            if (!"".equals(yearincome) && !"".equals(population)) {
                int income = Integer.parseInt(yearincome);
                int popu = Integer.parseInt(population);
                int monthIncome = income / 12 / popu;
                s = "" + monthIncome;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns result 22000, the same code a successful approval uses.
                Intent itt = new Intent(ApproveActivity.this, MainActivity.class);
                setResult(22000, itt);
                finish();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launch intent with all its extras, so CommentActivity reads the same
                // id; request code 23 is matched in onActivityResult.
                ittApply.setClass(ApproveActivity.this, CommentActivity.class);
                startActivityForResult(ittApply, 23);
            }
        });

        btnApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval sends ids and audit=1 as query parameters on a GET, while
                // CommentActivity sends audit=0 with an opinion by POST.
                MyStringRequest msr = new MyStringRequest(Request.Method.GET,
                        myApproUrl + "?ids=" + id + "&audit=1",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    Boolean success = object.getBoolean("success");
                                    // A success=false reply or one that fails to parse stops here
                                    // and keeps the screen open.
                                    if (!success) {
                                        Toast.makeText(ApproveActivity.this, "审核助学信息失败", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ApproveActivity.this, "审核助学信息失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Toast.makeText(ApproveActivity.this, "审核助学信息成功", Toast.LENGTH_LONG).show();
                                Intent itt = new Intent(ApproveActivity.this, MainActivity.class);
                                setResult(22000, itt);
                                finish();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network error only shows the toast and keeps the screen open
                                // for another try.
                                Toast.makeText(ApproveActivity.this, "审核助学信息失败", Toast.LENGTH_LONG).show();
                            }
                        }
                );
                ApproveActivity.this.requestQueue.add(msr);
            }
        });

        gridimgIncome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the inherited image viewer at the tapped position within incomeList, the
                // same list that backs this grid's adapter.
                ApproveActivity.this.showVolleyImgDialog(ApproveActivity.this, incomeList, position, 0);
            }
        });

        gridimgRemark.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same as the income grid, but indexes specialList to match this grid's adapter.
                ApproveActivity.this.showVolleyImgDialog(ApproveActivity.this, specialList, position, 0);
            }
        });
    }

    private void setProperty() {

    }

    private void initView() {
        // Intent and queue are taken here, before initData builds any request.
        ittApply = getIntent();
        requestQueue = MyApp.getRequestQueue();
        ivBack = (ImageView) findViewById(R.id.back);
        btnApproval = (Button) findViewById(R.id.approve);
        btnReject = (Button) findViewById(R.id.reject);
        // Students see the record read-only; INVISIBLE hides the buttons but keeps their space in
        // the layout.
        if (ittApply.getBooleanExtra("isStudent", false)) {
            btnApproval.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
        }
        textProjectTypeName = (TextView) findViewById(R.id.Text_Project_Type_Name);
        textIDCard = (TextView) findViewById(R.id.Text_IDCard);
        textName = (TextView) findViewById(R.id.Text_Name);
        textArea = (TextView) findViewById(R.id.Text_Area);
        textSchoolName = (TextView) findViewById(R.id.Text_SchoolName);
        textClass = (TextView) findViewById(R.id.Text_Class);
        textGrade = (TextView) findViewById(R.id.Text_Grade);
        textIncome = (TextView) findViewById(R.id.Text_Income);
        textPopulation = (TextView) findViewById(R.id.Text_Population);
        textMonthIncome = (TextView) findViewById(R.id.Text_MonthIncome);
        textRemark = (TextView) findViewById(R.id.Text_Remark);
        textCreateDate = (TextView) findViewById(R.id.Text_CreateDate);
        textApproveDate = (TextView) findViewById(R.id.Text_ApproveDate);
        civilImg = (ImageView) findViewById(R.id.civil_img);
        cdpfImg = (ImageView) findViewById(R.id.cdpf_img);
        historyImg = (ImageView) findViewById(R.id.history_img);
        textStatus = (TextView) findViewById(R.id.Text_Status);
        gridimgIncome = (GridView) findViewById(R.id.gridimg_income);
        gridimgRemark = (GridView) findViewById(R.id.gridimg_remark);
        txtHide = (TextView) findViewById(R.id.txtHide);
    }

    @Override
    public void removeListData(int PicPosition) {

    }

    @Override
    protected void writeGet() {

    }

    @Override
    protected void cameraGet() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 23001 result from the reject screen, sent after a successful rejection, closes
        // this screen and forwards the same code and data to its caller. A 23002 from that
        // screen's previous button, or a back press, leaves this screen open.
        if (requestCode == 23 && resultCode == 23001) {
            setResult(23001, data);
            finish();
        }
    }


    @Override
    public void toTakePhoto() {
    }

    @Override
    public void toOpenAlbum() {
    }
}
