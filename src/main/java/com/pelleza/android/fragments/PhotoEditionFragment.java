/*
 * Lets the user crop, rotate or replace a bitmap and then hands the cropped result to a listener.
 * newInstance keeps the starting bitmap and the listener in fields, and onActivityCreated shows
 * that bitmap in the fixed-ratio crop view built in onCreateView. Retake opens a chooser: the
 * camera path first prepares a file URI for the capture, and the library path asks for any image
 * content. onActivityResult decodes whichever result came back, by request code, and replaces the
 * shown bitmap. Use crops, scales the longer side down to at most 1024 pixels, notifies the
 * listener and then navigates back.
 */
package com.pelleza.android.fragments;

import android.app.AlertDialog;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.commonsware.cwac.cam2.CameraActivity;
import com.edmodo.cropper.CropImageView;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PhotoEditionFragment extends BaseFragment implements View.OnClickListener {

	private final String tag = getClass().getSimpleName();

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a library pick.
	 */
	private static final int CAMERA_PICTURE = 0;
	protected static final int GALLERY_PICTURE = 1;

	private TextView title;
	private Button cancel;
	private Button retake;
	private Button use;
	private ImageButton rotate;
	/**
	 * Set by prepareFileImage before the camera starts, and read by previewCapturedImage to decode
	 * the file the camera wrote.
	 */
	private Uri uriSavedImage;
	private CropImageView mImageView;

	/**
	 * Bitmap currently meant for the crop view. It is set through setImage before any view exists,
	 * and is replaced after each camera or library result, possibly with null.
	 */
	private Bitmap image;

	private static final int ROTATE_NINETY_DEGREES = 90; // 90 degrees
	private Intent pictureActionIntent = null;

	private OnUseSelected mOnUseSelectedListener;


	/**
	 * Both values go into fields, not the arguments Bundle, so an instance recreated by the system
	 * starts without an image or listener.
	 */
	public static PhotoEditionFragment newInstance(Bitmap bmp, OnUseSelected listener) {
		PhotoEditionFragment f = new PhotoEditionFragment();
		f.setImage(bmp);
		f.setListener(listener);
		return f;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fgmt_photo_editor, container, false);

		title = (TextView) rootView
				.findViewById(R.id.title);
		cancel = (Button) rootView
				.findViewById(R.id.cancel_btn);
		retake = (Button) rootView
				.findViewById(R.id.retake_btn);
		use = (Button) rootView
				.findViewById(R.id.use_btn);
		rotate = (ImageButton) rootView
				.findViewById(R.id.rotate_btn);
		
		retake.setOnClickListener(this);
		cancel.setOnClickListener(this);
		use.setOnClickListener(this);
		rotate.setOnClickListener(this);
		
		mImageView = (CropImageView) rootView.findViewById(R.id.image_crop);
		// Keeps the crop rectangle at a constant width-to-height ratio while the user drags it.
		mImageView.setFixedAspectRatio(true);
		
		return rootView;
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onDestroy(){

		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no starting bitmap, the crop view stays empty until a camera or library result
		// arrives.
		if(image!= null) {
			mImageView.setImageBitmap(image);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.retake_btn) {
			startDialog();
		} else if (id == R.id.cancel_btn) {
			getCommentsActivity().onBackPressed();
		} else if (id == R.id.use_btn) {
			// The crop goes through getScaledBitmap before the listener sees it: a 2030x2030 crop
			// becomes 1024x1024, while a 300x200 crop is passed on unchanged. The listener is
			// called before navigating back.
			mOnUseSelectedListener.OnUseBtnSelected(getScaledBitmap(1024, mImageView.getCroppedImage()));
			getCommentsActivity().onBackPressed();
		} else if (id == R.id.rotate_btn) {
			mImageView.rotateImage(ROTATE_NINETY_DEGREES);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery keeps the image as it was.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if(requestCode == CAMERA_PICTURE){
			image = previewCapturedImage();
		}
		if(requestCode == GALLERY_PICTURE){
			image = previewLibraryImage(data);       
		}
		// A failed decode leaves image null, and that null is passed to the crop view too.
		mImageView.setImageBitmap(image);
	}
	//Start as independent dialog
	private void startDialog() {
		CharSequence[] sources = {"Camera", "Photo Library"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add a Photo");
		builder.setItems(sources, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				// The cases follow the order of the sources array: 0 is Camera, 1 is Photo
				// Library.
				case 0:{
					takeAPicture();
					break;
				}
				case 1: {
					pictureActionIntent = new Intent(
							Intent.ACTION_GET_CONTENT, null);
					pictureActionIntent.setType("image/*");
					// previewLibraryImage reads only the result's data URI, not any returned
					// extras.
					pictureActionIntent.putExtra("return-data", true);
					startActivityForResult(
							pictureActionIntent,
							GALLERY_PICTURE);
					break;
				}
				default:{
					break;
				}
				}
			}


		});
		builder.show();

	}


	private void takeAPicture(){
		PackageManager pm  = this.getActivity().getPackageManager();
		// Either a back or a front camera is enough; a device with neither gets a message dialog
		// instead.
		if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
		{
			prepareFileImage();
			if(null != uriSavedImage){
				startActivityForResult(new CameraActivity.IntentBuilder(getActivity())
				.skipConfirm()
				.to(uriSavedImage)
				.debug()
				.updateMediaStore()
				.build(), CAMERA_PICTURE);
			}
		}
		else{
			Log.d(tag, "The device hasn't a camera.");
			showMessageDialog(getActivity(), "Sorry", "The camera isn't available in your device.");
		}
	}


	/**
	 * Only builds the target path: the folder is created under external storage, the result of
	 * mkdirs is not checked, and the file itself is left for the camera to write.
	 */
	private void prepareFileImage(){
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, "MyImages");
		folder.mkdirs();
		String image_name = "image_" + AppUtils.getUniqueImageName(getActivity()) + ".png";
		File file = new File(folder, image_name);
		uriSavedImage = Uri.fromFile(file);
	}



	/**
	 * Opens the picked URI through the content resolver and decodes it. A decoded bitmap is forced
	 * to 2030x2030 whatever its ratio, so 4000x3000 is stretched to a square. A
	 * FileNotFoundException is swallowed, and null is returned.
	 */
	private Bitmap previewLibraryImage(Intent data){
		Uri uri = data.getData();
		Bitmap bm = null;
		try {
			InputStream is;
			is = this.getActivity().getApplicationContext().getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(new BufferedInputStream(is));
			if (bm != null)
				bm = Bitmap.createScaledBitmap(bm, 2030, 2030, true);
		} catch (FileNotFoundException e) {
		}
		return bm;	
			}


	private Bitmap previewCapturedImage(){
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a reduced size to save memory; getScaledBitmap then caps the longer side
			// at 1024.
			options.inSampleSize = 3;
			bm = BitmapFactory.decodeFile(uriSavedImage.getPath(),options);
			bm = getScaledBitmap(1024, bm);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bm;			
			}
	/**
	 * Scales the image down so that its longer side is cutSide; smaller images are returned as they are.
	 * @param cutSide
	 * @param image
	 * @return the scaled Bitmap, or null if a side is not larger than one pixel
	 */
	public Bitmap getScaledBitmap(int cutSide, Bitmap image){
		// Example: 3000x2000 with cutSide 1024 takes the wider branch and gives 1024x682, because
		// 1024*2000/3000 is truncated by integer division. A 1000x1500 image gives 682x1024. When
		// cutSide is not below the longer side, the same bitmap object is returned. A null image
		// throws.
		if(cutSide > 1 && image.getHeight() > 1 && image.getWidth() > 1){
			if(image.getHeight() > image.getWidth() && cutSide < image.getHeight()){
				int newWidth = cutSide * image.getWidth() / image.getHeight();
				int newHeight = cutSide;
				return Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
			}
			else if(image.getWidth() > image.getHeight() && cutSide < image.getWidth()){
				int newWidth = cutSide;
				int newHeight = cutSide * image.getHeight() / image.getWidth();
				return Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
			}
			else if(image.getHeight() == image.getWidth() && cutSide < image.getHeight()){
				return  Bitmap.createScaledBitmap(image, cutSide, cutSide, false);
			}
			return image;
		}
		return null;

	}

	/**
	 * Changes only the field; the crop view is not refreshed until onActivityCreated or a later
	 * result.
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}


	/**
	 * Callback that receives the cropped, scaled bitmap when Use is tapped.
	 */
	public static interface OnUseSelected {
		public void OnUseBtnSelected(Bitmap image);

	}


	public OnUseSelected getListener() {
		return mOnUseSelectedListener;
	}

	public void setListener(OnUseSelected listener) {
		mOnUseSelectedListener = listener;
	}



}
