/*
 * Holds one row of the pending aid list. The five strings are fixed at construction, and flag is
 * the only field that can change, through setFlag.
 */
package com.velrivex.edu.zhuxue.aid.teacher;

/**
 * 待审核助学申请的一行数据。color 是颜色代码（"0" 到 "3"），flag 表示是否被勾选。
 */
public class AidRowData {
    private String id;
    private String tittle;
    private String applier;
    private String datetime;
    private String color;
    /**
     * Not a constructor argument, so every new row starts unchecked.
     */
    private boolean flag = false;

    public AidRowData(String id, String tittle, String applier, String datetime, String color) {
        this.id = id;
        this.tittle = tittle;
        this.applier = applier;
        this.datetime = datetime;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getTittle() {
        return tittle;
    }

    public String getApplier() {
        return applier;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getColor() {
        return color;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
