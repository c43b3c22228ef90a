/*
 * Shows a full-screen, dimmed popup anchored to the bottom, with take-photo, choose-from-album and
 * cancel choices. The first two choices are passed to an OnImageUpload listener. The constructor
 * inflates the layout and shows the popup at once, so callers must call setmImageUpload before the
 * user can tap a choice. Each button dismisses the popup after acting, and show() displays it
 * again at the same anchor.
 */
package com.velrivex.edu.zhuxue.utility.image;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

public class PopupWindows extends PopupWindow{
    private Context mContext;
    private View parent;
    public Uri imageUri;
    public OnImageUpload mImageUpload;
    public void setmImageUpload(OnImageUpload mImageUpload) {
        this.mImageUpload = mImageUpload;
    }


    public PopupWindows(Context mContext, View parent) {
        this.mContext = mContext;
        this.parent = parent;
        View view = View.inflate(mContext, R.layout.mine_change_head, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        // The colour is black with alpha 0xAA (about 67% opaque), which dims everything behind the
        // full-screen popup.
        setBackgroundDrawable(new ColorDrawable(0xAA000000));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable together with outside-touchable lets the back key or a tap outside the content
        // dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The popup becomes visible here, before the click listeners below are attached.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        update();

        TextView bt1 = (TextView) view.findViewById(R.id.mine_change_head_takePhoto);
        TextView bt2 = (TextView) view.findViewById(R.id.mine_change_head_takeImage);
        TextView bt3 = (TextView) view.findViewById(R.id.mine_change_head_cancel);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setmImageUpload to have been called first; with no listener this tap
                // throws before dismiss runs.
                mImageUpload.toTakePhoto();
                dismiss();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a listener, as with the take-photo button.
                mImageUpload.toOpenAlbum();
                dismiss();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the popup again against the parent's window at the bottom edge with no offset, for
     * example after it was dismissed.
     */
    public void show() {
        if (parent != null) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
