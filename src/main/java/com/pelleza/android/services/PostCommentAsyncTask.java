package com.pelleza.android.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alteria.restapi.core.JacksonParser;
import com.alteria.restapi.core.ParseResultException;
import com.alteria.restapi.core.PostImageAction;
import com.alteria.restapi.core.Result;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.services.responses.PostCommentResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

/**
 * The Class PostCommentAsyncTask.
 */
public class PostCommentAsyncTask extends AsyncTask<Void, Void, PostCommentResponse> {

	/** The tag. */
	private final String tag = getClass().getSimpleName();

	/** The Constant datePattern. */
	private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";

	/** The m context. */
	private Context mContext;

	/** The menu item id. */
	private String menu_item_id;

	/** The parser. */
	private JacksonParser<PostCommentResponse> parser;

	/** The attach image. */
	private Bitmap attachImage;

	/** The file. */
	private File file;

	/** The progress dialog. */
	protected ProgressDialog progressDialog;

	/** The response data. */
	ByteArrayOutputStream responseData;

	/** The m dialog. */
	private AlertDialog mDialog;

	/** The m rating. */
	private String mRating;

	/** The m comment. */
	private String mComment;

    /** The  image_url */
    private String image_url = null;
	/** The m callback. */
	private PostTaskCallback mCallback;

	/** The action. */
	private PostImageAction action;

	/**
	 * Instantiates a new post comment async task.
	 * 
	 * @param context
	 *            the context
	 * @param dialog
	 *            the dialog
	 */
	public PostCommentAsyncTask(Context context, AlertDialog dialog) {
		this.mContext = context;
		parser = new JacksonParser<PostCommentResponse>(
				PostCommentResponse.class, Result.class, datePattern) {
		};

		this.mCallback = null;
		this.mDialog = dialog;
		action = new PostImageAction();
		// The access token is read from preferences once, at construction; a token stored after
		// this point is not seen by this task.
		action.setParams("oauth_token", SessionStore.getPreferenceValue(
				mContext, "accessToken"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// The dialog is shown before the background work starts and dismissed in onPostExecute.
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected PostCommentResponse doInBackground(Void... params) {

		try {

			// A bitmap passed to setImage takes precedence, and the URL is downloaded only when
			// none was set. If decoding yields null, the comment is posted without a photo.
			if (attachImage == null && this.image_url != null) {
				File bitmapFile = ImageFetcher.downloadBitmap(mContext,this.image_url);
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmapPic = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(),options);
                if (bitmapPic != null){
                    action.setImageWithParam("photo", bitmapPic);
                }
			}
			// The post is sent even with no image. Only IllegalStateException is caught; the
			// outcome is read later from the action's status code.
			action.postCommentByHttpURLConnection();
		} catch (IllegalStateException e) {
			Log.d(tag, e.getLocalizedMessage());
		}

		// This always returns null. onPostExecute decides success from action.getStatusCode(), not
		// from this value.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(PostCommentResponse result) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		if (mCallback != null) {
			// Only HTTP 200 counts as success, and the callback receives no message either way.
			if (action.getStatusCode() == HttpsURLConnection.HTTP_OK) {
				mCallback.success(mContext);
			} else {
				mCallback.fail(mContext);
			}
		}
	}

	/**
	 * Sets the menu item id.
	 *
	 * @param menu_item_id
	 *            the new menu item id
	 */
	public void setMenuItemId(String menu_item_id) {
		this.menu_item_id = menu_item_id;
		// The URL is fixed when the id is set, so this must be called before execute. Example: id
		// "42" gives the server URL followed by "menu_items/42/note".
		action.setUrl(AppUtils.getServerUrl(mContext) + "menu_items/"
				+ this.menu_item_id + "/note");
	}

	/**
	 * Sets the image.
	 * 
	 * @param image
	 *            the new image
	 */
	public void setImage(Bitmap image) {
		attachImage = image;
		// Setting a bitmap here also makes doInBackground skip the image URL download.
		action.setImageWithParam("photo", attachImage);
	}

	/**
	 * Sets the comment.
	 *
	 * @param comment
	 *            the new comment
	 */
	public void setComment(String comment) {
		mComment = comment;
		// Each setter forwards its value into the action straight away; setting the same name
		// twice leaves it to the action to decide which value wins.
		action.setParams("comments", mComment);
	}

	/**
	 * Sets the rating.
	 *
	 * @param rating
	 *            the new rating
	 */
	public void setRating(String rating) {
		mRating = rating;
		action.setParams("rating", mRating);
	}

	/**
	 * Sets the callback.
	 * 
	 * @param callback
	 *            the new callback
	 */
	public void setCallback(PostTaskCallback callback) {
		this.mCallback = callback;
	}

    public void setImageURL(String url){
        this.image_url = url;
    }

	/**
	 * Parses the response.
	 * 
	 * @param in
	 *            the in
	 * @return the parsed response
	 * @throws IllegalStateException
	 *             the illegal state exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@SuppressWarnings("unused")
	private PostCommentResponse parseResponse(InputStream in)
			throws IllegalStateException, IOException {
		PostCommentResponse response = null;

		try {
			// Parse failures are logged and produce a null response instead of an exception.
			response = parser.parse(in, Charset.forName("UTF-8"));
		} catch (ParseResultException ex) {
			Log.d(tag, ex.getMessage());
			ex.printStackTrace();
		}

		return response;
	}

	/**
	 * Gets the user agent.
	 *
	 * @return the user agent
	 */
	@SuppressWarnings("unused")
	private String getUserAgent() {
		// Example shape: "com.pelleza/<version code> (Android OS: <os.version>, device:
		// <Build.DEVICE>, model: <Build.MODEL>)".
		String userAgent = "com.pelleza/" + AppUtils.getAppVersionCode(mContext);

		userAgent += " (Android OS: "
				+ System.getProperty("os.version")
				+ ", device: " + Build.DEVICE
				+ ", model: " + Build.MODEL + ")";

		return userAgent;
	}

	/**
	 * The Interface PostTaskCallback.
	 */
	public interface PostTaskCallback {

		/**
		 * Success.
		 * 
		 * @param context
		 *            the context
		 */
		public void success(Context context);

		/**
		 * Fail.
		 * 
		 * @param context
		 *            the context
		 */
		public void fail(Context context);
	}
}
