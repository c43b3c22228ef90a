/*
 * Pairs a value to submit with the text to show; toString returns the text, which ArrayAdapter
 * displays.
 */
package com.velrivex.edu.zhuxue.donate;

/**
 * 下拉框选项：value 提交给服务器，text 显示给用户。
 */
public class SpinnerOption {
    private String value;
    private String text;

    public SpinnerOption(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
