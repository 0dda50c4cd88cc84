/*
 * Lazily creates one shared instance on the first getInstance call. It holds a Volley RequestQueue
 * and an ImageLoader backed by an LruCache keyed by URL. Later calls ignore their Context and
 * return that same instance.
 */
package com.cyvetia.photostars.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue (on the application context) and one image loader with an in-memory
 * bitmap cache, shared by the whole app.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context is used so the long-lived queue does not keep an Activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // The cache holds up to an eighth of the heap, counted in bytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Without this override LruCache counts each entry as 1, so cacheSize would become
                // an entry count. With it, a 40x30 ARGB_8888 bitmap counts as 4800 bytes.
                return value.getByteCount();
            }
        };

        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads cannot both see null and build two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

}
