/*
 * Binds a list of donation history rows to donate_item views that show title and date. A recycled
 * row is reused through the DonateRowObj holder stored in its tag, so the view lookups run only
 * when a row is first inflated.
 */
package com.velrivex.edu.zhuxue.history.donate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

/**
 * 捐助历史列表的适配器，每行显示标题和日期。
 */
public class DonateAdapter extends BaseAdapter {
	private List<DonateRowData> list;
	/**
	 * Overwritten on every getView call, so it carries no state from one row to the next.
	 */
	private DonateRowObj dro;

	public DonateAdapter(List<DonateRowData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public DonateRowData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			dro = new DonateRowObj();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.donate_item, null);
			dro.setTittle((TextView) convertView.findViewById(R.id.tittle));
			dro.setDatetime((TextView) convertView.findViewById(R.id.datetime));
			convertView.setTag(dro);
		} else {
			// A recycled row already holds its views in the tag, so no lookups are needed.
			dro = (DonateRowObj) convertView.getTag();
		}

		dro.getTittle().setText(list.get(position).getTittle());
		dro.getDatetime().setText(list.get(position).getDatetime());
		return convertView;
	}
}
