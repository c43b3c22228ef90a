/*
 * Two stateless image helpers. One reads a file as a Bitmap downscaled by a power of two to limit
 * memory. The other writes a Bitmap into an img folder under the app cache and returns the File.
 */
package com.velrivex.edu.zhuxue.utility.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velrivex.edu.zhuxue.utility.LogUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 图片压缩与保存．
 */
public class FileUtils {
    // 压缩后图片存放的目录名（在应用的外部缓存目录下）
    private static final String IMG_DIR = "img";

    /**
     * 按 2 的幂次缩小采样读取图片，结果的宽高都不超过 reqWidth、reqHeight。
     * 文件不是图片时返回 null。
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先只读取宽高
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no Bitmap is
        // made; a file that cannot be decoded leaves them at -1, so the loop below does not run.
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Ceiling division gives the scaled size. For example, 4000x3000 with limits 1080x1920:
        // step 1 gives 4000 and step 2 gives 2000, which are too wide; step 4 gives 1000 and 750,
        // so inSampleSize is 4.
        while ((width + inSampleSize - 1) / inSampleSize > reqWidth
                || (height + inSampleSize - 1) / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片保存到外部缓存目录（为空时用内部缓存目录）下的 img 文件夹，
     * 文件名以 .png 结尾时存为 PNG，否则存为质量 90 的 JPEG。
     * bm 为 null 时抛出 IllegalArgumentException。
     */
    public static File saveBitmap(Bitmap bm, String name) {
        if (bm == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        Context context = MyApp.getContext();
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, IMG_DIR);
        // If the folder cannot be made, opening the stream below throws FileNotFoundException and
        // goes through the same catch.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is truncated and overwritten.
        File file = new File(dir, name);

        boolean png = name.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 matters only for JPEG; PNG is lossless and ignores it.
            bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.recordException(e);
            // 写入失败时删除不完整的文件，上传时会跳过不存在的文件
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.recordException(e);
                }
            }
        }
        // The File comes back even after a failed write, so callers can tell the two cases apart
        // with exists().
        return file;
    }
}
