/*
 * First screen of a multi-step aid application. It loads project types from the server into a
 * spinner and, for students, fills the ID card and name from a lookup whose fields also go into a
 * shared Bundle. That Bundle starts as empty strings for the form's keys and travels under "bdle"
 * inside the Intent that started this screen, which is reused to open Apply2Activity with request
 * code 12. A 16000 result closes this screen too, and a 12001 result replaces the Bundle with the
 * values edited on the next screen.
 */
package com.velrivex.edu.zhuxue.aid.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.UserLogin;
import com.velrivex.edu.zhuxue.donate.SpinnerDonSchAdapter;
import com.velrivex.edu.zhuxue.donate.SpinnerOption;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益性扶持项目申请书申请URL
 * 
 * 申请界面1
 */
public class Apply1Activity extends Activity {

	private ImageView ivBack;
	private Button btnNext;// 下一步
	private Spinner spiEdit1;// 项目类别
	private EditText edit2;// 申请人身份证号
	private EditText edit3;// 申请人姓名
	private List<SpinnerOption> dataList;
	private SpinnerDonSchAdapter spAdapter;
	private UserLogin user;
	private List<String> roleList;
	/**
	 * The Intent that started this screen, later retargeted, so its extras such as isStudent reach
	 * the next screen.
	 */
	private Intent ittApply;
	/**
	 * Form values shared by all steps; swapped for the returned Bundle when the next screen goes
	 * back.
	 */
	private Bundle bdle;
	private RequestQueue requestQueue;

	/**
	 * Turns false only when the student lookup answers with success false; a network error writes
	 * false to the intent extra directly instead.
	 */
	private boolean isGetStuDataSuces = true;// 判断获取并填入学生数据是否成功

	/**
	 * initView must run first because initData uses requestQueue, dataList and the edit fields,
	 * and setProperty needs the roleList that initData reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply1);
		initView();
		initData();
		setProperty();
		addListener();
	}

	private void initData() {
		user = MyApp.getUserLogin();
		roleList = user.getRoleList();
		ittApply = getIntent();
		bdle = new Bundle();
		// The defaults are written before either request is queued, so lookup values arriving
		// later overwrite them rather than the reverse.
		saveBundle();
		// Each entry of "root" becomes one option built from its KEYVALUE and KEYTEXT.
		MyStringRequest msr = new MyStringRequest(
				Method.GET,
				MyApp.getIndexPathUrl() + "dataDict/getDataDict.action?coltype=FUND_TYPE",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj2 = new JSONObject(response);
							JSONArray jarr = obj2.getJSONArray("root");
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject obj = jarr.getJSONObject(i);
								dataList.add(new SpinnerOption(obj
										.getString("KEYVALUE"), obj
										.getString("KEYTEXT")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The adapter is set even after a JSONException, holding whatever options
						// were parsed before it. A network error leaves the spinner without an
						// adapter, which checkInput refuses.
						spAdapter = new SpinnerDonSchAdapter(
								Apply1Activity.this, dataList);
						spiEdit1.setAdapter(spAdapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(msr);

		// The lookup runs only when the starting Intent carries isStudent set to true.
		if (ittApply.getBooleanExtra("isStudent", false)) {
			MyStringRequest msr2 = new MyStringRequest(
					Method.GET,
					MyApp.getIndexPathUrl() + "fund/getStudentInfoByIDCard.action",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj1 = new JSONObject(response);
								if (!obj1.getBoolean("success")) {
									isGetStuDataSuces = false;
									Toast.makeText(Apply1Activity.this, "加载失败",
											Toast.LENGTH_LONG).show();
									// This return also skips writing the intent extra below, so
									// Apply2Activity reads its default of false.
									return;
								}
								JSONArray jarr = obj1.getJSONArray("data");
								// Every entry writes the same keys, so with several entries the
								// last one's values remain in the Bundle and the two fields.
								for (int i = 0; i < jarr.length(); i++) {
									JSONObject obj = jarr.getJSONObject(i);
									bdle.putString("name", obj.getString("NAME"));
									bdle.putString("grade", obj.getString("GRADE_NAME"));
									bdle.putString("idcard", obj.getString("ID_CARD"));
									bdle.putString("orgname", obj.getString("ORG_NAME"));
									bdle.putString("class", obj.getString("CLASS_NAME"));
									bdle.putString("phone", obj.getString("TEL"));
									bdle.putString("schoolname", obj.getString("SCHOOL_NAME"));
									bdle.putString("schoolid", obj.getString("SCHOOL_ID"));
									bdle.putString("orgid", obj.getString("ORG_ID"));// 机构ID
									edit2.setText(obj.getString("ID_CARD"));
									edit3.setText(obj.getString("NAME"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached after a full parse or after a JSONException; in both cases
							// the current flag value is sent on.
							ittApply.putExtra("isGetStuDataSuces", isGetStuDataSuces);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ittApply.putExtra("isGetStuDataSuces", false);
							TooltipUtil.ordinaryShow(Apply1Activity.this,
									"加载学生数据失败");
						}
					});
			requestQueue.add(msr2);

		}
	}

	/** 设置各组件属性 */
	private void setProperty() {
		// Role "1" locks the ID card and name fields so the lookup's values are what gets
		// submitted.
		if (roleList.contains("1")) {// 角色--学生 1
			edit2.setFocusable(false);
			edit2.setFocusableInTouchMode(false);
			edit2.setEnabled(false);
			edit3.setFocusable(false);
			edit3.setFocusableInTouchMode(false);
			edit3.setEnabled(false);
		}
	}

	/** 监听添加区域 */
	private void addListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 11000 goes back to the caller; the Intent only carries the result
				// and starts nothing.
				Intent itt = new Intent(Apply1Activity.this, MainActivity.class);
				setResult(11000, itt);
				finish();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					if (TooltipUtil.isValidClick()) {
						// Retargeting the starting Intent keeps its extras, including
						// isGetStuDataSuces, for Apply2Activity.
						ittApply.setClass(Apply1Activity.this,
								Apply2Activity.class);
						// "proTypeKey" receives the selected option's text and "proTypeVal" its
						// value.
						bdle.putString("proTypeKey",
							((SpinnerOption) spiEdit1.getSelectedItem()).getText());
						bdle.putString("proTypeVal",
							((SpinnerOption) spiEdit1.getSelectedItem()).getValue());
						// The field text is read at click time, so it replaces any ID card the
						// lookup stored.
						bdle.putString("idcard", edit2.getText().toString());
						bdle.putString("applier", edit3.getText().toString());
						
						ittApply.putExtra("bdle", bdle);
						// Request code 12 is what onActivityResult matches for both results of the
						// next screen.
						startActivityForResult(ittApply, 12);
					}
				}
			}
		});
	}

	/** 初始化区域 */
	private void initView() {
		requestQueue = MyApp.getRequestQueue();
		ivBack = (ImageView) findViewById(R.id.back);
		btnNext = (Button) findViewById(R.id.next);
		spiEdit1 = (Spinner) findViewById(R.id.edit1);
		dataList = new ArrayList<SpinnerOption>();
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
	}

	/**
	 * Checks run in order and only the first failure shows its tooltip.
	 */
	public boolean checkInput() {
		boolean isInputSuccess = false;
		// Only an exactly empty field is rejected; whitespace passes. The spinner is empty while
		// the project types have not arrived or their request failed.
		if (spiEdit1.getSelectedItem() == null) {
			TooltipUtil.ordinaryShow(Apply1Activity.this, "请选择项目类别");
		} else if ("".equals(edit2.getText().toString())) {
			TooltipUtil.ordinaryShow(Apply1Activity.this, "请输入身份证");
		} else if ("".equals(edit3.getText().toString())) {
			TooltipUtil.ordinaryShow(Apply1Activity.this, "请输入申请人姓名");
		} else {
			isInputSuccess = true;
		}
		return isInputSuccess;
	}

	/**
	 * Six "incmpic" and six "specpic" keys are reserved here; keys such as orgid, schoolid and
	 * phone are added only by the student lookup.
	 */
	private void saveBundle() {
		bdle.putString("proTypeKey", "");// 项目护类型-Key
		bdle.putString("proTypeVal", "");// 项目护类型-Value
		bdle.putString("idcard", "");// 申请人身份证
		bdle.putString("applier", "");// 申请人姓名
		bdle.putString("area", "");// 辖区值
		bdle.putString("areaid", "");// 辖区-id
		bdle.putString("schoolname", "");// 所在学校
		bdle.putString("grade", "");// 所在年级
		bdle.putString("class", "");// 具体班别
		bdle.putString("yearIncome", "");// 家庭年收入（万元）
		bdle.putString("population", "");// 家庭人口
		bdle.putString("remark", "");// 其他情况（家庭收入来源）
		bdle.putString("incmpic1", "");
		bdle.putString("incmpic2", "");
		bdle.putString("incmpic3", "");
		bdle.putString("incmpic4", "");
		bdle.putString("incmpic5", "");
		bdle.putString("incmpic6", "");
		bdle.putString("specpic1", "");
		bdle.putString("specpic2", "");
		bdle.putString("specpic3", "");
		bdle.putString("specpic4", "");
		bdle.putString("specpic5", "");
		bdle.putString("specpic6", "");
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 16000 from the next screen is passed up with its data and this screen finishes, so the
		// whole chain closes.
		if (requestCode == 12 && resultCode == 16000) {
			setResult(16000, data);
			finish();
		}
		if (requestCode == 12 && resultCode == 12001) {
			// The Bundle returned by Apply2Activity carries its area, school, grade and class, so
			// moving forward again shows them.
			bdle = data.getBundleExtra("bdle");
		}
	}
}
