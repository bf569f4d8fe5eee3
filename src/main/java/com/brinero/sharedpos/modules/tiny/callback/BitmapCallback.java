package com.brinero.sharedpos.modules.tiny.callback;

import android.graphics.Bitmap;

/**
 * Receives a compress outcome: success flag, resulting bitmap, and any caught exception.
 */
public interface BitmapCallback {

    void callback(boolean isSuccess, Bitmap bitmap, Throwable t);
}
