/*
 * Holds the views of one list row, three text views and two image views, so code that fills a row
 * can keep them together. It only stores references, with a getter and a setter for each field.
 */
package com.velrivex.edu.zhuxue.donate;

import android.widget.ImageView;
import android.widget.TextView;

public class DonateRowObj {
    private TextView tittle;        //标题
    private TextView datetime;      //日期
    private TextView account;       //帐号
    private ImageView increaseView;  //增加数量
    private ImageView decreaseView;  //减少数量

    /**
     * The increase and decrease views are stored like the text views; this class attaches no
     * listeners to them.
     */
    public ImageView getIncreaseView() {
        return increaseView;
    }

    public void setIncreaseView(ImageView increaseView) {
        this.increaseView = increaseView;
    }

    public ImageView getDecreaseView() {
        return decreaseView;
    }

    public void setDecreaseView(ImageView decreaseView) {
        this.decreaseView = decreaseView;
    }

    public TextView getAccount() {
        return account;
    }

    public void setAccount(TextView account) {
        this.account = account;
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
