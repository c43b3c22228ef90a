package com.velrivex.edu.zhuxue.utility.image.imgadd;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row view holder for gride_item: the image and its caption.
 */
public class ImgRowObj {
    private ImageView image;
    private TextView text;

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }
}
