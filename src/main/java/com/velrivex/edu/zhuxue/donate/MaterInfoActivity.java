/*
 * Shows a fixed list of two donatable materials, each with an editable count handled by
 * MaterAdapter. Back and submit both finish the screen and return an Intent to the caller. The
 * result codes 9001 and 9002 are all that tells the two buttons apart.
 */
package com.velrivex.edu.zhuxue.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrivex.edu.zhuxue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 物资信息
 * 
 */
public class MaterInfoActivity extends Activity {
	private ImageView ivBack, ivSubmit;
	private ListView lv;
	private List<DonateRowData> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mater_info);
		initView();
		addListener();
		setProperty();
		initData();
	}

	private void initData() {
		list = new ArrayList<>();
		// The second and third arguments fill the name and unit views, which MaterAdapter reads
		// through getTittle and getDatetime.
		list.add(new DonateRowData("1", "名称：书", "单位：本"));
		list.add(new DonateRowData("2", "名称：笔", "单位：支"));
		// The fragment manager lets the adapter show the count dialog and reattach to one restored
		// after a rotation.
		MaterAdapter mad = new MaterAdapter(list,getFragmentManager());
		lv.setAdapter(mad);
	}

	private void setProperty() {

	}

	private void addListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(MaterInfoActivity.this, DonateWantActivity.class);
				setResult(9001, itt);
				finish();
			}
		});
		ivSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(MaterInfoActivity.this, DonateWantActivity.class);
				setResult(9002, itt);
				finish();
			}
		});
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		ivBack = (ImageView) findViewById(R.id.back);
		ivSubmit = (ImageView) findViewById(R.id.submit);
	}
}
