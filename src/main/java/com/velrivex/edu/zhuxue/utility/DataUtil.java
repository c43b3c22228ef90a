/*
 * String helpers for form values and list dates.
 */
package com.velrivex.edu.zhuxue.utility;

import android.support.annotation.NonNull;

public class DataUtil {
	/*根据年收入和家庭人数计算月收入*/
	public static String getMonthIncome(String income_year,String family_num){
		String month_income="";
		if(!("".equals(income_year))&&(!"".equals(family_num))) {
			try {
				int y = Integer.parseInt(income_year);
				int f = Integer.parseInt(family_num);
				// Integer division truncates at each step: 36000 and 3 give 36000/12 = 3000, then
				// 1000. A family size of 0 or non-numeric input is caught and leaves the empty
				// string.
				int m = y / 12 / f;
				month_income = m + "";
			} catch (NumberFormatException | ArithmeticException e) {
				e.printStackTrace();
			}
		}
		return month_income;
	}

	/* 去掉日期字符串末尾的两个字符 */
	@NonNull
	public static String getDateTime(String str) {
		if ("".equals(str))
			return "";
		else
			str = str.substring(0, str.length() - 2);
		return str;
	}
}
