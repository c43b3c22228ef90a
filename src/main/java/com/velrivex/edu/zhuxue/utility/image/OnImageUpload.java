/*
 * Actions that PopupWindows calls when the user picks the camera or the album.
 */
package com.velrivex.edu.zhuxue.utility.image;

public interface OnImageUpload {
    void toTakePhoto();

    void toOpenAlbum();
}
