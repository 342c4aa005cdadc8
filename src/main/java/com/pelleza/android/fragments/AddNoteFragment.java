/*
 * Lets the user add, edit or delete a note made of a comment, a thumbs rating and an optional
 * photo, attached to either a cart item or a menu item. A factory method stores the item, the
 * existing note and photo, and the rating, then calls setMode last to choose edit or add mode. The
 * view callbacks fill the form from whichever item is set. Picking a picture runs from startDialog
 * to the camera or the library, then through onActivityResult into the photo editor, which hands
 * back tempPicture. Save sends everything through PostCommentAsyncTask, Delete runs a ServiceTask,
 * and on success either one finishes the host activity with RESULT_OK.
 */
package com.pelleza.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.commonsware.cwac.cam2.CameraActivity;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.Photo;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.PostCommentAsyncTask;
import com.pelleza.android.services.actions.DeleteMenuItemsNoteAction;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddNoteFragment extends BaseFragment implements View.OnClickListener{
	private final String tag = this.getClass().getSimpleName();
	private CartItem vCartItem;
	private MenuItem vMenuItem;
	private Note note;
	private Photo photo;
	private String userId;
    private ImageButton rate, add_pic;
	private Button cancel,save;
	private EditText comment;
	private TextView item_name, item_desc, item_price;
	/**
	 * Thumbs value sent as the note's rating: 1 shows thumbs-up, -1 shows thumbs-down, and 0 means
	 * nothing has been chosen yet.
	 */
	private int rating;
	/**
	 * File URI that the camera writes to; previewCapturedImage decodes it when the camera returns.
	 */
	private Uri uriSavedImage;
	private String path;
	private File mFile;
    protected static final int GALLERY_PICTURE = 1;
    private Intent pictureActionIntent = null;
    private ImageFetcher mWorkerRestoItems;
    private boolean isEditMode;
    /**
     * Small-photo URL of the stored photo, set in onResume; saving without a new picture sends
     * this URL instead.
     */
    private String image_url = null;
	private static final int CAMERA_PICTURE = 0;
	/**
	 * Static, so the last decoded picture is shared by every instance of this fragment.
	 */
	public static Bitmap bitmap;
	public static File dir;
	public static File file;
	/**
	 * Filtered picture handed back by the photo editor; when set, it replaces the stored photo on
	 * screen and in the upload.
	 */
	Bitmap tempPicture;
	
	/**
	 * Edit mode follows the cart item's own note: setMode runs after setNote, so a cart item with
	 * a note opens with Delete and "Edit a Note".
	 */
	public static AddNoteFragment newInstance(CartItem pCartItem, int pRating){
		AddNoteFragment vFragment = new AddNoteFragment();
		vFragment.setCartItem(pCartItem);
		vFragment.setRating(pRating);
		vFragment.setNote(pCartItem.getNote());
		vFragment.setPhoto(pCartItem.getPhoto());
		vFragment.setMode();
	    return vFragment;
	}
	
	/**
	 * setUserId must run before setNoteMenuItem and setPhotoMenuItem, because both pick the
	 * current user's entries by comparing against userId; setMode then reads the note they found.
	 */
	public static AddNoteFragment newInstance(MenuItem pMenuItem, int pRating, String pUserId){
		AddNoteFragment vFragment = new AddNoteFragment();
		vFragment.setMenuItem(pMenuItem);
		vFragment.setRating(pRating);
		vFragment.setUserId(pUserId);
		vFragment.setNoteMenuItem(pMenuItem.getNotes());
		vFragment.setPhotoMenuItem(pMenuItem.getPhotos());
		vFragment.setMode();
	    return vFragment;
	}
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
	}
	
	@Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
	}
	
	/**
	 * A picture returned from the photo editor takes priority over any stored photo, so it is
	 * still shown after coming back from the editor. The stored comment fills only an empty field,
	 * so the user's edits survive a trip to the picture picker. image_url is recorded so that saving without
	 * a new picture resends the existing photo by URL.
	 */
	@Override
	public void onResume() {		
		super.onResume();
		// The keyboard is shown on every resume and hidden in onPause, so it follows the fragment
		// as it leaves for the picker or editor and comes back.
		showKeyboard();
		if (tempPicture != null){
			add_pic.setImageBitmap(tempPicture);
		} else if(vCartItem != null){
			if(vCartItem.getPhoto() != null){
				final String vPhotoUrl = vCartItem.getPhoto().getSmall_photo_url();
	            mWorkerRestoItems.loadImage(vPhotoUrl,add_pic);
	            image_url = vPhotoUrl;
			}
			if(vCartItem.getNote() != null){
				if(vCartItem.getNote().getComments() != null && !vCartItem.getNote().getComments().equals("null") && comment.getText().length() == 0) {
					comment.setText(vCartItem.getNote().getComments());
				} 
			}
		}else if (note != null){
			if(photo != null){
				final String vPhotoUrl = photo.getSmall_photo_url();
	            mWorkerRestoItems.loadImage(vPhotoUrl,add_pic);
	            image_url = vPhotoUrl;
			}
			if(note.getComments() != null && note.getComments().length() > 0 && !note.getComments().equals("null") && comment.getText().length() == 0) {
				comment.setText(note.getComments().toString());
			}
		} else {
			add_pic.setImageDrawable(getResources().getDrawable(R.drawable.addphoto));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// The layout's own icon stands for a positive or unset rating; only a negative rating
		// swaps in the thumbs-down icon below.
		final View vView = pInflater.inflate(R.layout.fgmt_addnote,pContainer, false);
		item_name = (TextView)vView.findViewById(R.id.item_name_textView);
		item_desc = (TextView)vView.findViewById(R.id.item_description_textView);
		item_price = (TextView)vView.findViewById(R.id.item_price_textView);
		cancel = (Button)vView.findViewById(R.id.cancel_btn);
		save = (Button)vView.findViewById(R.id.save_btn);
		comment = (EditText)vView.findViewById(R.id.write_comment_editText);
		add_pic = (ImageButton)vView.findViewById(R.id.add_photo_img);
		rate = (ImageButton)vView.findViewById(R.id.rate_btn);
		TextView title = (TextView)vView.findViewById(R.id.title);
		item_desc.setText(getMenuItemDescription());
		if (isEditMode) {
			cancel.setText("Delete");
			title.setText("Edit a Note");
		} else {
			cancel.setText("Cancel");
			title.setText("Add a Note");
		}
		if (rating < 0) {
			rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bad));
		}
		rate.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				startDialog();
			}
		});
		// The image fetcher is built here, before onResume runs, because onResume uses it to load
		// the stored photo.
		getImageLogo();
		return vView;
	}
	
	private void startDialog() {
		CharSequence[] items = {"Camera", "Photo Library"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add a Photo");		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switch (item) {
				case 0:
					takeAPicture();
					break;
				case 1:
					pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
                    pictureActionIntent.setType("image/*");
                    pictureActionIntent.putExtra("return-data", true);
                    startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
					break;
				default:
					break;
				}
		    }
		});
		builder.show();
	}
	
	/**
	 * Request code 0 is the camera and 1 is the library, as startDialog asks. Either image goes
	 * to the editor, and only the filtered result chosen there becomes tempPicture.
	 */
	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		if (pResultCode != Activity.RESULT_CANCELED) {
			if (pRequestCode == CAMERA_PICTURE) {
				bitmap = previewCapturedImage();
			}
			if (pRequestCode == GALLERY_PICTURE) {
				bitmap = previewLibraryImage(pData);
			}
			
			goToPhotoEditorFragment(bitmap, new PhotoEditionFragment.OnUseSelected() {
				@Override
				public void OnUseBtnSelected(Bitmap pImageFiltered) {
					tempPicture = pImageFiltered;
				}
			});
		}
	}

	public void setMenuItem(MenuItem pMenuItem) {
		vMenuItem = pMenuItem;
	}
	
	/**
	 * Compares the string forms of the profile id and userId, so a numeric id and a String id can
	 * match. When several notes match, the loop keeps the last one, and that note's rating
	 * replaces the one given to the factory.
	 */
	public void setNoteMenuItem(List<Note> pNote){
		if (pNote != null){
			for (int i = 0; i < pNote.size(); i++) {
				if (String.valueOf(pNote.get(i).getUser_profile_id()).equals(String.valueOf(userId))) {
					note = pNote.get(i);
					rating = pNote.get(i).getRating();
				}
			}
		}
	}
	
	/**
	 * Picks the current user's photo in the same way, and again the last match wins.
	 */
	public void setPhotoMenuItem(List<Photo> pPhoto){
		if (pPhoto != null){
			for (int i = 0; i < pPhoto.size(); i++) {
				if (String.valueOf(pPhoto.get(i).getUser_profile_id()).equals(String.valueOf(userId))) {
					photo = pPhoto.get(i);
				}
			}
		}
	}
	
	/**
	 * When both items are set, the cart item's description wins; when neither is set, the result
	 * is an empty string.
	 */
	public String getMenuItemDescription() {
		String vDescription = "";
		if (vMenuItem != null) {
			vDescription = vMenuItem.getDescription();
		}
		if (vCartItem != null) {
			vDescription = vCartItem.description;
		}
		return vDescription;
	}
	
	public void setRating(int pRate) {
		rating = pRate;
	}
	
	public int getRating() {
		return rating;
	}
	
	public void setNote(Note pNote) {
		note = pNote;
	}
	
	public Note getNote() {
		return note;
	}
	
	public void setPhoto(Photo pPhoto) {
		photo = pPhoto;
	}
	
	public Photo getPhoto() {
		return photo;
	}
	
	public void setUserId(String pId) {
		userId = pId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Returns null if the content cannot be opened or decoded. The image is always scaled to 2030 by 2030 px,
	 * whatever its aspect ratio.
	 */
	private Bitmap previewLibraryImage(Intent pData) {
		Uri vUri = pData.getData();
		Bitmap bitmap = null;
		try {
			InputStream vInputStream = getActivity()
					.getApplicationContext().getContentResolver()
					.openInputStream(vUri);
			
			bitmap = BitmapFactory
					.decodeStream(new BufferedInputStream(vInputStream));
			if (bitmap != null)
				bitmap = Bitmap.createScaledBitmap(bitmap, 2030, 2030, true);
		} catch (FileNotFoundException e) {
		}

		return bitmap;
	}

	/**
	 * inSampleSize asks the decoder to subsample, which keeps the full-size camera file out of
	 * memory. A decode failure leaves the result null.
	 */
	private Bitmap previewCapturedImage() {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inSampleSize = 3;
			if (uriSavedImage != null) {
				bitmap = BitmapFactory.decodeFile(uriSavedImage.getPath(),
						options);
			}

			else if (path != null && path != "") {
				bitmap = BitmapFactory.decodeFile(path, options);
			}

		} catch (final NullPointerException vException) {
			vException.printStackTrace();
		}

		return bitmap;
	}

	private void showKeyboard() {
		comment.requestFocus();
		// The 400 ms delay lets the view finish attaching before the keyboard is forced open. By
		// then the fragment may have been detached, so getActivity is checked again before use.
		comment.postDelayed(new Runnable() {
	        @Override
	        public void run() {
				if (getActivity() != null){
					    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        mgr.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
				}
	        }
	    }, 400);
		
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		showKeyboard();
		// A cart item with no name shows its description as the name instead, and the separate
		// description line is then hidden so the text doesn't appear twice.
		if (vCartItem != null) {
			if (vCartItem.name != null) {
				item_name.setText(vCartItem.name);
			} else {
				item_name.setText(vCartItem.description);
				item_desc.setVisibility(View.INVISIBLE);
			}
		} else if (vMenuItem != null){
			item_name.setText(vMenuItem.getName());
		}
		if (vCartItem != null) {
			if (vCartItem.formatted_price != null) {
				item_price.setText("$" + vCartItem.formatted_price );
			} else {
				// When there is no preformatted price, the raw price is shown with two decimals;
				// for example 12.5 becomes "$12.50".
				item_price.setText(String.format("$%.2f", vCartItem.price));
			}
		} else if (vMenuItem != null){
			item_price.setText("$" + vMenuItem.getFormatted_price());
		}
	}

	@Override
	public void onClick(View pView) {
		int vResourceId = pView.getId();
		if (vResourceId == R.id.cancel_btn) { 
			hideKeyboard();
			if (isEditMode) {
				alertDialog();
			} else {
				getActivity().onBackPressed();
			}
		} else if (vResourceId == R.id.rate_btn) {
			// A positive rating turns into thumbs-down. A negative or unset rating turns into
			// thumbs-up, so the first tap on a fresh note gives 1.
			if (rating > 0){
				setThumb(-1);
			}
			else if (rating < 0){
				setThumb(1);
			}
			else {
				setThumb(1);
			}
		} else if (vResourceId == R.id.save_btn) {
			hideKeyboard();
			if (vCartItem != null) {
				postNote(vCartItem);
			} else if (vMenuItem != null){
				postNote(vMenuItem);
			}
		}
	}
	
	private void setThumb(int pVal) {
		// Every branch stores pVal as it is; only -1 gets the thumbs-down icon, and any other
		// value shows thumbs-up.
		switch (pVal) {
		case -1:
			rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bad));
			rating = pVal;
			break;
		case 1:
			rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_good));
			rating = pVal;
			break;
		default:
			rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_good));
			rating = pVal;
			break;
		}
	}
	
	/**
	 * pId goes to DeleteMenuItemsNoteAction as a string, along with the auth parameters from
	 * setAuthParams. On success the host activity finishes with RESULT_OK. On failure a toast
	 * appears and the fragment stays open, so the user can try again.
	 */
	public void deleteNote(long pId) {
		WaiterProgressDialog vProgressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		vProgressDialog.setMessage("Loading");
		List<ApiParam> vApiParams = setAuthParams();
		ServiceTask vTask = new ServiceTask(getActivity(),
				vProgressDialog, new DeleteMenuItemsNoteAction(getActivity(),
						String.valueOf(pId),
						vApiParams.toArray(new ApiParam[vApiParams.size()])));
		TaskCallback<Result> vTaskCallback = new TaskCallback<Result>() {

			@Override
			public void success(Context pContext, Result pResult) {
				Log.d(tag, "Successfully deleted");
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}

			@Override
			public void fail(Context pContext, Throwable pTr) {
				AppUtils.showToast(pContext, "Fail to delete note", 1000);
				Log.d(tag, "Fail to delete");

			}
		};
		vTask.setCallback(vTaskCallback);
		vTask.execute(new ServiceParam[0]);
	}
	
	/**
	 * The comment is sent only when it is non-empty, and the rating is sent as its decimal string,
	 * such as "-1". For the picture, a new filtered bitmap takes priority, then the stored photo's
	 * URL, and with neither no image is sent. The note is keyed by the cart item's menu_item_id.
	 */
	public void postNote(CartItem pItem) {
		WaiterProgressDialog vProgressDialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		vProgressDialog.setMessage("Loading");
		PostCommentAsyncTask vPostCommentAsyncTask = new PostCommentAsyncTask(
				getActivity(), vProgressDialog);
		PostCommentAsyncTask.PostTaskCallback vPostTaskCallback = new PostCommentAsyncTask.PostTaskCallback() {
			@Override
			public void success(Context pContext) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}

			@Override
			public void fail(Context pContext) {
				AppUtils.showToast(getActivity(),
						"The note has NOT been added. Please try again later.",
						3000);
			}
		};
		vPostCommentAsyncTask.setCallback(vPostTaskCallback);

		if (comment.getText().toString().length() > 0) {
			vPostCommentAsyncTask.setComment(comment.getText().toString());
		}
		vPostCommentAsyncTask.setRating(String.valueOf(rating));

		if (tempPicture != null) {
			vPostCommentAsyncTask.setImage(tempPicture);
		} else {
			if (image_url != null) {
				vPostCommentAsyncTask.setImageURL(image_url);
			}
		}
		vPostCommentAsyncTask.setMenuItemId(String.valueOf(pItem.menu_item_id));
		vPostCommentAsyncTask.execute();
	}
	
	/**
	 * Sends the note the same way as the cart-item version, but also builds a local Note and
	 * appends it to the menu item's notes before the request goes out. On success the updated menu
	 * item is put into the activity's intent as "menuItem" and returned as the result, so the
	 * caller sees the new note without reloading.
	 */
	public void postNote(MenuItem pMenuItem) {
		WaiterProgressDialog progressDialog = new WaiterProgressDialog(
				getActivity(), R.style.CustomDialogTheme);
		progressDialog.setMessage("Loading");
		PostCommentAsyncTask vPostCommentAsyncTask = new PostCommentAsyncTask(
				getActivity(), progressDialog);
		PostCommentAsyncTask.PostTaskCallback vPostTaskCallback = new PostCommentAsyncTask.PostTaskCallback() {
			@Override
			public void success(Context pContext) {
				getActivity().getIntent().putExtra("menuItem", vMenuItem);
				getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
				getActivity().finish();
			}

			@Override
			public void fail(Context pContext) {
				AppUtils.showToast(getActivity(),
						"The note has NOT been added. Please try again later.",
						3000);
			}
		};
		vPostCommentAsyncTask.setCallback(vPostTaskCallback);

		Note vNote = new Note();

		if (comment.getText().toString().length() > 0) {
			vPostCommentAsyncTask.setComment(comment.getText().toString());
			vNote.setComments(comment.getText().toString());
		}
		vPostCommentAsyncTask.setRating(String.valueOf(rating));

		vNote.setRating(rating);
		// userId must be a decimal integer string, or parseInt throws NumberFormatException.
		vNote.setUser_profile_id(Integer.parseInt(userId));
		vNote.setUser_name(SessionStore.getPreferenceValue(getActivity(), "firstName"));

		if (tempPicture != null) {
			vPostCommentAsyncTask.setImage(tempPicture);
		} else {
			if (image_url != null) {
				vPostCommentAsyncTask.setImageURL(image_url);
			}
		}
		ArrayList<Note> vNotes = vMenuItem.getNotes();
		// A menu item that has no list yet gets a new one, so the note can always be appended.
		if (vNotes == null) {
			vNotes = new ArrayList<Note>();
			vNotes.add(vNote);
		} else {
			vNotes.add(vNote);
		}
		vMenuItem.setNotes(vNotes);
		vPostCommentAsyncTask.setMenuItemId(vMenuItem.getId());
		vPostCommentAsyncTask.execute();
	}
	
	private void takeAPicture() {
		PackageManager vPackageManager = getActivity().getPackageManager();
		// A device with only a front camera still qualifies. If neither camera feature is present,
		// a message is shown and no activity starts.
		if (vPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| vPackageManager
						.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			prepareFileImage();
			if (uriSavedImage != null) {
				// The CWAC cam2 activity saves the shot straight to uriSavedImage and skips its
				// confirm screen. The result comes back under CAMERA_PICTURE, and onActivityResult
				// then decodes that same file.
				startActivityForResult(
						new CameraActivity.IntentBuilder(getActivity()).skipConfirm()
								.to(uriSavedImage).debug().updateMediaStore()
								.build(), CAMERA_PICTURE);
			}
		} else {
			Log.d(tag, "The camera isn't available");
			showMessageDialog(getActivity(), "Sorry",
					"The camera isn't available in your device.");
		}
	}
	
	/**
	 * Builds a new file path under the "MyImages" folder on external storage each time; mkdirs
	 * does nothing if the folder already exists. The name is "image_" plus the unique name from
	 * AppUtils plus ".png". Only the path is set here, and the camera creates the file.
	 */
	private void prepareFileImage() {
		String vImageName = "";
		File vFile = new File(Environment.getExternalStorageDirectory(),
				"MyImages");
		vFile.mkdirs();
		vImageName += "image_";
		vImageName += AppUtils.getUniqueImageName(getActivity());
		vImageName += ".png";
		mFile = new File(vFile, vImageName);
		uriSavedImage = Uri.fromFile(mFile);
	}
	
	public void setCartItem(CartItem pCartItem){
		vCartItem = pCartItem;
	}
	 
	/**
	 * Must run after the note has been set: edit mode depends only on whether an existing note was
	 * found. Edit mode turns the cancel button into Delete.
	 */
	public void setMode(){
		if (note != null){
			isEditMode = true;
		} else {
			isEditMode = false;
		}
	}

	public void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Are you sure you want to delete this note?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							// A cart item deletes by its menu_item_id. Otherwise the menu item's
							// String id is parsed to a long, which throws if it is not numeric.
							public void onClick(DialogInterface dialog, int id) {
								if (vCartItem != null) {
									deleteNote(vCartItem.menu_item_id);
								} else {
									deleteNote(Long.parseLong(vMenuItem.getId()));
								}
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog, so the note and the form stay as they
                        // were.
                        dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void getImageLogo(){
       	// Images load at the size given by the item-image dimension resources and are cached in
       	// the "restos" cache.
       	int width = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
        int height = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
        mWorkerRestoItems = new ImageFetcher(getActivity(), width, height);
        mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
        mWorkerRestoItems.setImageFadeIn(true);
	}
}
