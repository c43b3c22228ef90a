/*
 * Global login flag, held in a mutable static field that starts false.
 */
package com.velrivex.edu.zhuxue.utility.conf;

public class SystemConfig {
    public static boolean isLogin = false;//判断用户是否登录
}
