/*
 * An ArrayAdapter of SpinnerOption that uses the platform spinner layouts for both the closed view
 * and the drop-down; each row shows the option's toString.
 */
package com.velrivex.edu.zhuxue.donate;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 捐助类型下拉框的适配器，显示 SpinnerOption 的 text。
 */
public class SpinnerDonSchAdapter extends ArrayAdapter<SpinnerOption> {

    public SpinnerDonSchAdapter(Context context, List<SpinnerOption> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
