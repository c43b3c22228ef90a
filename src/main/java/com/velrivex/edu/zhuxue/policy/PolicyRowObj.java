/*
 * Holds the image view and two text views of one policy_item row. PolicyAdapter stores it in the
 * row's tag so a recycled row can be refilled without looking the views up again.
 */
package com.velrivex.edu.zhuxue.policy;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class PolicyRowObj {
    private NetworkImageView mainImg;
    private TextView tittle;
    private TextView datetime;

    public NetworkImageView getMainImg() {
        return mainImg;
    }

    public void setMainImg(NetworkImageView mainImg) {
        this.mainImg = mainImg;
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
