package com.torvotro.dc.interfaces;

import android.graphics.Bitmap;

/**
 * Callback for load bitmap
 */
public interface LoadImageListener {
    /**
     * Either error or response is called for one image load.
     */
    void error();
    void response(Bitmap bitmap);
}
