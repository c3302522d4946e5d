/*
 * Shows a stub at once, then fetches a URL's bitmap on a shared pool of three threads, caches it
 * by URL and sets it on the main thread through a Handler. A second map remembers the latest URL
 * asked for each view; the main-thread step compares against it, so when a row is recycled for
 * another URL before its download ends, the old bitmap is cached but not shown. A cached URL is
 * shown at once with no download.
 */
package by.alrarix.util.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import by.alrarix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazy image loading for list rows: the stub shows at once, the picture is fetched off the main
 * thread into a memory cache and set on the main thread, unless the view has since been given
 * another URL (a recycled row).
 */
public class ImageLoader {

    private final Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let a view that is no longer referenced elsewhere drop out of the map.
     */
    private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Static, so every ImageLoader shares these three workers; further requests wait in the pool's
     * queue.
     */
    private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before any early return, even for a null URL, so a download still running for
        // the view's previous URL finds a mismatch and leaves the view alone.
        mImageViews.put(imageView, url);
        Bitmap bitmap = url == null ? null : mMemoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(R.drawable.stub);
        // A null URL keeps the stub and starts no download.
        if (url == null) {
            return;
        }
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = load(url);
                if (loaded == null) {
                    return;
                }
                // Cached before the check below, so a later request for the same URL is served
                // from memory even when this view has moved on.
                mMemoryCache.put(url, loaded);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(mImageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the stream fails to open or read; BitmapFactory also returns null for data
     * it can't decode, and the caller then keeps the stub.
     */
    private Bitmap load(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closes the stream even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            Log.e("ImageLoader", "Can't load " + url);
            return null;
        }
    }
}
