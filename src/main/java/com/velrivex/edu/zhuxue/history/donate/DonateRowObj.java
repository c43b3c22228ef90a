/*
 * Plain holder for the title and date TextViews of one history row; each getter returns the
 * reference its setter last stored.
 */
package com.velrivex.edu.zhuxue.history.donate;

import android.widget.TextView;

/**
 * 列表中的视图对象
 * 
 */
public class DonateRowObj {
	private TextView tittle;
	private TextView datetime;

	public TextView getTittle() {
		return tittle;
	}

	public void setTittle(TextView tittle) {
		this.tittle = tittle;
	}

	public TextView getDatetime() {
		return datetime;
	}

	public void setDatetime(TextView datetime) {
		this.datetime = datetime;
	}
}
