/*
 * Shows each material row with its name, unit and count, and lets the user change the count with
 * plus and minus buttons or by typing it into a dialog. Every change is written straight into the
 * DonateRowData list held by this adapter, and notifyDataSetChanged then redraws the rows from it.
 * The dialog gets the current count and the row index as string arguments and hands them back
 * through inputNumberCompleted. The constructor looks up the dialog by the same "EditNameDialog"
 * tag that show uses, so the two tags must stay equal.
 */
package com.velrivex.edu.zhuxue.donate;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

public class MaterAdapter extends BaseAdapter implements OnNumberrCompleted {
	private List<DonateRowData> list;
	private DonateRowObj dro;
	private FragmentManager manager;

	public MaterAdapter(List<DonateRowData> list, FragmentManager manager) {
		super();
		this.list = list;
		this.manager = manager;
		// A dialog restored after a rotation has lost its listener, so it reports to this adapter.
		EditDialogFragment editNameDialog = (EditDialogFragment) manager.findFragmentByTag("EditNameDialog");
		if (null != editNameDialog) {
			editNameDialog.setmNumberrCompleted(this);
		}
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows; the other methods assume the list is not null.
		return (null == list || 0 == list.size()) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no ids of their own; every position reports 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view stores its child views in a holder set as the view's tag, so a recycled
		// view skips the findViewById calls.
		if (null == convertView) {
			// dro is a field but is reassigned on every call and only used within that call.
			dro = new DonateRowObj();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_item, null);
			dro.setTittle((TextView) convertView.findViewById(R.id.name));
			dro.setDatetime((TextView) convertView.findViewById(R.id.unit));
			dro.setIncreaseView((ImageView) convertView.findViewById(R.id.add));
			dro.setDecreaseView((ImageView) convertView.findViewById(R.id.remove));
			dro.setAccount((TextView) convertView.findViewById(R.id.num));
			convertView.setTag(dro);
		} else {
			dro = (DonateRowObj) convertView.getTag();
		}

		dro.getTittle().setText(list.get(position).getTittle());
		dro.getDatetime().setText(list.get(position).getDatetime());
		final TextView accountView = dro.getAccount();
		accountView.setText(list.get(position).getAccount() + "");
		ImageView increaseView = dro.getIncreaseView();
		ImageView decreaseView = dro.getDecreaseView();

		// Listeners are set again on every call, so a recycled row's buttons act on the position
		// it now shows, not the one it showed before.
		increaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = list.get(position).getAccount();
				list.get(position).setAccount(++num);
				MaterAdapter.this.notifyDataSetChanged();
			}
		});
		decreaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = list.get(position).getAccount();
				// The count never goes below 0; at 0 a press leaves it at 0 but still redraws.
				if (num > 0) {
					list.get(position).setAccount(--num);
				}
				MaterAdapter.this.notifyDataSetChanged();
			}
		});
		accountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditDialogFragment editNameDialog = new EditDialogFragment();
				editNameDialog.setmNumberrCompleted(MaterAdapter.this);
				editNameDialog.setStyle(0, R.style.myDialogStyle);
				Bundle args = new Bundle();
				// Both values travel as strings; "i" is parsed back into the row index in
				// inputNumberCompleted.
				args.putString("num", list.get(position).getAccount()+"");
				args.putString("i", position + "");
				editNameDialog.setArguments(args);
				editNameDialog.show(manager, "EditNameDialog");
			}
		});
		return convertView;
	}

	@Override
	public void inputNumberCompleted(String numStr, String i) {
		// i is the row index that was handed to the dialog. An empty or unreadable count counts as
		// 0, as in the dialog.
		list.get(Integer.parseInt(i)).setAccount(EditDialogFragment.readNum(numStr));
		MaterAdapter.this.notifyDataSetChanged();
	}

}
