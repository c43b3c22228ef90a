/*
 * Fills a ListView from a list of RaiseProRowData. Each row is a donate_item layout showing the
 * row's title and date. A RaiseProRowObj holding the row's two TextViews is stored as the view's
 * tag, so a recycled row skips the findViewById lookups.
 */
package com.velrivex.edu.zhuxue.history.raiseproject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

/**
 * 募捐历史列表的适配器，每行显示项目名称和日期。
 */
public class RaiseProAdapter extends BaseAdapter {
    private List<RaiseProRowData> list;
    /**
     * Holder for the row being bound right now; every getView call reassigns it, so it only has
     * meaning inside that call.
     */
    private RaiseProRowObj rpro;

    public RaiseProAdapter(List<RaiseProRowData> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data exists.
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    @Override
    public RaiseProRowData getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            rpro = new RaiseProRowObj();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.donate_item, null);
            rpro.setTittle((TextView) view.findViewById(R.id.tittle));
            rpro.setDatetime((TextView) view.findViewById(R.id.datetime));
            view.setTag(rpro);
        } else {
            rpro = (RaiseProRowObj) view.getTag();
        }

        rpro.getTittle().setText(list.get(i).getTittle());
        rpro.getDatetime().setText(list.get(i).getDatetime());
        return view;
    }
}
