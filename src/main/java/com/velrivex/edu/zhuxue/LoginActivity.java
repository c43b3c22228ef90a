/*
 * Signs a user in and opens the main screen. When the screen is created, the fields are filled
 * with the last username and the Base64-decoded password kept through SpUtil. A click on the login
 * button checks both fields, stores them again and posts them to the server's login action on the
 * Volley queue from MyApp. A JSON reply with success true fills the UserLogin from
 * MyApp.getUserLogin with roles, school and organisation, sets SystemConfig.isLogin and replaces
 * this screen with MainActivity. If isLogin is already true at creation, the screen goes straight
 * to MainActivity, and the sign-up text opens SigninActivity for a result.
 */
package com.velrivex.edu.zhuxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.utility.SpUtil;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.conf.SystemConfig;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText etUsername ;
	private EditText etPwd ;
	private TextView tvSign ;
	private Button btLogin ;
	private String username ;
	private String pwd ;
	private ProgressBar pb ;
	private RequestQueue requestQueue ;
	private UserLogin user ;
	//请求链接
	private String loginUrl = "login/doLogin.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Runs first, but finish() inside toHome does not end onCreate, so the views and listeners
		// below are still set up on the closing activity.
		initCheck();
		initView();
		initData();
		addListener();
	}

	private void initCheck() {
		if(SystemConfig.isLogin) toHome();
	}

	private void toHome() {
		Intent itt = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(itt);
		// Removing the login screen means Back from MainActivity does not come back here.
		finish();
	}

	private void initData() {
		etUsername.setText(SpUtil. getValue("loginUserName" , LoginActivity.this ));
		String basePWD = SpUtil. getValue("loginPWD" , LoginActivity.this ) ;
		String spPwd = "";
		// If the stored text can't be Base64-decoded, the exception is caught and the password
		// field is filled with the empty string.
		try {
			spPwd = new String(Base64. decode(basePWD, Base64. DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		etPwd .setText(spPwd);
	}

	private void addListener() {

		btLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicks that TooltipUtil.isValidClick rejects do nothing at all, with no check
				// and no request.
				if(TooltipUtil. isValidClick()){
					// Kept in fields rather than locals because getParams reads them later, when
					// Volley builds the request body; a later click overwrites them.
					username = etUsername.getText().toString();
					pwd = etPwd.getText().toString();
					if(checkInput()){
						pb.setVisibility(View. VISIBLE);
						// Both values are saved before the request is sent, so they are stored
						// whatever the server answers; the password is kept as Base64 text, which
						// initData decodes.
						SpUtil. setValue("loginUserName", username, LoginActivity.this);
						SpUtil. setValue("loginPWD", Base64. encodeToString(pwd.getBytes(), Base64. DEFAULT), LoginActivity.this);
						MyStringRequest msr = new MyStringRequest(Request.Method.POST, MyApp.getIndexPathUrl()+loginUrl,
								new Response. Listener<String>() {
									@Override
									public void onResponse(String response) {
										System. out.println("login response: " + response);
										pb.setVisibility(View. INVISIBLE);
										try {
											JSONObject object = new JSONObject(response);
											// A reply with success false shows the
											// wrong-username-or-password tooltip and leaves
											// isLogin false; a reply with no success key makes
											// getBoolean throw, which the catch below turns into
											// the login-failed tooltip.
											if(!object.getBoolean("success")){
												TooltipUtil. ordinaryShow(LoginActivity.this, "用户名或密码错误");
												return ;
											}
											JSONArray jarr = object.getJSONArray("role");
											System.out.println("role: " + jarr);
											List<String> roleList = new ArrayList<>();
											// optString turns each entry into text, so a reply
											// role of [1, "3"] becomes ["1", "3"]; MainActivity
											// looks for "1" in this list.
											for (int i = 0 ; i < jarr.length() ; i++){
												roleList.add(jarr.optString(i));
											}
											// The setters write one by one, so a missing key such
											// as orgid throws after the roles and school are
											// already stored on the user object.
											user = MyApp.getUserLogin();
											user.setRoleList(roleList);
											user.setSchoolName(object.getString("schname"));
											user.setSchoolId(object.getString("schid"));
											user.setOrgId(object.getString("orgid"));
											user.setOrgName(object.getString("orgname"));
										} catch (JSONException e) {
											e.printStackTrace();
											TooltipUtil. ordinaryShow(LoginActivity.this, "登录失败");
											return ;
										}
										// Reached only when every key above was read, so isLogin
										// is set just for a complete user record.
										SystemConfig. isLogin = true ;
										Intent itt = new Intent(LoginActivity.this, MainActivity.class);
										startActivity(itt);
										finish();
									}
								},
								new Response. ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										pb.setVisibility(View. INVISIBLE);
										// A timeout is recognised only when the error's string
										// form is exactly the Volley class name; any other text
										// gets the generic login-failed toast.
										if("com.android.volley.TimeoutError".equals(error.toString())) {
											Toast.makeText(LoginActivity.this, "请求超时", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
										}
									}
								}) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> map = new HashMap<>();
								map.put("username", username);
								map.put("pwd", pwd);
								return map;
							}
						};
						requestQueue.add(msr);
					}
				}
			}
		});

		tvSign.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(LoginActivity.this, SigninActivity.class);
				// Request code 100; SigninActivity answers with result code 101, and
				// onActivityResult below only logs the call.
				startActivityForResult(itt, 100);
			}
		});

	}

	private void initView() {
		requestQueue = MyApp.getRequestQueue();
		btLogin = (Button) findViewById(R.id.btlogin);
		tvSign = (TextView) findViewById(R.id.tvSign);
		etUsername = (EditText) findViewById(R.id.username);
		etPwd = (EditText) findViewById(R.id.pwd);
		pb = (ProgressBar) findViewById(R.id.progressBar);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System. out.println("into onActivityResult");
	}

	/**
	 * Reports only the first missing field, checking the username before the password; a value
	 * made only of spaces counts as filled.
	 */
	public boolean checkInput() {
		boolean check = false ;
		if("".equals(username)){
			Toast. makeText(this, "请输入用户名", Toast. LENGTH_LONG).show();
		} else if("".equals(pwd)){
			Toast. makeText(this, "请输入密码", Toast. LENGTH_LONG).show();
		}else {
			check = true ;
		}
		return check ;
	}

}
