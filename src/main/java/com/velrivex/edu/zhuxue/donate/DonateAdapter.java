/*
 * Binds a list of DonateRowData to donate_item rows that show title and date. A recycled row is
 * reused through the DonateRowObj holder kept in its tag, so the view lookups run only once per
 * inflated row.
 */
package com.velrivex.edu.zhuxue.donate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

/**
 * 捐助项目列表的适配器，每行显示标题和日期，DonateRowObj 存放在 tag 中。
 */
public class DonateAdapter extends BaseAdapter {
    private List<DonateRowData> list;
    /**
     * Reassigned in every getView call, so it holds only the row being bound and no state between
     * calls.
     */
    private DonateRowObj dro;

    public DonateAdapter(List<DonateRowData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    @Override
    public DonateRowData getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            dro = new DonateRowObj();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.donate_item, null);
            dro.setTittle((TextView) view.findViewById(R.id.tittle));
            dro.setDatetime((TextView) view.findViewById(R.id.datetime));
            view.setTag(dro);
        } else {
            // A recycled row already carries its holder, so the lookups above are skipped.
            dro = (DonateRowObj) view.getTag();
        }

        dro.getTittle().setText(list.get(i).getTittle());
        dro.getDatetime().setText(list.get(i).getDatetime());
        return view;
    }
}
