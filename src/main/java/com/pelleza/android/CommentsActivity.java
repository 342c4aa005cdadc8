/*
 * Shows a stack of fragments in one container and starts it with an AddNoteFragment built from the
 * intent extras. showChildFragment pushes each new fragment onto mStackComments and swaps it in.
 * onBackPressed pops the stack and re-shows the new top through onBackFromChildFragment. When one
 * entry or none is left, back falls through to the default behaviour, which closes the activity.
 * showDialog keeps at most one dialog per tag by removing an existing one in the same transaction
 * that shows the new one.
 */
package com.pelleza.android;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelleza.android.fragments.AddNoteFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.fragments.ReviewsFragment;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;

import java.util.ArrayList;
import java.util.Stack;

public class CommentsActivity extends FragmentActivity implements View.OnClickListener{
	
	private String tag = this.getClass().getSimpleName();
	/**
	 * The bottom entry is the root note fragment, and back only pops while more than one entry
	 * remains, so the root is never popped here.
	 */
	private Stack<Fragment> mStackComments = new Stack<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "--- on create ---");
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_comments);
			FragmentManager fm = getSupportFragmentManager();
			AddNoteFragment noteFragment; 
			// The type of the "item" extra picks the factory: a CartItem gets the rating only, and
			// anything else is cast to MenuItem and also gets the notes, photos and userId extras.
			if(getIntent().getExtras().getSerializable("item") instanceof CartItem) {
				noteFragment = AddNoteFragment.newInstance(
						(CartItem) getIntent().getExtras().getSerializable("item"),
						getIntent().getExtras().getInt("rating"));
			}else{
				MenuItem item = (MenuItem)getIntent().getExtras().getSerializable("item");
				ArrayList notes = (ArrayList)getIntent().getExtras().getSerializable("notes");
				ArrayList photos = (ArrayList)getIntent().getExtras().getSerializable("photos");
				// Photos are applied only when notes are present, so a photos extra without notes
				// is ignored.
				if(notes != null) {
					item.setNotes(notes);
					if(photos != null) {
						item.setPhotos(photos);
					}
				}
				String userId = getIntent().getExtras().getString("userId");
				noteFragment = AddNoteFragment.newInstance(item,
						getIntent().getExtras().getInt("rating"), userId);	
			}

			// Only an empty stack receives the root, which keeps the note fragment at the bottom.
			if (mStackComments.size() < 1) {
				mStackComments.push(noteFragment);
			}

			FragmentTransaction tx = fm.beginTransaction();
			// Every fragment shown by back navigation uses the tag "tag0", and
			// onBackFromChildFragment looks that tag up before replacing.
			tx.replace(R.id.container, noteFragment, "tag0");
			tx.commit();
		} catch (NullPointerException e){
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setListener(){
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onBackPressed() {
		// Example with the stack [note, reviews, noInternet]: the top is NoInternetFragment, so it
		// is popped and reviews is shown. The size is then 2, so reviews is popped too and note is
		// shown. Both fragments are skipped in one press.
		if (mStackComments.size() > 1) {
			if(mStackComments.peek() instanceof NoInternetFragment) {
				mStackComments.pop();
				onBackFromChildFragment(mStackComments.peek(), R.id.container
						, "tag0");
				if(mStackComments.size() > 1) {
					mStackComments.pop();
					onBackFromChildFragment(mStackComments.peek(), R.id.container
							, "tag0");
				}
			}else if(mStackComments.peek() instanceof ReviewsFragment) {
				// Leaving a ReviewsFragment unwinds all the way to the root, and each intermediate
				// fragment is swapped in along the way.
				while(mStackComments.size() > 1){
					mStackComments.pop();
					onBackFromChildFragment(mStackComments.peek(), R.id.container
						, "tag0");
				}
			}else{
				mStackComments.pop();
				onBackFromChildFragment(mStackComments.peek(), R.id.container
						, "tag0");
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The replace uses a slide-right animation and runs only while a fragment tagged with the
	 * given tag is found. Otherwise the default back behaviour runs and the activity closes.
	 */
	public void onBackFromChildFragment(Fragment f, int containerId, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentByTag(tag) != null) {
			try {
				FragmentTransaction tx = fm.beginTransaction();
				tx.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
				tx.replace(containerId, f, tag);
				tx.commit();
			} catch (IllegalStateException e) {
				Log.w(this.getClass().getSimpleName(),
						"Caught exception while executing transaction");
				e.printStackTrace();
			}			
		} else {
			// close current activity
			super.onBackPressed();
		}
	}
	
	public void showChildFragment(Fragment mChild,
			String tag, int containerId) {

		// The push happens before the transaction, so the stack already holds the child even when
		// the commit is applied later.
		mStackComments.push(mChild);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
		tx.replace(containerId, mChild, tag);
		tx.commit();
	}
	
	public void showDialog(String tag, DialogFragment dialog) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		dialog.show(ft, tag);
	}
}
