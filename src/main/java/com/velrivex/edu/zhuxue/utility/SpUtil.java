/*
 * Reads and writes string settings in the single private SharedPreferences file zhuxue_config.
 * Every call fetches the file through getSp. Writes use apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.velrivex.edu.zhuxue.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，所有键值都存放在同一个文件中。
 */
public class SpUtil {
    private static final String SP_NAME = "zhuxue_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，键不存在时返回 ""。
     */
    public static String getValue(String key, Context context) {
        return getSp(context).getString(key, "");
    }

    public static void setValue(String key, String value, Context context) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * 清空所有保存的数据（退出登录时使用）。
     */
    public static void clear(Context context) {
        // This also removes the "sessionid" value that MyStringRequest saves, so the next request
        // goes out without a Cookie.
        getSp(context).edit().clear().apply();
    }
}
