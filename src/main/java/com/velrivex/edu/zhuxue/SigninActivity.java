/*
 * Registers a new account. The button reads the phone number and two password fields, checks them
 * locally, and posts the phone number and password to the server's register action on the Volley
 * queue from MyApp. A JSON reply with success true shows the reply's data text, sets result code
 * 101 and closes, which returns to LoginActivity. That activity started this one with request code
 * 100. Any other reply shows the reply's error text, and network errors show a timeout or a
 * generic failure toast.
 */
package com.velrivex.edu.zhuxue;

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
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends Activity {

	private Button btSign ;
	private EditText etPhonenum ;
	private EditText etPwd ;
	private EditText etPwd2 ;
	private String phonenum ;
	private String pwd ;
	private String pwd2 ;
	//请求链接
	private String signUrl = "registerapp/register.action" ;
	private RequestQueue requestQueue ;

	@Override
	protected void onCreate (Bundle savedInstanceState ) {
		super.onCreate (savedInstanceState );
		setContentView (R.layout. activity_signin );
		initView ();
		addListener ();
	}

	private void addListener () {
		btSign .setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view ) {
				phonenum = etPhonenum .getText ().toString () ;
				pwd = etPwd .getText ().toString () ;
				pwd2 = etPwd2 .getText ().toString () ;
				System. out.println ("phonenum: " + phonenum ) ;
				if (checkInput ()) {
					MyStringRequest msr = new MyStringRequest (Request.Method .POST , MyApp .getIndexPathUrl ()+signUrl,
							new Response.Listener<String>() {
								@Override
								public void onResponse (String s ) {
									System. out.println ("signinSuccess: " + s ) ;
									try {
										JSONObject object = new JSONObject (s );
										// optBoolean gives false when the key is missing, so such
										// a reply goes to the error branch instead of throwing,
										// and optString then shows an empty toast.
										if (object .optBoolean ("success" )) {
											Toast. makeText (SigninActivity.this, object .optString ("data" ), Toast. LENGTH_LONG ).show () ;
											Intent itt = new Intent(SigninActivity. this, LoginActivity. class);
											// The Intent is only the result data returned to the
											// caller; LoginActivity's onActivityResult only logs
											// it.
											setResult (101, itt);
											finish ();
										} else
											Toast. makeText (SigninActivity.this, object .optString ("error" ), Toast. LENGTH_LONG ).show () ;
									} catch (JSONException e ) {
										e .printStackTrace ();
										Toast. makeText (SigninActivity.this, "注册失败", Toast. LENGTH_LONG ).show () ;
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse (VolleyError volleyError ) {
							// Only an error whose string form is exactly the Volley timeout class
							// name gets the timeout toast; all others get the registration-failed
							// toast.
							if("com.android.volley.TimeoutError".equals(volleyError .toString ())) {
								Toast. makeText(SigninActivity.this, "请求超时", Toast. LENGTH_LONG ).show();
							} else {
								Toast. makeText(SigninActivity.this, "注册失败", Toast. LENGTH_LONG ).show();
							}
						}
					}) {
						@Override
						protected Map<String, String> getParams () throws AuthFailureError {
							Map<String, String> map = new HashMap<> ();
							map .put ("phonenum" , phonenum );
							map .put ( "pwd" , pwd );
							return map ;
						}
					};
					requestQueue .add (msr );
				}
			}
		});
	}

	private void initView () {
		requestQueue = MyApp.getRequestQueue ();
		btSign = (Button ) findViewById (R.id. btSign ) ;
		etPhonenum = (EditText ) findViewById (R.id. phonenum ) ;
		etPwd = (EditText ) findViewById (R.id. pwd ) ;
		etPwd2 = (EditText ) findViewById (R.id. pwd2 ) ;
	}

	/**
	 * Checks in order and reports only the first failure. The number must be 11 digits starting
	 * with an allowed prefix: 13812345678 passes through 13[0-9] plus eight digits, while
	 * 15412345678 fails because after 15 only 0 to 3 and 5 to 9 are allowed.
	 */
	public boolean checkInput () {
		boolean check = false ;
		if ("" .equals (phonenum ) ) {
			Toast. makeText (SigninActivity.this, "请填写手机号", Toast. LENGTH_LONG ).show () ;
		} else if (!Pattern .matches ("^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(1[6-9][0-9]))\\d{8}$" , phonenum ) ) {
			Toast. makeText (SigninActivity.this, "手机号不正确", Toast. LENGTH_LONG ).show () ;
		} else if ("" .equals (pwd ) ) {
			Toast. makeText (SigninActivity.this, "请填写密码", Toast. LENGTH_LONG ).show () ;
		} else if ("" .equals (pwd2 ) ) {
			Toast. makeText (SigninActivity.this, "请再填写一次密码", Toast. LENGTH_LONG ).show () ;
		} else if (!pwd .equals (pwd2 ) ) {
			Toast. makeText (SigninActivity.this, "两次填写的密码不一致", Toast. LENGTH_LONG ).show () ;
		} else
			check  = true ;
		return check ;
	}
}
