/*
 * Holds one policy-news row, set once through the constructor in the order image URL, title, date,
 * id. All four are Strings, so swapped arguments still compile.
 */
package com.velrivex.edu.zhuxue.policy;

/**
 * 政策资讯的一行数据：封面图地址、标题、发布日期和编号。
 */
public class PolicyRowData {
    private String imgUrl;
    private String tittle;
    private String datetime;
    private String id;

    public PolicyRowData(String imgUrl, String tittle, String datetime, String id) {
        this.imgUrl = imgUrl;
        this.tittle = tittle;
        this.datetime = datetime;
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTittle() {
        return tittle;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getId() {
        return id;
    }
}
