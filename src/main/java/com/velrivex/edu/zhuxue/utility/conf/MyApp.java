/*
 * Application subclass that holds process-wide static state: the application context, one Volley
 * request queue, the current UserLogin and the server base URLs. onCreate fills these statics, so
 * the static getters return null until the application has been created. The endpoint constants
 * are concatenated from indexPathUrl when the class loads.
 */
package com.velrivex.edu.zhuxue.utility.conf;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrivex.edu.zhuxue.UserLogin;

/**
 * 初始化application
 */
public class MyApp extends Application {

    private static String indexPathUrl = "http://www.server.example:8080/xszzapp/";//网址
    private static String imgPathUrl = "http://www.server.example:8080";//网址
    /**
     * These depend on indexPathUrl being declared above them, since static fields initialise in
     * source order.
     */
    public static final String UPLOAD_FILE = indexPathUrl+"upload/uploadFile.action"; //一般文件处理
    public static final String UPLOAD_FILE_INCOME = indexPathUrl+"upload/uploadFileIncomeAttach.action"; //收入证明处理
    public static final String UPLOAD_FILE_SPECIAL = indexPathUrl+"upload/uploadFileSpecialAttach.action";//特殊材料处理
    public static final String SEARCH_SCHOOL=indexPathUrl+"school/searchSchoolByStr.action";//查询学校信息
    public static final String LOGIN_OUT=indexPathUrl+"jsp/tuichu.jsp";
    public static final String GET_STUDENT_INFOS=indexPathUrl+"fund/geStudentInfos.action";
    public static final String GET_FUND_PICS=indexPathUrl+"fund/getFundAttachByID.action";//查询申请材料
    public static final String DEL_FILE_URL=indexPathUrl+"upload/deleteFileUrl.action";//删除文件
    private static Context context;  //全局的Context对象
    private static RequestQueue requestQueue;
    private static MyApp instance;
    private static UserLogin user; //该对象用户保存用户的信息

    /**
     * onRefesh and onSearch share the value 1, so a switch cannot tell them apart.
     */
    public static final int onRefesh = 1;// 下拉刷新
    public static final int onLoadMore = 2;// 上拉加载
    public static final int onSearch = 1;// 查询
    public static final int IMG_WIDTH = 1024;
    public static final int IMG_HEIGHT = 1024;
    /**
     * Result codes for app-wide use; PolicyFragment defines its own values instead.
     */
    public static final int FALL = 0;
    public static final int SUCCESS = 1;
    public static final int MAX_IMG_UPLOAD = 6;

    public static final String BLUE = "0";
    public static final String YELLOW = "1";
    public static final String RED = "2";
    public static final String GREEN = "3";


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Volley.newRequestQueue also starts the queue created next, and the fragments and
        // adapters share it through getRequestQueue.
        context = getApplicationContext();// 获得全局的上下文对象

        //创建requestQueue对象
        requestQueue = Volley.newRequestQueue(getContext());

        //创建UserLogin对象
        user = new UserLogin();

    }

    public static String getImgPathUrl() {
        return imgPathUrl;
    }

    public static Context getContext() {
        return context;
    }

    public static String getIndexPathUrl() {
        return indexPathUrl;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static UserLogin getUserLogin() {
        return user;
    }

    /**
     * Replaces the user object created in onCreate, so getUserLogin returns whichever was set
     * last.
     */
    public static void setUser(UserLogin user) {
        MyApp.user = user;
    }
}
