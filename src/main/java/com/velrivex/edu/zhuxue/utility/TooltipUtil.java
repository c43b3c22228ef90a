/*
 * Shared UI helpers: a global click debounce, a long Toast and a digits-only check.
 */
package com.velrivex.edu.zhuxue.utility;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 提示与点击相关的工具方法。
 */
public class TooltipUtil {
    // 两次有效点击之间的最小间隔（毫秒）
    private static final long MIN_CLICK_DELAY = 500;
    private static long lastClickTime = 0;
    private static boolean clicked = false;

    /**
     * 返回 true 表示本次点击有效（不是快速重复点击），调用方只在 true 时继续处理。
     * 第一次点击、距上次有效点击不少于 500 ms、或时钟回退时都视为有效，并记下本次时间。
     */
    public static synchronized boolean isValidClick() {
        long now = SystemClock.uptimeMillis();
        // Rejects only a click 0 to 499 ms after the last accepted one. For example, last 1000 and
        // now 1300 gives false, while now 1500 gives true. A rejected click leaves lastClickTime
        // unchanged.
        if (clicked && now >= lastClickTime && now - lastClickTime < MIN_CLICK_DELAY) {
            return false;
        }
        clicked = true;
        lastClickTime = now;
        return true;
    }

    /**
     * 普通的长提示
     */
    public static void ordinaryShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 是否为非负整数（只含数字），不合法时不做提示。
     */
    public static boolean isNumberValidation(String str) {
        // An empty string fails because + needs at least one digit; there is no length limit.
        return str != null && str.matches("[0-9]+");
    }
}
