/*
 * Holds the data for one VolleyImgAdapter cell: local data (a bitmap, file or resource id) and
 * remote data (artwork and thumbnail URLs). The String constructor takes a server-relative image
 * path and builds two absolute URLs from MyApp.getImgPathUrl() followed by /szeduzz/img/. It
 * derives the thumbnail URL by replacing every "artwork" in the path with "thumb". The URL setters
 * add the same prefix, so they expect a relative path, not a full URL.
 */
package com.velrivex.edu.zhuxue.utility.image.imgview;

import android.graphics.Bitmap;

import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.io.File;

public class VolleyImgRowData {

    private Bitmap headImage;//本地图片
    private String imgArtworkUrl;//作品图片url
    private String imgThumbUrl;//作品缩略图url
    private File imgfile;
    private String textStr;
    private int resid;
    private boolean isFlag = false;

    public VolleyImgRowData() {
    }

    /**
     * Leaves both URLs null, so VolleyImgAdapter loads no remote image for this row.
     */
    public VolleyImgRowData(int resid, String textStr) {
        this.resid = resid;
        this.textStr = textStr;
    }

    public VolleyImgRowData(Bitmap headImage, File imgfile) {
        this.headImage = headImage;
        this.imgfile = imgfile;
    }

    public VolleyImgRowData(Bitmap headImage, String textStr) {
        this.headImage = headImage;
        this.textStr = textStr;
    }

    public VolleyImgRowData(String imgArtworkUrl) {
        // With base B and the path "a/artwork/x.jpg", the artwork URL is
        // B/szeduzz/img/a/artwork/x.jpg and the thumbnail URL is B/szeduzz/img/a/thumb/x.jpg. A
        // null path throws at replace.
        this.imgArtworkUrl = MyApp.getImgPathUrl()+"/szeduzz/img/"+imgArtworkUrl;
        this.imgThumbUrl = MyApp.getImgPathUrl()+"/szeduzz/img/"+imgArtworkUrl.replace("artwork","thumb");
    }

    public String getImgArtworkUrl() {
        return imgArtworkUrl;
    }

    public void setImgArtworkUrl(String imgArtworkUrl) {
        // The prefix is always added, so a value that already contains the base ends up with it
        // twice.
        this.imgArtworkUrl = MyApp.getImgPathUrl()+"/szeduzz/img/"+imgArtworkUrl;
    }

    public String getImgThumbUrl() {
        return imgThumbUrl;
    }

    /**
     * Unlike the constructor, this takes its own path and does not derive it from the artwork
     * path; it changes only the URL that VolleyImgAdapter loads.
     */
    public void setImgThumbUrl(String imgThumbUrl) {
        this.imgThumbUrl = MyApp.getImgPathUrl()+"/szeduzz/img/"+imgThumbUrl;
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
