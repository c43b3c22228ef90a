/*
 * Holds the three TextViews of one aid list row, so AidStuAdapter can store it as the row view's
 * tag and reuse it instead of calling findViewById again.
 */
package com.velrivex.edu.zhuxue.aid.student;

import android.widget.TextView;

public class AidStuRowObj {
    private TextView status,tittle,datetime;

    public TextView getStatus() {
        return status;
    }

    public void setStatus(TextView status) {
        this.status = status;
    }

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
