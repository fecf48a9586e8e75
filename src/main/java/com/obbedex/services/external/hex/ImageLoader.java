/*
 * Loads pictures from the network on a worker thread and hands them over on the main thread. Each
 * picture can be kept in memory and in the app's cache directory, as the options say.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public interface Listener {

        void onLoadSuccess(Bitmap bitmap);

        void onLoadFailed();
    }

    public static class ImageLoaderOptions {

        private boolean memory;
        private boolean disk;

        public ImageLoaderOptions cacheInMemory(boolean memory) {
            this.memory = memory;
            return this;
        }

        public ImageLoaderOptions cacheOnDisk(boolean disk) {
            this.disk = disk;
            return this;
        }
    }

    private static final LruCache<String, Bitmap> MEMORY = new LruCache<>(32);
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Loads without keeping the picture. */
    public void load(String url, Listener listener) {
        load(url, new ImageLoaderOptions(), listener);
    }

    /** Shows the picture in the view once loaded; a failure leaves the view as it is. */
    public void displayImage(String url, final ImageView view, ImageLoaderOptions options) {
        load(url, options, new Listener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed() {
            }
        });
    }

    private void load(final String url, final ImageLoaderOptions options, final Listener listener) {
        Bitmap kept = options.memory ? MEMORY.get(url) : null;
        if (kept != null) {
            listener.onLoadSuccess(kept);
            return;
        }
        WORKER.execute(() -> {
            final Bitmap bitmap = read(url, options.disk);
            mainHandler.post(() -> {
                if (bitmap == null) {
                    listener.onLoadFailed();
                    return;
                }
                if (options.memory) {
                    MEMORY.put(url, bitmap);
                }
                listener.onLoadSuccess(bitmap);
            });
        });
    }

    /** The picture from the disk cache or the network; null if it cannot be had or decoded. */
    private Bitmap read(String url, boolean disk) {
        File file = new File(context.getCacheDir(), "mumu_sdk_image_" + Integer.toHexString(url.hashCode()));
        if (disk && file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            if (disk) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            MumuLogger.logException(e);
            return null;
        }
    }

    /** A Listener under the other names its callers use. */
    public interface Callback extends Listener {

        void onSuccess(Bitmap bitmap);

        void onError();

        @Override
        default void onLoadSuccess(Bitmap bitmap) {
            onSuccess(bitmap);
        }

        @Override
        default void onLoadFailed() {
            onError();
        }
    }
}
