/*
 * Feeds a list of AidRowData to a ListView: each row shows its title, applier and time, and takes
 * a background colour from the row's color code. Each row also shows a selection icon, and tapping
 * it flips the row's flag and redraws the list. Rows are recycled through an AidRowObj kept as the
 * view tag, so a row's views are looked up only when it is first inflated. The flags toggled here
 * live in the shared list objects, so the owning screen can read them later to pick rows.
 */
package com.velrivex.edu.zhuxue.aid.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

public class AidAdapter extends BaseAdapter {
    private Context context;
	private List<AidRowData> list;
	/**
	 * Holder for the row being bound; it is reassigned on every getView call, so it carries no
	 * state from one row to the next.
	 */
	private AidRowObj aidRowObj;
	public AidAdapter(List<AidRowData> list) {
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows, so the list may be null until
		// data arrives, though getItem still needs a non-null list.
		return ( list==null || list.size()==0 ) ? 0 : list.size();
	}

	@Override
	public AidRowData getItem(int position) {
		return list.get(position);		
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new view is inflated and its children looked up only when there is no recycled view;
		// otherwise the holder saved in the tag is reused.
		if ( view == null ) {
			aidRowObj = new AidRowObj();
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aid_item, null);
			aidRowObj.setIv((ImageView)view.findViewById(R.id.checkbox));
			aidRowObj.setTittle((TextView)view.findViewById(R.id.tittle));
			aidRowObj.setApplier((TextView)view.findViewById(R.id.applier));
			aidRowObj.setDatetime((TextView)view.findViewById(R.id.datetime));
			aidRowObj.setAid_item((RelativeLayout)view.findViewById(R.id.aid_item));
			
			view.setTag(aidRowObj);
			
		}
		else {
			aidRowObj = (AidRowObj)view.getTag();
		}
		aidRowObj.getTittle().setText(list.get(position).getTittle());
		aidRowObj.getApplier().setText(list.get(position).getApplier());
		aidRowObj.getDatetime().setText(list.get(position).getDatetime());
		// Codes "0" to "3" pick the four fund colours and any other string falls through to white;
		// a null code would throw NullPointerException from the string switch.
		switch ( list.get(position).getColor() ) {
			case "0" :
				aidRowObj.getAid_item().setBackgroundResource(R.color.civil_fund_Color);
				break;
			case "1" :
				aidRowObj.getAid_item().setBackgroundResource(R.color.normal_fund_Color);
				break;
			case "2" :
				aidRowObj.getAid_item().setBackgroundResource(R.color.special_fund_Color);
				break;
			case "3" :
				aidRowObj.getAid_item().setBackgroundResource(R.color.green_fund_Color);
				break;
			default :
				aidRowObj.getAid_item().setBackgroundResource(R.color.white);
		}
		ImageView iv = aidRowObj.getIv();
		final AidRowData ard = list.get(position);
		if ( ard.isFlag() ) {
			iv.setImageResource(R.drawable.xztg);
		}
		else {
			iv.setImageResource(R.drawable.wxz);
		}
		// The listener is set on every bind, so a recycled icon toggles the row it shows now
		// (captured as ard), not the row it showed before; notifyDataSetChanged then redraws the
		// list so the icon swaps between its two drawables.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( ard.isFlag() ) {
					ard.setFlag(false);
				}
				else {
					ard.setFlag(true);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
