/*
 * Holds one row of donation history as three strings that the constructor sets once and the
 * getters read back; there are no setters.
 */
package com.velrivex.edu.zhuxue.history.donate;

/**
 * 捐助历史的一行数据
 */
public class DonateRowData {
	private String id;
	private String tittle;
	private String datetime;

	public DonateRowData(String id, String tittle, String datetime) {
		this.id = id;
		this.tittle = tittle;
		this.datetime = datetime;
	}

	public String getId() {
		return id;
	}

	public String getTittle() {
		return tittle;
	}

	public String getDatetime() {
		return datetime;
	}
}
