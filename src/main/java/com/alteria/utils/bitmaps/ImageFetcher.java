/*
 * Downloads an image over HTTP into a file in the app's cache folder, then decodes it at a
 * power-of-two sample size. The sample size is chosen so that both sides stay at least the
 * requested width and height where the source allows. processBitmap runs the download first and
 * returns null when it fails. downloadBitmap is static, so it can run without an instance.
 */
package com.alteria.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker that downloads each image and scales it down to about the size given.
 */
public class ImageFetcher extends ImageWorker {

    private static final String TAG = "ImageFetcher";

    private final int mImageWidth;
    private final int mImageHeight;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context);
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    @Override
    protected Bitmap processBitmap(String url) {
        File file = downloadBitmap(mContext, url);
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight in options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int inSampleSize = 1;
        // Doubles the sample size while the next halving still covers both requested sides; for
        // 1000×800 and a 200×200 target it goes 1, 2, 4 (250×200) and stops before 8 (125×100).
        while (options.outWidth / (inSampleSize * 2) >= mImageWidth
                && options.outHeight / (inSampleSize * 2) >= mImageHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // The second decode uses the same options with bounds-only turned off, so it returns a
        // bitmap scaled down by inSampleSize.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Downloads the URL into a file of the app's cache folder and returns it, or null when the
     * download fails.
     */
    public static File downloadBitmap(Context context, String urlString) {
        File cacheDir = new File(context.getCacheDir(), "http");
        cacheDir.mkdirs();
        // The file is named by the URL's hash in hex, so the same URL overwrites one file, and two
        // URLs with equal hashes share a file.
        File file = new File(cacheDir, Integer.toHexString(urlString.hashCode()));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + e);
            return null;
        } finally {
            // connection is null only if opening it threw, so every other path disconnects.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
