/*
 * Getter and setter holder for a cell's NetworkImageView and caption TextView, so a reused cell
 * can be refilled without looking its views up again.
 */
package com.velrivex.edu.zhuxue.utility.image.imgview;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Row view holder for volley_gride_item: the network image and its caption.
 */
public class VolleyImgRowObj {
    private NetworkImageView image;
    private TextView text;

    public NetworkImageView getImage() {
        return image;
    }

    public void setImage(NetworkImageView image) {
        this.image = image;
    }

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }
}
