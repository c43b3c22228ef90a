/*
 * Base Activity for screens that take a photo, pick one from the gallery, or preview images.
 * doTakePhoto and doOpenAlbum check runtime permissions first. When any permission is missing,
 * they request it and return, and onRequestPermissionsResult later calls the subclass hook
 * cameraGet or writeGet so the action can be started again. The camera writes its picture to
 * capturePath; for a gallery result, onOpenAlbum turns the returned Intent into a file path. The
 * preview dialogs show either a local Bitmap, with an optional delete that calls removeListData,
 * or a network image loaded through Volley.
 */
package com.velrivex.edu.zhuxue.utility.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgRowData;
import com.velrivex.edu.zhuxue.utility.image.imgview.VolleyImgRowData;

import java.io.File;
import java.util.List;

import volly.BitmapCache;

/**
 * 拍照、相册选图及图片预览的基类。先检查运行时权限，缺少时申请，
 * 授权后通过 cameraGet() / writeGet() 回到子类重新发起操作。
 * 拍照结果的请求码为 25，相册为 26。
 */
public abstract class CameraPermission extends Activity {
    private static final int REQUEST_CAMERA = 25;
    private static final int REQUEST_ALBUM = 26;
    /**
     * Permission request codes, kept apart from the activity-result codes;
     * onRequestPermissionsResult uses them to pick which hook to call.
     */
    private static final int PERMISSION_CAMERA = 101;
    private static final int PERMISSION_ALBUM = 102;

    // 拍照时图片保存的路径
    protected String capturePath;

    /**
     * 拍照：有相机和存储权限时打开相机，否则先申请权限。
     */
    public void doTakePhoto() {
        // Write storage is asked for together with the camera, and both must be granted before the
        // camera opens.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_CAMERA);
            return;
        }
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead. The current time in the name keeps earlier photos from being
        // overwritten.
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Set before the camera starts, because the result handling reads it afterwards; each new
        // call replaces it.
        capturePath = file.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri from FileProvider. Its authority, the package name
        // plus ".fileprovider", must match the authority of a FileProvider the app declares, or
        // getUriForFile throws IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        // Lets the camera app write the full-size photo into that Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // startActivityForResult throws ActivityNotFoundException when no app handles the intent;
        // a Toast is shown instead.
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有找到相机", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册选图：有读取存储权限时打开相册，否则先申请权限。
     */
    public void doOpenAlbum() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_ALBUM);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有找到相册", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when every permission in the array is already granted; an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android sends when the request is interrupted, counts as
        // denied; otherwise every entry must be granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // Request codes other than the two above fall through with no action.
        if (requestCode == PERMISSION_CAMERA) {
            if (granted) {
                cameraGet();
            } else {
                Toast.makeText(this, "没有相机或存储权限", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_ALBUM) {
            if (granted) {
                writeGet();
            } else {
                Toast.makeText(this, "没有读取存储权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 取得相册返回图片的文件路径，取不到时抛出异常（调用方负责捕获）。
     */
    public String onOpenAlbum(Intent data) {
        // A null Intent throws NullPointerException here rather than IllegalArgumentException.
        Uri uri = data.getData();
        if (uri == null) {
            throw new IllegalArgumentException("no image uri");
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A null cursor skips the lookup and ends at the final throw.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // has no DATA column; the finally block still closes the cursor.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (path != null) {
                            return path;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Reached for any other scheme, a null or empty cursor, or a null DATA value.
        throw new IllegalArgumentException("unsupported image uri: " + uri);
    }

    /**
     * 预览本地图片，readOnly 为 false 时可以删除该图片。
     */
    public void showImgDialog(Context context, List<ImgRowData> list, final int position, boolean readOnly) {
        // Fills the dialog's width; adjustViewBounds lets the height follow the image's aspect
        // ratio.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A position outside the list throws IndexOutOfBoundsException before any dialog is shown.
        imageView.setImageBitmap(list.get(position).getHeadImage());

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(imageView)
                .setPositiveButton("关闭", null);
        if (!readOnly) {
            // The listener captures the final position, so removeListData gets the index the
            // dialog was opened with.
            builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeListData(position);
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * 预览网络图片（原图地址）。flag 暂未使用。
     */
    public void showVolleyImgDialog(Context context, List<VolleyImgRowData> list, int position, int flag) {
        NetworkImageView imageView = new NetworkImageView(context);
        // Converts 400 dp to pixels; for example, density 2.0 gives 800 px.
        int height = (int) (400 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same placeholder is shown while loading and when loading fails.
        imageView.setDefaultImageResId(R.mipmap.photo);
        imageView.setErrorImageResId(R.mipmap.photo);
        // Each dialog gets its own ImageLoader and BitmapCache, so cached images are not shared
        // with other dialogs.
        ImageLoader imageLoader = new ImageLoader(MyApp.getRequestQueue(), new BitmapCache());
        // NetworkImageView starts the request once it is laid out, so the load begins after the
        // dialog is shown.
        imageView.setImageUrl(list.get(position).getImgArtworkUrl(), imageLoader);
        // 对话框会把自定义 View 的布局参数改成 MATCH_PARENT，外面包一层以保留固定高度
        FrameLayout frame = new FrameLayout(context);
        frame.addView(imageView);

        new AlertDialog.Builder(context)
                .setView(frame)
                .setPositiveButton("关闭", null)
                .show();
    }

    /**
     * Called when every permission of the camera request is granted, so the subclass can start the
     * capture again.
     */
    protected abstract void cameraGet();

    /**
     * Called when the read-storage permission of the album request is granted.
     */
    protected abstract void writeGet();

    /**
     * Called from showImgDialog's delete button with the position of the image shown.
     */
    public abstract void removeListData(int position);
}
