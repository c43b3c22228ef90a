/*
 * Bundles two TextView references, a title and a date-time, behind plain getters and setters; it
 * only holds the views and adds no logic of its own.
 */
package com.velrivex.edu.zhuxue.history.raiseproject;

import android.widget.TextView;

public class RaiseProRowObj {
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
