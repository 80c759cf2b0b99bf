package com.zendatro.egazeti.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The app's one Volley queue and image loader, built on the application context.
 * While the system property "egazeti.backend" holds a base URL (scheme://host:port), every request
 * is sent there: its scheme, host and port are replaced, its path and query are kept.
 */
public class MunSharedNetwork {

    private static MunSharedNetwork sharedNetwork;
    private final Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private MunSharedNetwork(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MunSharedNetwork getSharedNetwork(Context context) {
        if (sharedNetwork == null) {
            sharedNetwork = new MunSharedNetwork(context);
        }
        return sharedNetwork;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(System.getProperty("egazeti.backend"), originalUrl);
                }
            });
            // built as Volley.newRequestQueue does, without its legacy HttpClient fallback
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(stack));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The URL with its scheme, host and port replaced by base; unchanged when base is unset or
     * the URL is not absolute (e.g. "", so the request fails as it would).
     */
    static String rewrite(String base, String url) {
        int scheme = url.indexOf("://");
        if (base == null || base.isEmpty() || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "/" : url.substring(path);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Adds the request and returns once it has finished, after its answer was delivered (its callback
     * has run on the main thread): for a background job, whose work ends when it returns. Never call it
     * on the main thread, which would wait for itself.
     */
    public <T> void addToRequestQueueAndWait(Request<T> request, String tag) {
        CountDownLatch finished = new CountDownLatch(1);
        RequestQueue.RequestFinishedListener<T> listener = finishedRequest -> {
            if (finishedRequest == request) {
                finished.countDown();
            }
        };
        getRequestQueue().addRequestFinishedListener(listener);
        addToRequestQueue(request, tag);
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            getRequestQueue().removeRequestFinishedListener(listener);
        }
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
        return imageLoader;
    }
}
