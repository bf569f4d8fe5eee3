/*
 * Hands out one shared Tiny, whose source call starts a builder that options may be swapped into.
 * Each compress call then starts a new thread, so several compressions can run at once.
 */
package com.brinero.sharedpos.modules.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brinero.sharedpos.modules.tiny.callback.BitmapCallback;

import java.io.ByteArrayOutputStream;

/**
 * The app's bitmap compressor: a bitmap goes through JPEG at the options' quality on a worker
 * thread, and the decoded result comes back to the callback on the main thread.
 */
public class Tiny {

    /**
     * Created when the class loads, so getInstance never returns null, whether or not init was
     * called.
     */
    private static final Tiny instance = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public BitmapBuilder source(Bitmap bitmap) {
        return new BitmapBuilder(bitmap);
    }

    public static class BitmapCompressOptions {
        /**
         * Bitmap.compress quality on its 0 to 100 scale, used when withOptions isn't called.
         */
        public int quality = 76;
    }

    public static class BitmapBuilder {
        private final Bitmap source;
        private BitmapCompressOptions options = new BitmapCompressOptions();

        BitmapBuilder(Bitmap source) {
            this.source = source;
        }

        public BitmapBuilder asBitmap() {
            return this;
        }

        public BitmapBuilder withOptions(BitmapCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(BitmapCallback callback) {
            // Built on the calling thread but bound to the main looper, so the callback runs on
            // the main thread whichever thread calls compress.
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    source.compress(Bitmap.CompressFormat.JPEG, options.quality, out);
                    byte[] bytes = out.toByteArray();
                    Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // A null decode counts as failure with no throwable. Exceptions go to the
                    // catch and arrive with the throwable instead.
                    main.post(() -> callback.callback(result != null, result, null));
                } catch (Exception e) {
                    main.post(() -> callback.callback(false, null, e));
                }
            }).start();
        }
    }
}
