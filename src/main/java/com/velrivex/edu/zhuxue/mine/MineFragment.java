/*
 * Shows the logged-in user's profile and opens the edit, raise-history and donation screens.
 * onCreateView inflates the layout and binds the views. It then GETs the person record to fill the
 * TextViews, and sets a user-type label from the logged-in user's role list. EditMindActivity is
 * started with request code 1, and when it returns 10001, onActivityResult runs initData again to
 * refresh the fields. Logout queues a GET to the logout address, and on success or failure it
 * clears local login state and restarts at LoginActivity in a new task.
 */
package com.velrivex.edu.zhuxue.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.LoginActivity;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.UserLogin;
import com.velrivex.edu.zhuxue.history.donate.DonateActivity;
import com.velrivex.edu.zhuxue.history.raiseproject.RaiseProjectActivity;
import com.velrivex.edu.zhuxue.utility.SpUtil;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.conf.SystemConfig;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
    private View view;
    private MainActivity mac;

    private ImageView edit;
    private Button btnRaiseProject;
    private Button btnDonate;
    private Button btnLoginout;
    private TextView textName, textIDCard, textTel, textAddress, textEmail, textUserType;
    private RequestQueue requestQueue;

    private String actionUrl = "ps/getPersonInfoList.action";
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    /**
     * Role ids of the logged-in user, taken from MyApp in initData and checked to choose the
     * user-type label.
     */
    private List<String> roleList;
    private UserLogin user;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because loginout and onActivityResult use it after onCreateView returns.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        mac = (MainActivity) getActivity();
        // initView runs first because initData uses requestQueue and writes into the bound
        // TextViews.
        initView(view);
        initData(view);
        setProperty();
        addListener();
        return view;
    }

    private void initData(final View view) {
        // Read again on each initData call, so a reload uses the current login's roles.
        user = MyApp.getUserLogin();
        roleList = user.getRoleList();

        MyStringRequest msr = new MyStringRequest(Request.Method.GET, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean flag = object.getBoolean("success");
                    if (!flag) {
                        Toast.makeText(view.getContext(), "编辑失败", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray jarr = object.getJSONArray("data");
                        // Only the first record is shown; an empty array throws JSONException,
                        // which is only logged, leaving the fields unchanged.
                        JSONObject obj = jarr.getJSONObject(0);

                        textName.setText(obj.getString("APPLIER"));
                        textIDCard.setText(obj.getString("CARD_ID"));
                        textTel.setText(obj.getString("PHONE_NUM"));
                        textAddress.setText(obj.getString("ADDRESS"));
                        textEmail.setText(obj.getString("EMAIL"));

                        // The checks are not exclusive, and a later match overwrites an earlier
                        // one: a list with "1" and "2" ends with the label for "2". With no match
                        // the layout's text stays.
                        if (roleList.contains("1")) {
                            textUserType.setText("学生");
                        }
                        if (roleList.contains("2")) {
                            textUserType.setText("学校管理员");
                        }
                        if (roleList.contains("767572")) {
                            textUserType.setText("区域管理员");
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; no message is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(msr);
    }

    private void setProperty() {

    }

    private void addListener() {
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(v.getContext(), EditMindActivity.class);
                // Request code 1 is the one onActivityResult reloads for.
                startActivityForResult(itt, 1);
            }
        });

        btnRaiseProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(v.getContext(), RaiseProjectActivity.class);
                // Request codes 2 and 4 are not handled in onActivityResult, so results from these
                // screens change nothing here.
                startActivityForResult(itt, 2);
            }
        });

        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(v.getContext(), DonateActivity.class);
                startActivityForResult(itt, 4);
            }
        });

        btnLoginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The logout call is queued only when TooltipUtil.isValidClick() returns true.
                if (TooltipUtil.isValidClick()) {
                    MyStringRequest msr = new MyStringRequest(Request.Method.GET, MyApp.LOGIN_OUT, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Local logout runs on success and on error alike, so a failed server
                            // call still signs the user out on the device.
                            loginout(v);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loginout(v);
                        }
                    });
                    requestQueue.add(msr);
                }
            }
        });
    }

    /**
     * Clears the login flag, the stored preferences and the in-memory user before opening
     * LoginActivity. NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
     * this screen.
     */
    private void loginout(View v) {
        SystemConfig.isLogin = false;
        SpUtil.clear(v.getContext());
        MyApp.getUserLogin().clearUserInfo();
        Intent itt = new Intent(view.getContext(), LoginActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(itt);
    }

    private void initView(View view) {
        requestQueue = MyApp.getRequestQueue();

        edit = (ImageView) view.findViewById(R.id.eidt);
        btnRaiseProject = (Button) view.findViewById(R.id.projecthistory);
        btnDonate = (Button) view.findViewById(R.id.donatehistory);
        btnLoginout = (Button) view.findViewById(R.id.loginout);
        textName = (TextView) view.findViewById(R.id.Text_Name);
        textIDCard = (TextView) view.findViewById(R.id.Text_IDCard);
        textTel = (TextView) view.findViewById(R.id.Text_Tel);
        textEmail = (TextView) view.findViewById(R.id.Text_Email);
        textAddress = (TextView) view.findViewById(R.id.Text_Address);
        textUserType = (TextView) view.findViewById(R.id.Text_UserType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only after a successful save from EditMindActivity; the back result 3 and the
        // other request codes skip the reload.
        if (1 == requestCode && 10001 == resultCode) {
            initData(view);
        }
    }
}
