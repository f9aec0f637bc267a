/*
 * Application subclass created before any activity. onCreate stores the instance in a static field
 * so screens reach the shared Volley queue and image loader through getInstance, and it starts
 * OneSignal with the notification-opened handler. The queue and loader are built lazily on first
 * use and then reused, so all image requests share one queue and one in-memory bitmap cache.
 */
package com.cydato.safatv.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cydato.safatv.MyNotificationOpenedHandler;
import com.onesignal.OneSignal;

/**
 * The application: holds the one Volley request queue (with its disk cache) and image loader, and
 * registers the notification handler with OneSignal.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .init();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context rather than an activity; later calls
        // return the same queue.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The LruCache counts entries, since the default sizeOf gives each bitmap size 1. At
            // most 20 bitmaps stay in memory, and the least recently used is evicted first.
            final LruCache<String, Bitmap> bitmaps = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
