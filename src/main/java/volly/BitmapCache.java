/*
 * Keeps decoded images in memory for Volley's ImageLoader, keyed by the string the loader passes.
 * Once the total byte size passes the limit, the least recently used images are evicted.
 */
package volly;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 使用的内存图片缓存，按字节计算大小（10 MB）。
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static final int MAX_SIZE = 10 * 1024 * 1024;
    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        cache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is bytes per row times height. For example, a 1000x800 ARGB_8888 image
                // counts 4000 × 800 = 3,200,000 bytes, so three such images fit in 10,485,760.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
