/*
 * Binds AidStuRowData entries to list rows that show a title, a date-time and a status label. Each
 * row view is inflated once, and its three TextViews are cached in an AidStuRowObj stored as the
 * view's tag, so a recycled view is rebound without new lookups.
 */
package com.velrivex.edu.zhuxue.aid.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

public class AidStuAdapter extends BaseAdapter {
    private List<AidStuRowData> list;
    private Context context;
    private AidStuRowObj aidStuRowObj;

    public AidStuAdapter(List<AidStuRowData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list view shows no rows instead of failing.
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    @Override
    public AidStuRowData getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means no row is available for reuse; otherwise the holder saved on the
        // recycled view is used.
        if (view == null) {
            aidStuRowObj = new AidStuRowObj();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aid_stu_item, null);
            aidStuRowObj.setStatus((TextView) view.findViewById(R.id.status));
            aidStuRowObj.setTittle((TextView) view.findViewById(R.id.tittle));
            aidStuRowObj.setDatetime((TextView) view.findViewById(R.id.datetime));
            view.setTag(aidStuRowObj);
        } else {
            aidStuRowObj = (AidStuRowObj) view.getTag();
        }

        aidStuRowObj.getTittle().setText(list.get(i).getTittle());
        aidStuRowObj.getDatetime().setText(list.get(i).getDatetime());
        // Status codes map to labels: "1" shows rejected, "2" and "3" both show under review, and
        // "F" shows completed. Any other value leaves the label's current text as it is.
        if ("1".equals(list.get(i).getStatus()))
            aidStuRowObj.getStatus().setText("被驳回");
        if ("2".equals(list.get(i).getStatus()))
            aidStuRowObj.getStatus().setText("审核中");
        if ("3".equals(list.get(i).getStatus()))
            aidStuRowObj.getStatus().setText("审核中");
        if ("F".equals(list.get(i).getStatus()))
            aidStuRowObj.getStatus().setText("已完成");

        return view;
    }


}
