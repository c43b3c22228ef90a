/*
 * Callback that returns an entered count and its row index, both as strings.
 */
package com.velrivex.edu.zhuxue.donate;

/**
 * 数量输入完毕接口
 */
public interface OnNumberrCompleted {
	public void inputNumberCompleted(String numStr, String i);
}
