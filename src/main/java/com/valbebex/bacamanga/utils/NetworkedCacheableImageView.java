/*
 * Shows network images in an ImageView through the application-wide BitmapLruCache. loadImage
 * first checks the memory cache on the calling thread. On a miss it clears the view and starts an
 * ImageUrlAsyncTask, which tries the full cache, otherwise downloads the URL and stores it. The
 * task then sets the result on the view and notifies an optional listener. Only the latest task is
 * kept, so starting a new load cancels the previous one.
 */
package com.valbebex.bacamanga.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.valbebex.bacamanga.MangacanApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;

public class NetworkedCacheableImageView extends CacheableImageView {

    private final BitmapLruCache mCache;
    private ImageUrlAsyncTask mCurrentTask;

    public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cache comes from the application object, so every view of this type shares one
        // cache.
        mCache = MangacanApplication.getApplication(context).getBitmapCache();
    }

    /**
     * Returns true when the image was shown straight from memory and false when a background load
     * was started or could not be started. fullSize is not read.
     */
    public boolean loadImage(String url, boolean fullSize, OnImageLoadedListener listener) {
        boolean fromCache = true;

        if (mCurrentTask != null) {
            // Cancelling stops an earlier download from overwriting this image, because a
            // cancelled AsyncTask runs onCancelled instead of onPostExecute. This happens even on
            // a memory hit.
            mCurrentTask.cancel(true);
        }

        // First, check the local cache
        BitmapDrawable wrapper = mCache.getFromMemoryCache(url);
        if (wrapper != null) {
            // The cache has it, so just display it
            setImageDrawable(wrapper);
        } else {
            // Memory Cache doesn't have the URL, do threaded request...
            setImageDrawable(null);

            // Since you can't do HTTP requests on the main thread, we'll kick off an AsyncTask
            BitmapFactory.Options decodeOpts = null;
            // Passing null decode options means both cache reads and the put use default decoding.
            mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts, listener);
            try {
                // Use our utility method
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(mCurrentTask, url);
                } else {
                    mCurrentTask.execute(url);
                }
            } catch (RejectedExecutionException e) {
                // Fail silently if we can't run the task
            }
            // fromCache is false even if the executor rejected the task, in which case the view
            // stays blank and the listener is never called.
            fromCache = false;
        }

        return fromCache;
    }


    private static class ImageUrlAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {
        private final WeakReference<ImageView> mImageViewRef;
        private final BitmapLruCache mCache;
        private final BitmapFactory.Options mDecodeOpts;
        private final OnImageLoadedListener mListener;

        ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache, BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
            mCache = cache;
            // A weak reference keeps a pending task from holding the view in memory.
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mListener = listener;
            mDecodeOpts = decodeOpts;
        }

        @Override
        protected CacheableBitmapDrawable doInBackground(String... params) {
            try {
                // Check View
                if (mImageViewRef.get() == null) {
                    // When the view has been collected, no cache lookup or download is done.
                    return null;
                }

                String url = params[0];

                // Try and load from cache
                CacheableBitmapDrawable wrapper = mCache.get(url, mDecodeOpts);
                if (wrapper == null) {
                    // The image isn't in the cache so get it from the network
                    Log.d("ImageUrlAsyncTask", "Downloading: " + url);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream is = new BufferedInputStream(conn.getInputStream());

                    // Add to cache, decoding with the same BitmapFactory.Options
                    wrapper = mCache.put(url, is, mDecodeOpts);

                }
                return wrapper;
            } catch (IOException e) {
                // A network failure yields null, which clears the view and is passed on to the
                // listener.
                return null;
            }
        }

        @Override
        protected void onPostExecute(CacheableBitmapDrawable result) {
            super.onPostExecute(result);

            ImageView iv = mImageViewRef.get();
            if (iv != null) {
                // The view's drawable is set even when the result is null, so a failed load leaves
                // it empty.
                iv.setImageDrawable(result);
            }

            if (mListener != null) {
                mListener.onImageLoaded(result);
            }
        }
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(CacheableBitmapDrawable result);
    }
}
