/*
 * Holds one row of a student's aid applications: the id, title, date and status code are set once
 * in the constructor and then only read through getters.
 */
package com.velrivex.edu.zhuxue.aid.student;

/**
 * 学生助学申请的一行数据。status 为状态码（"1" 驳回，"2"/"3" 审核中，"F" 完成）。
 */
public class AidStuRowData {
    private String id;
    private String tittle;
    private String datetime;
    private String status;

    public AidStuRowData(String id, String tittle, String datetime, String status) {
        this.id = id;
        this.tittle = tittle;
        this.datetime = datetime;
        this.status = status;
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

    public String getStatus() {
        return status;
    }
}
