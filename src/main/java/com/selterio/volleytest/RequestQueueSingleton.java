/*
 * Lazily builds one Volley request queue, and an image loader on top of it, on the first
 * getInstance call and returns the same pair afterwards. The image loader keeps decoded bitmaps in
 * a small in-memory cache keyed by URL.
 */
package com.selterio.volleytest;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/** One request queue and image loader (with a memory cache) for the whole app. */
public class RequestQueueSingleton {

    private static RequestQueueSingleton mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private RequestQueueSingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so up to 20 bitmaps are kept and the least
            // recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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
     * Synchronized so two threads calling at once cannot build two queues; the context is used
     * only on the first call.
     */
    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept rather than the caller's, so no Activity stays
            // referenced by the queue.
            mInstance = new RequestQueueSingleton(context.getApplicationContext());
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
