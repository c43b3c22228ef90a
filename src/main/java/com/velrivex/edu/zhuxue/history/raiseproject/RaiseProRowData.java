/*
 * Holds one donation-history row, set once through the constructor and read through getters. The
 * adapter shows only tittle and datetime.
 */
package com.velrivex.edu.zhuxue.history.raiseproject;

/**
 * 募捐历史的一行数据。projectId 是打开详情时传递的项目编号。
 */
public class RaiseProRowData {
    /**
     * A row id kept apart from projectId; neither value is checked for format.
     */
    private String id;
    private String tittle;
    private String datetime;
    private String projectId;

    public RaiseProRowData(String id, String tittle, String datetime, String projectId) {
        this.id = id;
        this.tittle = tittle;
        this.datetime = datetime;
        this.projectId = projectId;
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

    public String getProjectId() {
        return projectId;
    }
}
