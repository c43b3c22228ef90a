/*
 * Holds the data for one ImgAdapter grid cell: a bitmap, its source file, a caption, a resource id
 * and a flag. Each constructor fills only the fields it takes and leaves the rest null, zero or
 * false. ImgAdapter reads only the bitmap, the caption and the flag.
 */
package com.velrivex.edu.zhuxue.utility.image.imgadd;

import android.graphics.Bitmap;

import java.io.File;

public class ImgRowData {
    private Bitmap headImage;
    private File imgfile;
    private String textStr;
    /**
     * Zero, the default, means no resource was given.
     */
    private int resid;
    /**
     * When true, ImgAdapter applies centre-crop scaling to the cell image.
     */
    private boolean isFlag = false;

    public ImgRowData() {
    }

    public ImgRowData(Bitmap headImage) {
        this.headImage = headImage;
    }

    public ImgRowData(Bitmap headImage, File imgfile) {
        this.headImage = headImage;
        this.imgfile = imgfile;
    }

    public ImgRowData(Bitmap headImage, String textStr) {
        this.headImage = headImage;
        this.textStr = textStr;
    }

    /**
     * Leaves headImage null, so ImgAdapter shows no picture for this row.
     */
    public ImgRowData(int resid, String textStr) {
        this.resid = resid;
        this.textStr = textStr;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public String getTextStr() {
        return textStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }

    public Bitmap getHeadImage() {
        return headImage;
    }

    public void setHeadImage(Bitmap headImage) {
        this.headImage = headImage;
    }

    public File getImgfile() {
        return imgfile;
    }

    public void setImgfile(File imgfile) {
        this.imgfile = imgfile;
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }
}
