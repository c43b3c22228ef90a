/*
 * One donation project or material row: id, title and date are fixed by the constructor, while
 * account is a mutable count that starts at 0 and changes only through setAccount.
 */
package com.velrivex.edu.zhuxue.donate;

/**
 * 捐助项目（或物资）的一行数据。account 是 MaterAdapter 使用的数量，初始为 0。
 */
public class DonateRowData {
    private String id;
    private String tittle;      //标题
    private String datetime;    //日期
    private int account = 0;    //数量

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

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }
}
