/*
 * Second application step: it shows the area, school, grade and class, reading isStudent,
 * isGetStuDataSuces and the Bundle from the Intent sent by Apply1Activity. Area options are loaded
 * and one is preselected by the student's or the user's organisation, while a second request
 * stores the civil, cdpfStr and historyStr flags for the applicant's ID card. Next writes the
 * fields into the Bundle and opens Apply5Activity when civil or cdpfStr is "1", otherwise
 * Apply3Activity, with request code 13. Back, the back key and the previous button all return the
 * Bundle with 12001, and students can pick a school through a search screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.UserLogin;
import com.velrivex.edu.zhuxue.donate.SpinnerDonSchAdapter;
import com.velrivex.edu.zhuxue.donate.SpinnerOption;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;
import com.velrivex.edu.zhuxue.utility.previewsearch.PreviewSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益性扶持项目申请书申请URL
 * 
 * 申请界面2
 */
public class Apply2Activity extends Activity {

	private ImageView ivBack;

	private Button btnNext, btnPrevious;
	private EditText edit3;// 年级
	private EditText edit4;// 班级
	private Spinner spiEdit1;// 辖区
	private TextView edit2;// 所在学校
	/**
	 * Taken from the incoming Intent and used without a null check, so Apply1Activity must always
	 * send it.
	 */
	private Bundle bdle;
	private List<SpinnerOption> dataList;
	private SpinnerDonSchAdapter spAdapter;

	/**
	 * Retargeted for each forward, search or back step, and replaced outright by the search
	 * screen's result.
	 */
	private Intent ittApply;
	private UserLogin user;
	private List<String> roleList;

	private boolean isStudent = false;// 判断是否是学生身份，默认不是
	private boolean isGetStuDataSuces = false;// 判断获取并填入学生数据是否成功，默认为失败
	
	private RequestQueue requestQueue;

	/**
	 * initView must run first since initData fills dataList and the edit fields; setProperty and
	 * addListener need roleList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply2);
		initView();
		initData();
		setProperty();
		addListener();
	}

	private void initData() {
		requestQueue = MyApp.getRequestQueue();
		ittApply = getIntent();
		isStudent = ittApply.getBooleanExtra("isStudent", false);
		isGetStuDataSuces = ittApply.getBooleanExtra("isGetStuDataSuces",
				false);
		user = MyApp.getUserLogin();
		roleList = user.getRoleList();
		bdle = ittApply.getBundleExtra("bdle");
		// The area list is requested with pid 1; the empty error listener leaves the spinner
		// without an adapter, which checkInput refuses.
		MyStringRequest msr = new MyStringRequest(Method.GET, MyApp.getIndexPathUrl() + "ps/getAreaID.action"
				+ "?pid=" + 1, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj1 = new JSONObject(response);
					if (!obj1.getBoolean("success")) {
						Toast.makeText(Apply2Activity.this, "加载失败",
								Toast.LENGTH_LONG).show();// "加载失败"
						// This return skips setting the adapter, so no area can be chosen.
						return;
					}
					JSONArray jarr = obj1.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject obj = jarr.getJSONObject(i);
						dataList.add(new SpinnerOption(obj.getString("ID"),
								obj.getString("NAME")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				spAdapter = new SpinnerDonSchAdapter(Apply2Activity.this,
						dataList);
				spiEdit1.setAdapter(spAdapter);

				// Students whose data loaded are matched by the bundle's orgid; everyone else by
				// their own org id. position ends at the index of the first matching option; with no
				// match it equals the list size and the first option stays selected.
				if (isStudent && isGetStuDataSuces) {
					// 学生身份：按学生所属机构默认选中辖区
					int position = 0;
					// Example: options with values "5", "7", "9" and orgid "7" stop the loop at 1,
					// selecting the second option; orgid "3" gives 3, the list size, and no
					// selection call.
					for (SpinnerOption so : dataList) {

						if (so.getValue().equals(
								bdle.getString("orgid"))) {
							break;
						}
						position++;
					}
					if (position < dataList.size()) {
						spiEdit1.setSelection(position, true);
					}
				} else {// 其他情况：按当前用户所属机构默认选中辖区
					int position = 0;
					for (SpinnerOption so : dataList) {
						if (so.getValue().equals(user.getOrgId())) {
							break;
						}
						position++;
					}
					if (position < dataList.size()) {
						spiEdit1.setSelection(position, true);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		requestQueue.add(msr);

		// A user holding both roles ends with the user's own school, because the role "2" block
		// runs second and also writes schoolid.
		if (roleList.contains("1")) {// 角色--学生
			edit2.setText(bdle.getString("schoolname"));
		}
		if (roleList.contains("2")) {// 角色--慈善管理员
			edit2.setText(user.getSchoolName());
			bdle.putString("schoolname", user.getSchoolName());
			bdle.putString("schoolid", user.getSchoolId());
		}

		// These are Apply1Activity's empty defaults unless the student lookup filled them.
		edit3.setText(bdle.getString("grade"));
		edit4.setText(bdle.getString("class"));
		
		// 根据身份证读取省困信息并保存
		MyStringRequest getStudentInfos = new MyStringRequest(Method.GET, MyApp.GET_STUDENT_INFOS + "?idcard=" + bdle.getString("idcard"), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					
					// All three keys are read before anything is stored, so a response missing one
					// leaves the Bundle and the user without any of them.
					String civilStr = obj.getString("civil");
					String cdpfStr = obj.getString("cdpf");
					String historyStr = obj.getString("history");
					
					bdle.putString("civil", civilStr);
					bdle.putString("cdpfStr", cdpfStr);
					bdle.putString("historyStr", historyStr);
					ittApply.putExtra("bdle", bdle);
					
					// 保存到当前用户
					user.setCivil(civilStr);
					user.setCdpfStr(cdpfStr);
					user.setHistoryStr(historyStr);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		requestQueue.add(getStudentInfos);
	}

	/** 设置各组件属性 */
	private void setProperty() {
		// Role "2" locks the spinner so the area preselected by the user's own organisation is
		// kept.
		if (roleList.contains("2")) {// 角色--慈善管理员
			spiEdit1.setFocusable(false);
			spiEdit1.setFocusableInTouchMode(false);
			spiEdit1.setEnabled(false);
		}
	}

	/** 监听添加区域 */
	private void addListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBack();
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBack();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					if (TooltipUtil.isValidClick()) {
						if ("1".equals(bdle.getString("civil")) || "1".equals(bdle.getString("cdpfStr"))) {// civil或cdpf标记为1时跳过Apply3Activity
							ittApply.setClass(Apply2Activity.this,
									Apply5Activity.class);
						} else {
							ittApply.setClass(Apply2Activity.this,
									Apply3Activity.class);
						}
						// Runs after the target is chosen and before the start, so the next screen
						// receives the fields as shown now.
						saveBundle();
						startActivityForResult(ittApply, 13);
					}
				}
			}

		});

		if (roleList.contains("1")) {// 角色--学生
			// Only students can open the search screen; the whole Intent, Bundle included, goes
			// along with request code 26.
			edit2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 搜索界面
					ittApply.setClass(Apply2Activity.this,
							PreviewSearchActivity.class);
					startActivityForResult(ittApply, 26);
				}
			});
		}
	}

	/** 初始化区域 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.back);

		btnPrevious = (Button) findViewById(R.id.previous);
		btnNext = (Button) findViewById(R.id.next);

		edit2 = (TextView) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		edit4 = (EditText) findViewById(R.id.edit4);
		spiEdit1 = (Spinner) findViewById(R.id.edit1);
		dataList = new ArrayList<SpinnerOption>();
	}
	
	/**
	 * The back key goes through toBack so the entered values return with 12001; when isValidClick
	 * fails the press does nothing.
	 */
	@Override
	public void onBackPressed() {
		toBack();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 13 && resultCode == 16000) {
			setResult(16000, data);
			finish();
		}
		if (requestCode == 26 && resultCode == 26001) {// 从搜索界面选定学校后返回
			// The search screen's Intent replaces ours, so its Bundle and extras are what later
			// steps receive.
			ittApply = data;
			bdle = ittApply.getBundleExtra("bdle");
			// The field shows the "school" key, while saveBundle later copies the field text into
			// "schoolname".
			edit2.setText(bdle.getString("school"));
		}
		if (requestCode == 13 && resultCode == 13001) {
			// The next screen's Bundle replaces ours; saveBundle puts it back into ittApply before
			// the next forward or back step.
			bdle = data.getBundleExtra("bdle");
		}
		
	}

	/** 检查输入框是否输入规范 */
	private boolean checkInput() {
		boolean isInputSuccess = false;
		if (spiEdit1.getSelectedItem() == null) {// 辖区列表未加载
			TooltipUtil.ordinaryShow(Apply2Activity.this, "请选择所属辖区");
		} else if ("".equals(edit2.getText().toString())) {
			TooltipUtil.ordinaryShow(Apply2Activity.this, "请输入学校");
		} else if ("".equals(edit3.getText().toString())) {
			TooltipUtil.ordinaryShow(Apply2Activity.this, "请输入年级");
		} else if ("".equals(edit4.getText().toString())) {
			TooltipUtil.ordinaryShow(Apply2Activity.this, "请输入班级");
		} else {
			isInputSuccess = true;
		}
		return isInputSuccess;
	}

	private void saveBundle() {
		// Without area options (their request failed) the bundle keeps its area, so going back
		// still works.
		if (spiEdit1.getSelectedItem() != null) {
			bdle.putString("area",
					((SpinnerOption) spiEdit1.getSelectedItem()).getText());// 辖区-text
			bdle.putString("areaid",
					((SpinnerOption) spiEdit1.getSelectedItem()).getValue());// 辖区-value
		}
		bdle.putString("schoolname", edit2.getText().toString());// 学校
		bdle.putString("grade", edit3.getText().toString());// 年级
		bdle.putString("class", edit4.getText().toString());// 班级
		ittApply.putExtra("bdle", bdle);
	}

	/**
	 * Saves the current fields first and returns them with 12001, so Apply1Activity keeps them.
	 */
	private void toBack() {
		// With isValidClick false nothing is saved and the screen stays open.
		if (TooltipUtil.isValidClick()) {
			ittApply.setClass(Apply2Activity.this, Apply1Activity.class);
			saveBundle();
			setResult(12001, ittApply);
			finish();
		}
	}
}
