package com.torvotro.dc.webservice;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for ImageLoader, holding up to an eighth of the app's memory, measured in
 * kilobytes of bitmap data; the least recently used bitmaps are dropped first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        // Size in kilobytes, e.g. a 256 MB heap gives 262,144 / 8 = 32,768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Must use the same unit as the maximum size. Integer division counts a bitmap under 1 KB
        // as 0.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
