/*
 * Holds the five views of one list row (icon, title, applier, time and the row layout), so
 * AidAdapter looks them up once when a row is inflated and reuses them through the view tag on
 * later binds.
 */
package com.velrivex.edu.zhuxue.aid.teacher;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AidRowObj {
    private ImageView iv;
    private TextView tittle;
    private TextView applier;
    private TextView datetime;
    /**
     * The row container whose background AidAdapter recolours from each row's color code.
     */
    private RelativeLayout aid_item;

    public RelativeLayout getAid_item() {
        return aid_item;
    }

    public void setAid_item(RelativeLayout aid_item) {
        this.aid_item = aid_item;
    }

    public ImageView getIv() {
        return iv;
    }

    public void setIv(ImageView iv) {
        this.iv = iv;
    }

    public TextView getTittle() {
        return tittle;
    }

    public void setTittle(TextView tittle) {
        this.tittle = tittle;
    }

    public TextView getApplier() {
        return applier;
    }

    public void setApplier(TextView applier) {
        this.applier = applier;
    }

    public TextView getDatetime() {
        return datetime;
    }

    public void setDatetime(TextView datetime) {
        this.datetime = datetime;
    }
}
