/*
 * Callers set the URL, the parameters and an optional image, then call
 * postCommentByHttpURLConnection and read getStatusCode afterwards. Only the oauth_token, rating
 * and comments keys from params are sent; other keys are ignored.
 */
package com.alteria.restapi.core;

import android.graphics.Bitmap;
import android.util.Log;

import com.alteria.restapi.multipartpost.HttpMultipartPost;
import com.alteria.restapi.multipartpost.IHttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the collected parameters and an optional image as a multipart/form-data POST.
 */
public class PostImageAction {
    private final String tag = this.getClass().getSimpleName();

    private HashMap<String, String> params = new HashMap<String, String>();
    private String url = "";

    private String bitmapNameParam;
    private Bitmap attachImage = null;

    public void postCommentByHttpURLConnection(){
        String urlString = url;

        try
        {

            Log.d(tag, "POST to " + urlString);

            HttpMultipartPost post = new HttpMultipartPost(
                    urlString);

            post.addParameter("oauth_token",
                    params.get("oauth_token"));
            post.addParameter("rating", params.get("rating"));
            // comments is left out of the request when absent, unlike oauth_token and rating,
            // which are always added.
            if (params.get("comments") != null)
                post.addParameter("comments", params.get("comments"));
            if (attachImage != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The image is PNG-encoded in memory; PNG is lossless, so Android ignores the
                // quality value of 40.
                attachImage.compress(Bitmap.CompressFormat.PNG, 40, byteArrayOutputStream);

                byte[] data = byteArrayOutputStream.toByteArray();
                // The part name comes from setImageWithParam, while the file name is always
                // photo.png.
                post.addByteParameter(bitmapNameParam, "photo.png", data);
            }

            post.send();

            mCode = post.getStatusCode();
        }
        catch(IOException ex){
            // I/O and size errors are only printed, so after a failed send getStatusCode still
            // returns the previous code, or 0 if none has been received.
            ex.printStackTrace();
        } catch (IHttpHelper.DataSizeException e) {
            e.printStackTrace();
        }
    }

    public void setImageWithParam(String imageParamName, Bitmap image) {
        this.bitmapNameParam = imageParamName;
        this.attachImage = image;
    }

    public void setParams(String key, String value){
        params.put(key, value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatusCode() {
        return mCode;
    }

    private int mCode;

}
