package com.alteria.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Loads images into ImageViews off the main thread, through an optional memory cache. A view
 * that is given another URL before its load ends keeps the newer one.
 */
public abstract class ImageWorker {

    private static final int FADE_IN_TIME = 200;

    protected final Context mContext;
    private ImageCache mImageCache;
    private boolean mFadeIn;

    protected ImageWorker(Context context) {
        mContext = context;
    }

    /**
     * Makes the bitmap for the given URL, or returns null when it can't be had.
     */
    protected abstract Bitmap processBitmap(String url);

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, null);
    }

    /**
     * The progress bar, if any, shows until the image is in place.
     */
    public void loadImage(final String url, final ImageView imageView, final ProgressBar progressBar) {
        if (url == null) {
            return;
        }
        Bitmap cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
        imageView.setTag(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = processBitmap(url);
                if (bitmap != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(url, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                    if (mFadeIn) {
                        imageView.setAlpha(0f);
                        imageView.animate().alpha(1f).setDuration(FADE_IN_TIME);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
