/*
 * Hosts a four-tab screen where each tab owns one ViewFlipper child and one fragment container
 * (content_0..content_3, tagged "tag0".."tag3"), and keeps a Stack of fragments per tab as its
 * navigation history. TabManager drives the inner TabListener, which pushes a tab's root on first
 * selection and unwinds stacks on reselection. showChildFragment pushes onto a stack and shows the
 * fragment, while onBackPressed pops and calls onBackFromChildFragment to put the new top back
 * into the container. Each stack must therefore mirror what its container shows. The activity also
 * shares the selected restaurant and address, launches CommentsActivity and routes its result to a
 * stored callback, and sends the FCM token on every start.
 */
package com.pelleza.android;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelleza.android.fragments.AddAddressFragment;
import com.pelleza.android.fragments.AddressesFragment;
import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.CheckoutConfirmationFragment;
import com.pelleza.android.fragments.HomeFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.fragments.ProfileFragment;
import com.pelleza.android.fragments.RegisterFragment;
import com.pelleza.android.fragments.ReplayOrderFragment;
import com.pelleza.android.fragments.RestaurantsFragmentNew;
import com.pelleza.android.fragments.VcsFragment;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.navigation.TabListener;
import com.pelleza.android.navigation.TabManager;
import com.pelleza.android.services.FirebaseService;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;

import java.util.Iterator;
import java.util.Stack;

public class HomeActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Filled only by the first successful token fetch; later fetches keep the first value, and
	 * addRemoveFCMToken sends it.
	 */
	String fcmToken;

	private String tag = this.getClass().getSimpleName();

	private TabManager tabMgr;
	private View vTabs;
	private ViewFlipper vContentFlipper;

	/**
	 * Created in onCreate and pushed as stack roots when their tab is first selected; the profile
	 * root is a LoginFragment.
	 */
	private Fragment mHomeFragment, mProfileFragment, mCartFragment;
	private VcsFragment mVcsFragment;
	/**
	 * Set by goToComments and goToAddNotes, each call replacing the last one, and invoked in
	 * onActivityResult.
	 */
	private BaseFragment.OnReorderSelected mOnReorderSelected;
	FirebaseService firebaseService;

	/**
	 * Index 0 is the tab's root and the top is what the tab's container shows; profile resets keep
	 * two entries (root plus the screen above it), and onLogout keeps one.
	 */
	private Stack<Fragment> mStackHome = new Stack<>();
	private Stack<Fragment> mStackProfile = new Stack<>();
	private Stack<Fragment> mStackCart = new Stack<>();
	private Stack<Fragment> mStackVcs = new Stack<>();

	/**
	 * Both stay null until a fragment sets them through the setters below.
	 */
	private Restaurant mSelectedResto = null;
	private Address mSelectedAddress = null;

	private VcsInstanceResponse vcsInstanceResponse;

	/**
	 * Set true only when back leaves the cart tab from its root, and cleared whenever the cart tab
	 * is selected; the home branch of onTabSelected reads it to decide whether a
	 * ReplayOrderFragment stays on top.
	 */
	private boolean wasBackPressed;

	/**
	 * currentTab feeds onBackPressed through getSelectedTab; mPreviousTab is written only in
	 * onTabUnSelected, so onTabSelected sees the last value stored there, or 0 before any
	 * unselect.
	 */
	private TabListener mTabListener = new TabListener() {

		private int currentTab = 0;
		private int mPreviousTab;

		@Override
		public void onTabUnSelected(int selected, String fragmentTag) {

			AppUtils.dismissKeyboard(HomeActivity.this,
					findViewById(R.id.content_flipper));
			mPreviousTab = selected;

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager
					.findFragmentByTag(fragmentTag);

			if (fragment != null) {

				// -- Hide the fragment of the tab being left

				if (mPreviousTab == 2) {
					// > Cart Fragment
					Log.i(fragmentTag, "Exiting cart tab " + fragment.toString());
					// Leaving the cart while a checkout confirmation shows unwinds the cart to its
					// root, so returning starts at CartFragment; each pop swaps the new top into
					// content_2.
					if (fragment instanceof CheckoutConfirmationFragment) {
						while (mStackCart.size() > 1) {
							mStackCart.pop();
							onBackFromChildFragment(
									mStackCart.peek(),
									R.id.content_2,
									"tag2");
						}
					}
				}

				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).hide();
				}

			}

		}

		@Override
		public void onTabSelected(int selected, String fragmentTag) {

			// + INFO: every fragment from list has an instance of them

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager
					.findFragmentByTag(fragmentTag);

			// No fragment under the tag means the tab was never filled, so its root is pushed and
			// placed. Example: tabMgr.select(0) in onCreate pushes mHomeFragment onto the empty
			// mStackHome and places it in content_0.
			if (fragment == null) {

				// -- Replace the root of the button's tab

				int containerId = R.id.content_0;
				fragment = null;

				switch (selected) {
				case 0:
					fragment = mHomeFragment;
					mStackHome.push(mHomeFragment);
					containerId = R.id.content_0;
					break;
				case 1:
					fragment = mProfileFragment;
					mStackProfile.push(mProfileFragment);
					containerId = R.id.content_1;
					break;
				case 2:
					fragment = mCartFragment;
					mStackCart.push(mCartFragment);
					containerId = R.id.content_2;
					wasBackPressed = false;
					break;
				case 3:
					fragment = mVcsFragment;
					mStackVcs.push(mVcsFragment);
					containerId = R.id.content_3;
					break;
				}

				// An index outside 0..3 leaves fragment null, so the method returns before any
				// animation or flip.
				if (fragment == null)
					return;

				FragmentTransaction transaction = fragmentManager
						.beginTransaction();

				transaction.replace(containerId, fragment,
						fragmentTag);

				transaction.commit();

				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).show();
				}
			} else {
				// Coming back to home by back from the cart keeps a ReplayOrderFragment on top;
				// any other return to home pops to its root.
				if (selected == 0) {

					// -- Root of current branch
					if (mStackHome != null && mStackHome.size() > 1) {

						// -- Show the previous position in history

						if (mPreviousTab == 2
								&& mStackHome.peek() instanceof ReplayOrderFragment
								&& wasBackPressed) {
							onBackFromChildFragment(
									mStackHome.peek(),
									R.id.content_0,
									"tag0");
						} else {
							while (mStackHome.size() > 1) {
								mStackHome.pop();
							}
							onBackFromChildFragment(mStackHome.peek(),
									R.id.content_0,
									"tag0");
						}

						fragment = mStackHome.peek();
					}

				} else if (selected == 1) {

					// Pops one level at a time down to two entries, showing each new top in
					// content_1.
					if (mStackProfile != null && mStackProfile.size() > 2) {

						if (mStackProfile.size() > 2) {

							// -- Clicked on last page ( 'Profile' icon ) from
							// fragments stack
							while (mStackProfile.size() > 2) {
								mStackProfile.pop();
								onBackFromChildFragment(mStackProfile.peek(),
										R.id.content_1,
										"tag1");
							}
						} else {

							onBackFromChildFragment(mStackProfile.peek(),
									R.id.content_1,
									"tag1");
						}

						fragment = mStackProfile.peek();
					}
				} else if (selected == 2) {

					// > CART TAB
					// > 2nd stack
					if (mStackCart != null && mStackCart.size() >= 1) {

						// Selecting the cart always unwinds it to CartFragment.
						wasBackPressed = false;

						if (mStackCart.size() > 1) {

							while (mStackCart.size() > 1) {
								mStackCart.pop();
								onBackFromChildFragment(mStackCart.peek(),
										R.id.content_2,
										"tag2");
							}
						}

						fragment = mStackCart.peek();
					}

				} else if (selected == 3) {

					// > VCS TAB

					if (mStackVcs != null && mStackVcs.size() > 1) {

						while (mStackVcs.size() > 1) {
							mStackVcs.pop();
							onBackFromChildFragment(mStackVcs.peek(),
									R.id.content_3,
									"tag3");
						}

						fragment = mStackVcs.peek();
					}
				}

				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).show();
				}

			}

			// A move to a higher index slides left. Example: from tab 0 to 2, 0 < 2 picks the
			// slide_*_left animations; an equal index, as on the first select of tab 0, takes the
			// right-hand pair.
			if (mPreviousTab < selected) {
				// > Animate there is move in right
				vContentFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						HomeActivity.this, R.anim.slide_out_left));
				vContentFlipper.setInAnimation(AnimationUtils.loadAnimation(
						HomeActivity.this, R.anim.slide_in_left));
			} else {
				// > Animate there is move in left
				vContentFlipper.setInAnimation(AnimationUtils.loadAnimation(
						HomeActivity.this, R.anim.slide_in_right));
				vContentFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						HomeActivity.this, R.anim.slide_out_right));
			}
			currentTab = selected;
			// The flipper's children must be laid out in tab order, because the tab index is used
			// as the child index.
			vContentFlipper.setDisplayedChild(selected);

		}

		// Tapping the active tab again returns it to its root, or to its second level for profile,
		// which is not re-shown here.
		@Override
		public void onTabReselected(int selected, String fragmentTag) {

			AppUtils.dismissKeyboard(HomeActivity.this,
					findViewById(R.id.content_flipper));

			// -- Reset to root branch
			if (selected == 0) {

				// -- Tab for 'Home'

				if (mStackHome != null && mStackHome.size() > 1) {
					while (mStackHome.size() > 1) {
						mStackHome.pop();
					}

					Fragment fragment = mStackHome.peek();
					onBackFromChildFragment(mStackHome.peek(),
							R.id.content_0, "tag0");

					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).show();
					}
				}
			} else if (selected == 1) {

				// -- Tab for 'Profile'

				if (mStackProfile != null && mStackProfile.size() > 2) {
					while (mStackProfile.size() > 2) {
						mStackProfile.pop();
						onBackFromChildFragment(mStackProfile.peek(),
								R.id.content_1,
								"tag1");
					}
				}
			} else if (selected == 2) {

				// -- Tab for 'Cart'

				if (mStackCart != null && mStackCart.size() > 1) {
					while (mStackCart.size() > 1) {
						mStackCart.pop();
						onBackFromChildFragment(mStackCart.peek(),
								R.id.content_2,
								"tag2");
					}

					Fragment fragment = mStackCart.peek();

					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).show();
					}
				}
			} else if (selected == 3) {

				// -- Tab for 'Vcs'

				if (mStackVcs != null && mStackVcs.size() > 1) {
					while (mStackVcs.size() > 1) {
						mStackVcs.pop();
						onBackFromChildFragment(mStackVcs.peek(),
								R.id.content_3,
								"tag3");
					}

					Fragment fragment = mStackVcs.peek();

					if (fragment instanceof BaseFragment) {
						((BaseFragment) fragment).show();
					}
				}
			}
		}

		@Override
		public int getSelectedTab() {
			return currentTab;
		}

	};

	/**
	 * The root fragments must exist before tabMgr.select(0), because selection reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "--- on create ---");
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());

		setContentView(R.layout.activity_home);

		mHomeFragment = HomeFragment.newInstance();
		mCartFragment = CartFragment.newInstance();
		mProfileFragment = LoginFragment.newInstance(1, false);
		mVcsFragment = VcsFragment.newInstance();

		vContentFlipper = (ViewFlipper) findViewById(R.id.content_flipper);
		vTabs = findViewById(R.id.tabbar_ref);
		tabMgr = new TabManager(this, vTabs);
		tabMgr.setTabListener(mTabListener);
		tabMgr.select(0);

		FirebaseMessaging.getInstance().setAutoInitEnabled(true);

		FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the token is fetched and sent again each time the activity
		// becomes visible.
		registerFCMToken();

		// The notification permission exists only from API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			HomeActivityApiHelper.requestPermissions(this,
					new String[]{
							Manifest.permission.POST_NOTIFICATIONS}, RC_NOTIFICATION);
		}
	}

	/**
	 * Unwinds all four stacks to their roots, then disables the Vcs tab and moves to profile. An
	 * exception is printed and swallowed, which can leave stacks partly unwound.
	 */
	public void onLogout() {
		try {
			while (mStackHome.size() > 1) {
				mStackHome.pop();
				onBackFromChildFragment(mStackHome.peek(), R.id.content_0,
						"tag0");
			}

			while (mStackProfile.size() > 1) {
				mStackProfile.pop();
				onBackFromChildFragment(mStackProfile.peek(), R.id.content_1,
						"tag1");
			}

			while (mStackCart.size() > 1) {
				mStackCart.pop();
				onBackFromChildFragment(mStackCart.peek(), R.id.content_2,
						"tag2");
			}

			while (mStackVcs.size() > 1) {
				mStackVcs.pop();
				onBackFromChildFragment(mStackVcs.peek(), R.id.content_3,
						"tag3");
			}

			tabMgr.enableVcsTab(false);
			tabMgr.select(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, not only when the activity finishes.
		Filters.destroyInstance();
	}

	/**
	 * Rules per tab. Home: a NoInternetFragment on top pops two levels when the stack allows, a
	 * RestaurantsFragmentNew pops to the root, anything else pops one, and at the root the default
	 * back runs.
	 */
	@Override
	public void onBackPressed() {

		int currentTabIndex = mTabListener.getSelectedTab();

		switch (currentTabIndex) {
		case 0:

			// -- Current tab is 'Home'

			if (mStackHome.size() > 1) {
				Fragment goneFragment = null;
				if (mStackHome.peek() instanceof NoInternetFragment) {
					mStackHome.pop();
					onBackFromChildFragment(mStackHome.peek(), R.id.content_0,
							"tag0");
					if (mStackHome.size() > 1) {
						mStackHome.pop();
						onBackFromChildFragment(mStackHome.peek(),
								R.id.content_0,
								"tag0");
					}
				} else if (mStackHome.peek() instanceof RestaurantsFragmentNew) {
					while (mStackHome.size() > 1) {
						mStackHome.pop();
						onBackFromChildFragment(mStackHome.peek(),
								R.id.content_0,
								"tag0");
					}
				} else {
					goneFragment = mStackHome.pop();
					onBackFromChildFragment(mStackHome.peek(), R.id.content_0,
							"tag0");
				}

				Fragment fragment = mStackHome.peek();
				// The addresses list gets show() only when the popped screen was
				// AddAddressFragment.
				if (fragment instanceof AddressesFragment && null != goneFragment
						&& goneFragment instanceof AddAddressFragment) {
					((BaseFragment) fragment).show();
				}
			} else {
				super.onBackPressed();
			}

			break;
		case 1:

			// -- Current tab is 'Profile'

			if (mStackProfile.size() > 1) {
				Fragment goneFragment = null;
				// Profile: a NoInternetFragment pops up to two levels. A logged-in user on
				// ProfileFragment, or on the second level, is sent home; a RegisterFragment just
				// below ProfileFragment is dropped from history without a transaction. The outer
				// size > 1 check makes get(size - 2) valid.
				if (mStackProfile.peek() instanceof NoInternetFragment) {
					mStackProfile.pop();
					onBackFromChildFragment(mStackProfile.peek(),
							R.id.content_1, "tag1");
					if (mStackProfile.size() > 1) {
						mStackProfile.pop();
						onBackFromChildFragment(mStackProfile.peek(),
								R.id.content_1,
								"tag1");
					}
				} else if (mStackProfile.peek() instanceof ProfileFragment
						&& AppUtils.isLoggedIn(this)) {
					if (mStackProfile.get(mStackProfile.size() - 2) instanceof RegisterFragment) {
						mStackProfile.remove(mStackProfile.size() - 2);
					}
					selectTab(0);
				} else if (mStackProfile.size() == 2 && AppUtils.isLoggedIn(this)) {
					selectTab(0);
				} else {
					goneFragment = mStackProfile.pop();
					onBackFromChildFragment(mStackProfile.peek(),
							R.id.content_1, "tag1");
					if (mStackProfile.peek() instanceof AddressesFragment
							&& null != goneFragment
							&& goneFragment instanceof AddAddressFragment) {
						((BaseFragment) mStackProfile.peek()).show();
					}
				}
			} else {
				selectTab(0);
			}

			break;
		case 2:

			// -- Current tab is 'Cart'

			if (mStackCart.size() > 1) {
				// Cart: a checkout confirmation unwinds to the root, and other screens pop one
				// level.
				if (mStackCart.peek() instanceof NoInternetFragment) {

					mStackCart.pop();
					onBackFromChildFragment(mStackCart.peek(), R.id.content_2,
							"tag2");

				} else if (mStackCart.peek() instanceof CheckoutConfirmationFragment) {
					while (mStackCart.size() > 1) {
						mStackCart.pop();
						onBackFromChildFragment(mStackCart.peek(),
								R.id.content_2,
								"tag2");
					}
				} else {
					mStackCart.pop();
					onBackFromChildFragment(mStackCart.peek(), R.id.content_2,
							"tag2");
				}

				Fragment fragment = mStackCart.peek();
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).show();
				}
			} else {

				// At the cart root the CartFragment is removed and the stack left empty. This sets
				// wasBackPressed before switching home, so the home branch of onTabSelected can
				// keep a ReplayOrderFragment.
				if (mStackCart != null && mStackCart.size() == 1) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_right);
					Fragment fragment = mStackCart.pop();
					transaction.remove(fragment);
					transaction.commit();
				}

				wasBackPressed = true;
				selectTab(0);
			}
			break;
		case 3:

			// -- Current tab is 'Vcs'

			if (mStackVcs.size() > 1) {
				// Both branches pop one level.
				if (mStackVcs.peek() instanceof NoInternetFragment) {
					mStackVcs.pop();
					onBackFromChildFragment(mStackVcs.peek(), R.id.content_3,
							"tag3");
				} else {
					mStackVcs.pop();
					onBackFromChildFragment(mStackVcs.peek(), R.id.content_3,
							"tag3");
				}
				Fragment fragment = mStackVcs.peek();
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).show();
				}
			} else {
				selectTab(0);
			}
			break;
		default:

			// -- Execute default behavior

			super.onBackPressed();
			break;
		}

	}

	/**
	 * Call it when you know that current tab has stack of fragments and the
	 * fragment exists (was added before)
	 */
	public void onBackFromChildFragment(Fragment fragment, int tabContentID,
			String tag) {
		// Swaps the given fragment into the container under the same tag, with slide-right
		// animations. With no fragment under that tag, default back runs instead. An
		// IllegalStateException, such as a commit after state is saved, is logged and swallowed,
		// so the stack can get ahead of the screen.
		FragmentManager fm = getSupportFragmentManager();
		Fragment curFragment = fm.findFragmentByTag(tag);

		if (null != curFragment) {
			try {
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right);
				transaction.replace(tabContentID, fragment, tag);
				transaction.commit();
			} catch (IllegalStateException e) {
				Log.w(this.tag, "Caught exception while executing transaction");
				e.printStackTrace();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Picks the stack by container id; any other id pushes nowhere but still replaces. The tag
	 * should be that tab's tag, since onTabSelected and onBackFromChildFragment find the
	 * container's fragment by tag.
	 */
	public void showChildFragment(Fragment fragment, String tag, int contentId) {

		if (contentId == R.id.content_0) {
			mStackHome.push(fragment);
		} else if (contentId == R.id.content_1) {
			mStackProfile.push(fragment);
		} else if (contentId == R.id.content_2) {
			mStackCart.push(fragment);
		} else if (contentId == R.id.content_3) {
			mStackVcs.push(fragment);
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_left);
		transaction.replace(contentId, fragment, tag);
		transaction.commit();

	}

	/**
	 * Any dialog already under this tag is removed in the same transaction, so only one is shown.
	 */
	public void showDialog(String dialogTag, DialogFragment dialog) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				dialogTag);
		if (fragment != null) {
			transaction.remove(fragment);
		}
		dialog.show(transaction, dialogTag);
	}

	/**
	 * Shows the throwable's message in a short toast.
	 */
	public void onFailure(Throwable throwable) {
		AppUtils.showToast(this, "Ooops: " + throwable.getMessage(),
				Toast.LENGTH_SHORT);
	}

	/**
	 * The toast appears only when errorMessage is non-null, but the error is always logged.
	 */
	public void onFailure(String errorDescription, String errorMessage) {
		if (errorMessage != null) {
			AppUtils.showToast(this, errorDescription + ":" + errorMessage,
					Toast.LENGTH_SHORT);
		}

		String message = "Something went wrong: " + errorDescription + " "
				+ errorMessage;

		Log.e(tag, message);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	public Restaurant getSelectedResto() {
		return mSelectedResto;
	}

	public void setSelectedResto(Restaurant resto) {
		this.mSelectedResto = resto;
	}

	public Address getSelectedAddress() {
		return mSelectedAddress;
	}

	public void setSelectedAddress(Address address) {
		this.mSelectedAddress = address;
	}

	/**
	 * Goes through TabManager, so the listener callbacks run just as for a tap.
	 */
	public void selectTab(int tabIndex) {
		tabMgr.select(tabIndex);
	}

	/**
	 * Hands the response to the Vcs fragment and enables its tab.
	 */
	public void setVcsInstances(VcsInstanceResponse  vcsInstanceResponse) {
		this.vcsInstanceResponse = vcsInstanceResponse;
		mVcsFragment.setResponse(this.vcsInstanceResponse);
		tabMgr.enableVcsTab(true);
	}

	/**
	 * Sends the cart and its parts as extras; every CommentsActivity launch uses request code 0.
	 */
	public void goToComments(Cart cart,
			BaseFragment.OnReorderSelected onReorderSelected) {
		this.mOnReorderSelected = onReorderSelected;
		Intent intentComment = new Intent(this, CommentsActivity.class);
		intentComment.putExtra("isCart", true);
		intentComment.putExtra("cart", cart);
		intentComment.putExtra("cart_items", cart.getCartItems());
		intentComment.putExtra("vcs", cart.getVcsInstance());
		intentComment.putExtra("resto", cart.getResto());
		startActivityForResult(intentComment, 0);
	}

	/**
	 * Unlike showChildFragment, contentId here is a tab index 0..3. Every entry whose class simple
	 * name equals tag is removed, and the displayed fragment is not changed.
	 */
	public void deleteChildFragment(String tag, int contentId) {
		Iterator<Fragment> iterator;
		switch (contentId) {
		case 0:
			iterator = mStackHome.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getClass().getSimpleName().equals(tag)) {
					iterator.remove();
				}
			}
			break;
		case 1:
			iterator = mStackProfile.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getClass().getSimpleName().equals(tag)) {
					iterator.remove();
				}
			}
			break;
		case 2:
			iterator = mStackCart.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getClass().getSimpleName().equals(tag)) {
					iterator.remove();
				}
			}
			break;
		case 3:
			iterator = mStackVcs.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getClass().getSimpleName().equals(tag)) {
					iterator.remove();
				}
			}
			break;
		}
	}

	public void goToAddNotes(CartItem item, int rating,
			BaseFragment.OnReorderSelected onReorderSelected) {
		this.mOnReorderSelected = onReorderSelected;
		Intent intentComment = new Intent(this, CommentsActivity.class);
		intentComment.putExtra("item", item);
		intentComment.putExtra("rating", rating);
		startActivityForResult(intentComment, 0);
	}

	public void goToComments(MenuItem item, int selectedRating,
			String userId, BaseFragment.OnReorderSelected onReorderSelected) {
		this.mOnReorderSelected = onReorderSelected;
		Intent intentComment = new Intent(this, CommentsActivity.class);
		intentComment.putExtra("item", item);
		intentComment.putExtra("notes", item.getNotes());
		intentComment.putExtra("photos", item.getPhotos());
		intentComment.putExtra("rating", selectedRating);
		intentComment.putExtra("userId", userId);
		intentComment.putExtra("isCart", false);
		startActivityForResult(intentComment, 0);
	}

	/**
	 * The request code is ignored. For RESULT_OK, a returned intent passes its "menuItem" extra to
	 * the callback when both are non-null, and a null intent calls the no-argument callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(tag, "Result code " + resultCode);

		if (resultCode == RESULT_OK) {
			if (intent != null) {
				MenuItem menuItem = (MenuItem) intent.getExtras()
						.getSerializable("menuItem");
				if (menuItem != null && this.mOnReorderSelected != null) {
					this.mOnReorderSelected.onReorderSelected(menuItem);
				}
			} else {
				if (this.mOnReorderSelected != null) {
					this.mOnReorderSelected.onReorderSelected();
				}
			}
		}
	}

	/**
	 * "start" starts FirebaseService and any other string stops it. A null action throws inside
	 * the try, where it is caught and logged.
	 */
	public void startStopFirebaseMessagingService(String action) {

		Intent intent = new Intent(HomeActivity.this, FirebaseService.class);

		try {
			if (action.equals("start")) {
				startService(intent);
			} else {
				stopService(intent);
			}
		} catch (Exception e) {
			Log.e(tag, "Failed to start/stop firebaseService", e);
		}
	}

	/**
	 * Request code passed with the notification permission request in onStart.
	 */
	private static final int RC_NOTIFICATION = 101;

	/**
	 * Makes a new FirebaseService, starts the service and fetches the token asynchronously. On
	 * success the token is sent with "add"; on failure it is only logged.
	 */
	public void registerFCMToken() {
		firebaseService = new FirebaseService();
		startStopFirebaseMessagingService("start");
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.w(tag,
									"Fetching FCM registration token failed",
									task.getException());
							return;
						}

						if (fcmToken == null) {
							fcmToken = task.getResult();
						}
						addRemoveFCMToken("add");
					}
				});

	}

	/**
	 * Needs registerFCMToken to have run first, since it uses the firebaseService instance set
	 * there.
	 */
	public void addRemoveFCMToken(String action) {
		firebaseService.sendRegistrationToServer(fcmToken, this, action);
	}

}
