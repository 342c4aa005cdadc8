/*
 * Shows one menu item so the user can choose option choices, a quantity (1 to 999) and special
 * instructions, then either add it to a cart or update or delete an existing cart item. Whether a
 * restaurant is present decides between add mode and update mode. The factory methods put the
 * models into the arguments bundle. onCreateView wires the views and starts doGetMenu, which
 * fetches the menu again to show the item's user notes and its photos in a swipeable, zoomable
 * ViewFlipper. onActivityCreated then applies default or cart-item choices and builds the option
 * rows, and onResume refreshes the price and instructions. Selection state lives in instance
 * fields that setRetainInstance keeps across view rebuilds.
 */
package com.pelleza.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.fragments.OptionChooserFragment.OnItemSelected;
import com.pelleza.android.fragments.SpecialInstructionsFragment.SpecialInstructionChanged;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.fragments.base.BaseFragment.OnReorderSelected;
import com.pelleza.android.fragments.base.ItemOptionChoserCallback;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.OptionChoice;
import com.pelleza.android.model.OptionChoices;
import com.pelleza.android.model.Photo;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.AddItemToCartAction;
import com.pelleza.android.services.actions.CreateCartAction;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.actions.MenuItemCommentComplaints;
import com.pelleza.android.services.actions.MenuItemPhotoComplaints;
import com.pelleza.android.services.actions.UpdateItemInCartAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.GraphicsUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.MenuButtonsPanel;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for its own buttons, option rows, note rows and flag icons. Ids it
 * does not handle fall through to BaseFragment's onClick.
 */
public class MenuItemsOptionsFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Horizontal fling distance in pixels, as MotionEvent coordinates are. onFling needs both this
	 * and the velocity threshold, so an 80 px swipe at 300 px/s turns the page but an 80 px swipe
	 * at 150 px/s does not.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	/**
	 * Minimum horizontal fling speed in pixels per second, the unit GestureDetector reports. It is
	 * compared against the absolute value, so it applies in both directions.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Filled in by the billing-code chooser callback. Once it is non-null,
	 * checkBillingCodeRequired stops prompting, and add and update requests send it as the billing
	 * code parameter.
	 */
	protected String mSelectedBillingCode;

	private LayoutInflater mInflater;
	/**
	 * Receives every touch on the flipper through the touch listener set in onCreateView; taps and
	 * flings are handed to SwipeGestureDetector.
	 */
	private final GestureDetector detector = new GestureDetector(getActivity(), new SwipeGestureDetector());
	private ViewFlipper mViewFlipper;
	/**
	 * Number of photo pages in the flipper, refreshed at the end of showPhotos. onFling only turns
	 * pages when it is above 1.
	 */
	public int counter;
	/**
	 * True while the current photo is shown at full width. Single taps toggle it, showPhotos
	 * resets it to false, and onFling reapplies it to each new page.
	 */
	public boolean isZoomIn;
	private View superView;
	private TextView quantity_notes,quantityBad,quantityGood , beTheFirst , boxTitle;
	 private ImageButton thumbDownBtn,thumbUpBtn;
	private ImageView thumbsDown , thumbsUp;
	private RelativeLayout buttons_empty , specialInstructions;
	private ImageFetcher mWorkerRestoItems;
	/**
	 * True when the signed-in user's note is among the fetched notes. It decides whether the thumb
	 * buttons are offered in showComments and expand.
	 */
	private boolean userComment;

	/**
	 * Note row views built by showComments, so that expand and collapse can show or hide them all
	 * together.
	 */
	private List<View> viewList;
    private String tag = getClass().getSimpleName();

    /**
     * Holds the most recent cart request task (create, add or update).
     */
    private ServiceTask mTask;
    
    /**
     * Current quantity. The text watcher and the +/- buttons keep it within 1..999; it multiplies
     * the displayed price and is sent as the quantity parameter.
     */
    protected int mQty = 1;
    
    /**
     * Paired with mOptionChoices: the option whose choices the chooser screen changed.
     * onActivityCreated copies the change into the menu item and then clears both fields.
     */
    protected MenuOption mMenuOption;
    private TextView vPriceview;
    private MenuItem menuItem;
    /**
     * Set once the cart item's saved choices have been applied, so a rebuilt view of this retained
     * instance does not apply them over later edits.
     */
    private boolean savedMenuItem = false;
    /**
     * Null until the instructions editor is opened or used. When it is non-null it takes
     * precedence over the menu item's own special instructions for display and for the update
     * request.
     */
    protected String mSpecialInstructionText = null;
    /**
     * Pending choice list from the option chooser, matched by index to the choices of the option
     * in mMenuOption.
     */
    protected ArrayList<OptionChoices> mOptionChoices = null;
    public EditText cartItemQuantity;
    /**
     * Tracks whether the notes box is open; collapse and expand keep it in step.
     */
    private boolean isExpanded = false;
    private MenuButtonsPanel vOptionsPanel;
    private TextView specialInstructionsText;
	private String baseUrl;
	/**
	 * Report state per note id (as a string): set to false when the row is built and to true after
	 * a successful report. The flag click handlers check it to avoid reporting twice.
	 */
	private HashMap<String, Boolean> commentsReport;
	/**
	 * Same as commentsReport but keyed by photo id; filled by showPhotos and set to true by
	 * reportPhoto.
	 */
	private HashMap<String, Boolean> photosReport;
	private boolean disable_comments;

	/**
	 * Set when a thumb button is pressed while logged out. onResume then posts mPostLoginRunnable,
	 * which clears this flag itself after running.
	 */
	private boolean requestLogIn;
	private Runnable mPostLoginRunnable;

	/**
	 * Add-mode instance for a delivery address. The restaurant, section, item, date and tab are
	 * stored under the keys the getters and BaseFragment read.
	 */
	public static MenuItemsOptionsFragment newInstance(int tab, Address address, Restaurant resto, MenuSection menuSection, MenuItem menuItem
			, Calendar selectedDate) {
		
		Bundle args = new Bundle();		
		args.putSerializable("resto", resto);
		args.putSerializable("address", address);
		args.putSerializable("menuSection", menuSection);
		args.putSerializable("menuItem", menuItem);
		args.putSerializable("date", selectedDate);
		args.putInt("tab", tab);
		
		MenuItemsOptionsFragment fragment = new MenuItemsOptionsFragment();		
		fragment.setArguments(args);
		return fragment;		
	}
	
	/**
	 * Same as the address variant but stores a device Location under "location" instead.
	 * createCart then sends latitude and longitude rather than a postal code.
	 */
	public static Fragment newInstance(int tab, Location location, Restaurant resto, MenuSection menuSection, MenuItem menuItem
			, Calendar selectedDate) {
		Bundle args = new Bundle();		
		args.putSerializable("resto", resto);
		args.putParcelable("location", location);
		args.putSerializable("menuSection", menuSection);
		args.putSerializable("menuItem", menuItem);
		args.putSerializable("date", selectedDate);
		args.putInt("tab", tab);

		MenuItemsOptionsFragment fragment = new MenuItemsOptionsFragment();		
		fragment.setArguments(args);
		return fragment;		
	}

	/**
	 * Add-mode instance for an existing cart. Because "cart" is set, doAddItemToCart uses that
	 * cart's id and runs the billing-code check instead of the stored session cart.
	 */
	public static Fragment newInstance(int tabId, Restaurant resto, MenuSection menuSection, MenuItem menuItem, 
			Calendar selectedDate, Cart cart) {
		
		Bundle args = new Bundle();		
		args.putSerializable("resto", resto);
		args.putSerializable("menuItem", menuItem);
		args.putSerializable("menuSection", menuSection);
		args.putSerializable("cart", cart);
		args.putSerializable("date", selectedDate);
		args.putInt("tab", tabId);
		
		MenuItemsOptionsFragment fragment = new MenuItemsOptionsFragment();		
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Update-mode instance for an item already in a cart. No "resto" entry is stored;
	 * onActivityCreated loads the cart item's quantity, comments and choices.
	 */
	public static MenuItemsOptionsFragment newInstance(int tab, MenuItem menuItem, Cart cart, CartItem cartItem) {
		Bundle args = new Bundle();
		args.putSerializable("menuItem", menuItem);
		args.putSerializable("cartItem", cartItem);
		args.putSerializable("cart", cart);
		args.putInt("tab", tab);
		
		MenuItemsOptionsFragment fragment = new MenuItemsOptionsFragment();		
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * These getters read the arguments bundle on every call. Bundle.getSerializable returns null
	 * when the factory used did not store that key, so the item fetched here is the deserialized
	 * argument object, not the menuItem field.
	 */
	public CartItem getCartItem() {
		return (CartItem) getArguments().getSerializable("cartItem");
	}
	
	public MenuItem getMenuItem() {
		return (MenuItem) getArguments().getSerializable("menuItem");
	}
	
	public Cart getCart() {
		return (Cart) getArguments().getSerializable("cart");
	}
	
	public Restaurant getRestoItem() {
		return (Restaurant) getArguments().getSerializable("resto");
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.disable_comments = false;
		// Keeps this instance across configuration changes so mQty, the pending choices, the
		// instructions text and savedMenuItem survive while the view is rebuilt.
		setRetainInstance(true);
	}
	
	/**
	 * Resizes the image on the flipper's current page. The height is set to the given pixel value
	 * and the scale type is changed; the width comes from the layout.
	 */
	public void zoom(int scale, ScaleType scaleType) {
		View currentView = mViewFlipper.getCurrentView();
		ImageView flippedImage = (ImageView) currentView.findViewById(R.id.food_image);
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) flippedImage.getLayoutParams();
		imgParams.height = scale;
		flippedImage.setScaleType(scaleType);
		flippedImage.setLayoutParams(imgParams);
	}
	
	/**
	 * Sets the flipper's own height in pixels. The cast means the flipper must sit inside a
	 * LinearLayout.
	 */
	public void changeSizeFlipper(int scale) {
		LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) mViewFlipper.getLayoutParams();
		imgParams.height = scale;
		mViewFlipper.setLayoutParams(imgParams);
	}
	
	/**
	 * Inflates the screen, registers this fragment as the click listener, builds the image fetcher
	 * and inflater that the photo and note code needs, and starts the menu request. It also
	 * installs the quantity controls that keep mQty and the price label in sync.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_menu_item_options, container, false);
		this.superView = view;
        view.findViewById(R.id.menuItemOptionsAddToCartBtn).setOnClickListener(this);
    	specialInstructions  = (RelativeLayout) view.findViewById(R.id.menuItemSpecialInstructions);
        specialInstructions.setOnClickListener(this);
		view.findViewById(R.id.actionbar_right_btn).setOnClickListener(this);
		view.findViewById(R.id.menuItemOptionsDeleteBtn).setOnClickListener(this);
		view.findViewById(R.id.menuItemOptionsUpdateBtn).setOnClickListener(this);
		view.findViewById(R.id.container).setOnClickListener(this);
		view.findViewById(R.id.thumbsDown_btn).setOnClickListener(this);
		view.findViewById(R.id.thumbsUp_btn).setOnClickListener(this);
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		this.menuItem = getMenuItem();
		this.quantity_notes = (TextView) view.findViewById(R.id.notes_quantity);
		this.quantityBad = (TextView) view.findViewById(R.id.thumbsDown_quantity);
		this.quantityGood = (TextView) view.findViewById(R.id.thumbsUp_quantity);
		this.boxTitle = (TextView) view.findViewById(R.id.note_textView);
		this.thumbsDown = (ImageView) view.findViewById(R.id.thumbsDown_image);
		this.thumbsUp = (ImageView) view.findViewById(R.id.thumbsUp_image);
		this.thumbDownBtn = (ImageButton) view.findViewById(R.id.thumbsDown_btn);
		this.thumbUpBtn = (ImageButton) view.findViewById(R.id.thumbsUp_btn);
		this.beTheFirst = (TextView) view.findViewById(R.id.text_beFirst);
		this.buttons_empty = (RelativeLayout) view.findViewById(R.id.buttons_empty_rating);
		viewList = new ArrayList<View>();
		// Creates mWorkerRestoItems, which showPhotos uses to load each photo.
		getImageLogo();
		// The empty-rating box starts hidden and only expand shows it.
		buttons_empty .setVisibility(View.GONE);
		
	    mInflater = (LayoutInflater) getHomeActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.baseUrl = "https://" + AppUtils.getBaseDomain(getActivity());
	    // Fresh report maps per view; showComments and showPhotos fill them with false entries.
	    this.commentsReport = new HashMap<String, Boolean>();
	    this.photosReport = new HashMap<String, Boolean>();
	    doGetMenu();
		// Returning true consumes every touch, so the detector sees the full down/move/up sequence
		// it needs to recognise taps and flings.
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                detector.onTouchEvent(event);
	                return true;
	            }
	        });
					
		vOptionsPanel = (MenuButtonsPanel) view.findViewById(R.id.menuItemOptionsContainer);
		vPriceview = (TextView) view.findViewById(R.id.menuItemOptionsPriceTextView);
		specialInstructionsText = (TextView) view.findViewById(R.id.menuItemOptionSpecialInstructionsTextV);
		cartItemQuantity = (EditText) view.findViewById(R.id.cartItemQuantity);
		// Keeps quantity and price in sync while the user types.
		cartItemQuantity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String qStr = cartItemQuantity.getText().toString();
				// An empty field or "0" is replaced with "1". That setText fires this watcher
				// again, and the nested pass sees "1" and updates the price.
				if(qStr.equals("") || qStr.equals("0"))
				{
					cartItemQuantity.setText("1");
					qStr = "1";
				}
				int q = Integer.parseInt(qStr);
				// Values outside 1..999, such as "1200", leave mQty and the price label unchanged.
				if (q <= 999 && q >= 1) {
					mQty = q;	
					// Locale.US forces a '.' decimal separator. For example, a calculated price of
					// 4.5 with mQty 3 gives "$13.50".
					String fPrice = String.format(Locale.US, "%.2f", (getMenuItem().getCalculatedPrice() * mQty));
					vPriceview.setText("$" + fPrice);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		// Minus button: lowers the quantity but never below 1. The setText triggers the watcher,
		// which recomputes the price.
		Button decrementQty = (Button) view.findViewById(R.id.decrement);
		decrementQty.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int qVal = Integer.parseInt(cartItemQuantity.getText().toString());
				if (qVal > 1) {
					mQty = qVal - 1;
					cartItemQuantity.setText(String.valueOf(mQty));	
				}
			}
		});
		
		// Plus button: raises the quantity up to 999, again with the price updated by the watcher.
		Button decrementQty1 = (Button) view.findViewById(R.id.increment);
		decrementQty1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int qVal = Integer.parseInt(cartItemQuantity.getText().toString());
				if (qVal < 999) {
					mQty = qVal + 1;
					cartItemQuantity.setText(String.valueOf(mQty));	
				}
			}
		});

        return view;
	}	
	
	/**
	 * Title "Notes" when at least one note exists, otherwise an invitation to add ratings and
	 * photos.
	 */
	public void setNoteBoxTitle(boolean showNotBox){
		if(showNotBox){
			boxTitle.setText("Notes");
		}else{
			boxTitle.setText("Add Ratings & Photos");
		}
		
	}
	
	
	 /**
	  * Rebuilds the photo pages from the fetched list. The flipper is hidden when there is neither
	  * a list nor a large photo URL. A non-null list replaces every page and makes the flipper
	  * visible, even when the list is empty (counter then becomes 0).
	  */
	 public void showPhotos(List<Photo> photos , View v){
		  
		   if(menuItem.getLarge_photo_url() == null && photos == null){
			   mViewFlipper.setVisibility(View.GONE);
		   }
		   	   
		   if(photos != null){
			mViewFlipper.removeAllViews();
			for(int j =0; j < photos.size(); j++){
			 
			   View imageLayout = mInflater.inflate(R.layout.user_images, null);
			   ImageView foodImage = (ImageView) imageLayout.findViewById(R.id.food_image);
			   ImageView flagImage = (ImageView) imageLayout.findViewById(R.id.flag_image);
			   ProgressBar progressBar=(ProgressBar) imageLayout.findViewById(R.id.progressbar);
			   progressBar.setIndeterminate(true);
			   progressBar.setVisibility(View.VISIBLE);
			   
			   // Photos already flagged on the server show the red flag with its colour filter
			   // removed.
			   if(photos.get(j).flagged){
				   flagImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_red_background));
				   flagImage.setColorFilter(null);
			   }
			   
			   // The flag's tag is the photo's index in this list. The flag_image click uses it to
			   // look up menuItem.getPhotos(), so pages and that list must stay in the same order.
			   flagImage.setTag(j);
			   flagImage.setOnClickListener(this);
			   
			   foodImage.setTag(j);
			   mWorkerRestoItems.loadImage(photos.get(j).getLarge_photo_url(), foodImage , progressBar );
			   mViewFlipper.addView(imageLayout);
			   // Rebuilding resets each photo's session report mark to false; after that, the
			   // server's flagged value guards against a repeat report.
			   photosReport.put(String.valueOf(photos.get(j).id), false);
			   isZoomIn = false;
		}
			    mViewFlipper.setVisibility(View.VISIBLE);
		   }
		   
		   // Updated even when photos is null, so onFling knows how many pages exist.
		   counter = mViewFlipper.getChildCount();
		  
		   
	 }
	
	 /**
	  * Rebuilds the notes box from the fetched notes. A null list shows the "be the first" prompt
	  * and hides the counts. An empty list shows counts of (0), 0 and 0. Each row is built hidden
	  * until the user expands the box.
	  */
	 public void showComments(List<Note> comments , View view){
		 	viewList.clear();
			if(comments != null){
				
				setNoteBoxTitle(comments.size() >= 1);
				setTextViewVisibility(View.VISIBLE, quantity_notes, quantityBad, quantityGood);
				quantity_notes.setText("(" +comments.size() + ")");
				quantityGood.setText(String.valueOf(getQuantityGoodNotes(comments)));
				// Bad count is the total minus the good count, so a rating of 0 counts as bad.
				// Ratings 1, 1, -1, 0, 1 give 3 good and 2 bad.
				quantityBad.setText(String.valueOf(getQuantityBadNotes(comments, getQuantityGoodNotes(comments))));
				setImageViewVisibility(View.VISIBLE ,thumbsDown, thumbsUp);
				beTheFirst.setVisibility(View.GONE);
				
				String idStr =String.valueOf(SessionStore.getPreferenceValue(getHomeActivity(), "id"));
				userComment = false;
				// Move the current user's note to the top of the list
				for (int j =0; j < comments.size(); j++){
					
					// The matching note is inserted at index 0 and its old copy, now shifted to
					// j+1, is removed. For [A, B, Me] with j=2 the list becomes [Me, A, B, Me] and
					// then [Me, A, B].
					if(String.valueOf(comments.get(j).getUser_profile_id()).equals(idStr)){
						userComment = true;
						comments.get(j).setUser_name("My note");
						comments.add(0, comments.get(j));
						comments.remove(j+1);
					}
				}
							
				   LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.note_box_layout);
				   
				   // Removes every row left from an earlier fetch. findViewById returns one match
				   // at a time, so it loops until none remain; without this, a refetch would add
				   // duplicate rows.
				   boolean notDone = true;
				    while (notDone) {
				      View droid = linearLayout.findViewById(R.id.users_comments);

				        if (droid != null) {
				          
				            linearLayout.removeView(droid);
				        } else {
				            notDone = false;
				        }
				    }
				   
				   // Each row's tag is the author's profile id, which the users_comments click
				   // compares with the current user's id.
				   for(int i =0; i < comments.size(); i++){
				   View imageLayout = mInflater.inflate(R.layout.comment, null);
				   imageLayout.setTag(comments.get(i).getUser_profile_id());
				   TextView userName = (TextView) imageLayout.findViewById(R.id.user_name);
				   TextView userComment = (TextView) imageLayout.findViewById(R.id.comment_textView);
				   ImageView rating = (ImageView) imageLayout.findViewById(R.id.rating_thumb);
				   ImageView flagImage = (ImageView) imageLayout.findViewById(R.id.flag_image_user);
				   drawFlag(flagImage ,comments.get(i));
				   userName.setVisibility(View.VISIBLE);
				   userName.setText(comments.get(i).getUser_name());
				   
				   // The literal text "null" is treated as missing, and the note's comments are
				   // cleared to "" in the model too.
				   if(comments.get(i).getComments() != null && !comments.get(i).getComments().equals("null")){
					   userComment.setText(comments.get(i).getComments());
				   }else{
					   comments.get(i).setComments("");
					   userComment.setText("");
				   }
				   
				   // Positive ratings get the good icon and everything else the bad icon, matching
				   // the counting rule above.
				   if(comments.get(i).getRating() > 0){
					   rating.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_good));
				   }else{
					  rating.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bad));
				   }
				   imageLayout.findViewById(R.id.flag_image_user).setOnClickListener(this);
				   linearLayout.addView(imageLayout);
				   // The flag tag is the note id, which the flag_image_user click casts back to
				   // Integer.
				   flagImage.setTag(comments.get(i).id);
				   imageLayout.setOnClickListener(this);
				   viewList.add(imageLayout);
				   commentsReport.put(String.valueOf(comments.get(i).id), false);
			}
				   
				   // Here userComment is the field again; the TextView of the same name only
				   // exists inside the loop. A user who already has a note is not offered the
				   // thumb buttons.
				   if(userComment){
					    thumbDownBtn.setVisibility(View.GONE);
						thumbUpBtn.setVisibility(View.GONE);
						}else{
						thumbDownBtn.setVisibility(View.VISIBLE);
						thumbUpBtn.setVisibility(View.VISIBLE);
						}
				   
				   // Rows start hidden; expand makes them visible.
				   if(viewList.size() > 0){
					    for(int i =0; i < viewList.size(); i++){
					    	viewList.get(i).setVisibility(View.GONE);
					    }
				   }
			}else{
				setTextViewVisibility(View.INVISIBLE, quantity_notes, quantityBad, quantityGood);
				setImageViewVisibility(View.INVISIBLE ,thumbsDown, thumbsUp);
				beTheFirst.setVisibility(View.VISIBLE);
			}
			
	 }
	 
	 
	 /**
	  * Hides the flag on the user's own note and on notes whose id is below 1. A note already
	  * flagged on the server shows the red flag instead.
	  */
	 private void drawFlag(ImageView flagImage , Note comments) {

		 String idStr =String.valueOf(SessionStore.getPreferenceValue(getHomeActivity(), "id"));
		 
		 if(idStr.equals(String.valueOf(comments.getUser_profile_id())) || comments.id < 1){
			 flagImage.setVisibility(View.INVISIBLE);
		 }
		 if(comments.flagged){
			   flagImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_red_background));
			   flagImage.setColorFilter(null);
		 }
	}


	/**
	 * Opens the notes box. The empty-rating box and thumb buttons are shown unless the user
	 * already has a note among existing notes; every note row is then made visible.
	 */
	private void expand(){
 	 
		if(menuItem.getNotes() != null && menuItem.getNotes().size() != 0){
 		 if(!userComment){
 			showNoUserComments(View.VISIBLE); 
 		 }else{
 			buttons_empty.setVisibility(View.GONE);
 		 }
		}else{
			showNoUserComments(View.VISIBLE);
		}
	     for(int i=0; i < viewList.size(); i++){
	    	viewList.get(i).setVisibility(View.VISIBLE);
	     }
	     isExpanded = true;
	 }
	 
	 /**
	  * Applies the same visibility to the empty-rating box and both thumb buttons.
	  */
	 private void showNoUserComments(int visibility){
		 buttons_empty.setVisibility(visibility);
		 thumbDownBtn.setVisibility(visibility);
		 thumbUpBtn.setVisibility(visibility);
	 }
	 
	 /**
	  * Hides the empty-rating box and the note rows but leaves the thumb buttons as they are.
	  */
	 private void collapse(){
	     buttons_empty.setVisibility(View.GONE);
	     for(int i=0; i < viewList.size(); i++){
	    	viewList.get(i).setVisibility(View.GONE);
	     }
	     isExpanded = false;
	 }
	 
	/**
	 * Finishes a pending post-login action, then refreshes the price and the instructions display.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (requestLogIn && mPostLoginRunnable != null) {
			// Posting defers the note screen until after this resume pass. The runnable clears
			// requestLogIn itself, so it runs once per login request.
			getView().post(mPostLoginRunnable);
			
		}
		
		// Multiplies by mQty so the price matches the quantity, overriding the unmultiplied price
		// doFillOptions writes.
		String fPrice = String.format(Locale.US, "%.2f", (getMenuItem().getCalculatedPrice() * mQty));

		vPriceview.setText("$" + fPrice);
		
		// Default comments become the item's special instructions on resume, unless the user has
		// written some in this session or a cart item's own comments are being edited.
		if (getMenuItem().getDefault_comments() != null && mSpecialInstructionText == null && getRestaurant() != null) {
			getMenuItem().setSpecialInstructions(getMenuItem().getDefault_comments());
		}
		initSpecialInstructions(getMenuItem());
	}
	
	/**
	 * Counts notes with a rating above zero.
	 */
	public int getQuantityGoodNotes(List<Note> comments){
		int qntd = 0;
		for(int i=0; i < comments.size(); i++){
			if(comments.get(i).getRating() > 0){
				qntd++;
			}
		}
		return qntd;
	}
	
	/**
	 * Takes the good count as input rather than recounting; the result is everything that is not
	 * good.
	 */
	public int getQuantityBadNotes(List<Note> comments,int qntd){
		return comments.size() - qntd;
	}

	
	/**
	 * Applies one visibility value to any number of views.
	 */
	public void setTextViewVisibility(int visibility, TextView... textView) {
	    for (int i = 0; i < textView.length; i++) {
	    	textView[i].setVisibility(visibility);
	    }
	}
	
	public void setImageViewVisibility(int visibility, ImageView... imageView) {
	    for (int i = 0; i < imageView.length; i++) {
	    	imageView[i].setVisibility(visibility);
	    }
	}

	/**
	 * Runs before onResume. It prepares the item's selections in a fixed order: defaults, then
	 * cart-item values in update mode, then any pending chooser result, and finally the option
	 * rows are built from the resulting state.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Previous-order defaults are applied only when no chooser result is waiting, so they
		// cannot overwrite a choice the user just made.
		if(hasPreviousOrderValues(getMenuItem()) && mOptionChoices == null) {
			updateDefaultOptions(getMenuItem());
		}

		// With a restaurant the screen is in add mode; without one it shows the update/delete
		// buttons and loads the cart item's values.
		if(getRestaurant() != null) {
			getView().findViewById(R.id.menuItemOptionsAddToCartBtn).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.menuItemOptionUpdateContainer).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.menuItemOptionsAddToCartBtn).setVisibility(View.GONE);
			getView().findViewById(R.id.menuItemOptionUpdateContainer).setVisibility(View.VISIBLE);
			updateMenuItemOptions(getCartItem());
		}

		Log.v(tag, "onActivityCreated - Filling options...");
		// Copies the chooser's selections into the matching option by index. The chooser's list
		// must have the same order and at least as many entries as the option's choices.
		if(mOptionChoices != null) {
			for(MenuOption option : getMenuItem().getOptions()) {
				if(option.getId().equals(mMenuOption.getId())) {
					Log.w(tag, "Updating menu option choices for menu option " + option.getName());
					for(int i = 0;i<option.getChoices().size();i++) {
						option.getChoices().get(i).setSelected(mOptionChoices.get(i).isSelected());
					}
				}
			}
			// Cleared so a later view rebuild does not apply the same result again.
			mOptionChoices = null;
			mMenuOption = null;
		}

		doFillOptions();

	}
	/**
	 * Defaults exist only when the item carries previous choice ids.
	 */
	private boolean hasPreviousOrderValues(MenuItem menuItem) {
		return menuItem.getDefault_menu_item_option_choice_ids() != null;
    }

	/**
	 * Loads quantity and comments from the cart item. The setText triggers the quantity watcher,
	 * which also updates the price.
	 */
	private void updateMenuItemOptions(CartItem cartItem) {
		mQty = cartItem.quantity;
		cartItemQuantity.setText(String.valueOf(mQty));

		getMenuItem().setSpecialInstructions(cartItem.comments);

		// Choice ids are turned into strings to match choice.getId(). The savedMenuItem guard
		// applies them only once per retained instance.
		if(cartItem.getOption_choice_prices() != null && cartItem.getOption_choice_prices().size() > 0 && !savedMenuItem) {

			List<String> selectedOpts = new LinkedList<String>();

			for(OptionChoice option : cartItem.getOption_choice_prices()) {
				selectedOpts.add(String.valueOf(option.menu_item_option_choice_id));
			}

			doSelectOptionChoice(selectedOpts, getMenuItem());
			savedMenuItem = true;
		}		
	}


	private void updateDefaultOptions(MenuItem menuItem ) {

		doSelectOptionChoiceFromDefault(menuItem.getDefault_menu_item_option_choice_ids(), menuItem);
	}
	
	
	/**
	 * Only marks matching choices as selected and never clears any, so exclusivity is not enforced
	 * here.
	 */
	private void doSelectOptionChoice(List<String> choiceIds, MenuItem menuItem) {		
		for(MenuOption option : menuItem.getOptions()) {
			for(OptionChoices choice : option.getChoices()) {
				if(choiceIds.contains(choice.getId())) {
					choice.setSelected(true);
				}
			}
		}
	}


	/**
	 * Default ids are Longs, so each choice id is parsed to compare. For exclusive options,
	 * earlier selections are cleared before a match is selected, so the last matching default
	 * wins; defaults [10, 11] on one exclusive option leave only 11 selected.
	 */
	private void doSelectOptionChoiceFromDefault(ArrayList<Long> choiceIds, MenuItem menuItem) {
		Log.i(tag, "Setting options from defaults " + choiceIds);
		
		for(MenuOption option : menuItem.getOptions()) {
			for(OptionChoices choice : option.getChoices()) {
				if(choiceIds.contains(Long.parseLong(choice.getId()))) {
					if(option.isExclusive()) {
						List<OptionChoices> selectedChoices = option.getSelectedOptionChoices();						
						if(selectedChoices != null && selectedChoices.size() > 0) {
							for(OptionChoices selectedChoice : selectedChoices) {
								selectedChoice.setSelected(false);
							}
						}
					}	
					choice.setSelected(true);
				}
			}
		}
	}
	
    /**
     * Builds one row per option in the options panel and sets the unmultiplied base price.
     */
    private void doFillOptions() {
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	MenuItem menuItem = getMenuItem();

    	if(mSpecialInstructionText != null) {
    		initSpecialInstructions(getMenuItem());
    	}

		// Sorts ascending by position and then reverses. Because each row is inserted at index 0,
		// the panel ends up ascending: positions 1, 2, 3 become [3, 2, 1] and are inserted as 3,
		// then 2 before it, then 1 before that.
		Comparator<MenuOption> comparator = new Comparator<MenuOption>() {
        	@Override
			public int compare(MenuOption a, MenuOption b) {
        		return a.getPosition() - b.getPosition();
			}
        };
        Collections.sort(menuItem.getOptions(), comparator);
        Collections.reverse(menuItem.getOptions());
        
    	for(MenuOption menuOption : menuItem.getOptions()) {    		
    		View view = null;
    		
    		if(menuOption.isExclusive()) {
        		view = inflater.inflate(R.layout.lst_section_two_line_item, vOptionsPanel, false);
        		OptionChoices selectedOptionChoice = menuOption.getSelectedOptionChoice();
        		
        		TextView menuOptionChoiceDescView = (TextView) view.findViewById(R.id.menu_item_desc);
        		
        		// An exclusive option with nothing selected gets its first choice selected in the
        		// model itself, so that choice is included in the ids sent to the cart.
        		if(selectedOptionChoice == null) {
        			menuOption.getChoices().get(0).setSelected(true);
        			menuOptionChoiceDescView.setText(menuOption.getChoices().get(0).getName());
        		} else {
        			menuOptionChoiceDescView.setText(selectedOptionChoice.getName());
        		}
        	}        
        	else {
        		List<OptionChoices> selectedOptionChoices = menuOption.getSelectedOptionChoices();
        		
        		// A non-exclusive option with no selection gets the single-line layout; otherwise
        		// the second line lists the selected names.
        		if(selectedOptionChoices == null || selectedOptionChoices.size() == 0) {
        			view = inflater.inflate(R.layout.lst_section_item, null);        			
        		} else {
        			view = inflater.inflate(R.layout.lst_section_two_line_item, null);
        			
        			TextView choiceDescView = (TextView) view.findViewById(R.id.menu_item_desc);
        			
        			// Becomes true once the first name is written; later names are appended after
        			// a comma, giving for example "Cheese, Bacon".
        			boolean first = false;
        			for(OptionChoices selectedChoice : selectedOptionChoices) {
        				if(!first) {
        					choiceDescView.setText(selectedChoice.getName());
        					first = true;
        				} else {
        					choiceDescView.append(", " + selectedChoice.getName());
        				}
        			}
        		}
        	}
    		
    		TextView menuOptionNameView = (TextView) view.findViewById(R.id.menu_item_name);
    		menuOptionNameView.setText(menuOption.getName());
    		// The click handler's resto_item case reads this tag to know which option to open in
    		// the chooser.
    		view.setTag(menuOption);
    		view.setOnClickListener(this);
    		
    		vOptionsPanel.addView(view, 0);
    	}

		// Base price only; onResume later replaces it with the price multiplied by the quantity.
		vPriceview.setText("$" + getMenuItem().getFormatted_price());

    }
    
    /**
     * Display order of precedence: text edited in this session, then the item's own instructions,
     * otherwise the row's text is hidden. A non-null empty session text still shows an empty
     * visible label.
     */
    private void initSpecialInstructions(MenuItem menuItem) {    	
		if(mSpecialInstructionText != null) {
    		Log.d(tag, "Updating special instruction on item " + mSpecialInstructionText);
    		specialInstructionsText.setText(mSpecialInstructionText);
    		specialInstructionsText.setVisibility(View.VISIBLE);
    	} else if(menuItem.getSpecialInstructions() != null && menuItem.getSpecialInstructions().length() > 0) {
    		Log.d(tag, "Updating special instruction on item " + menuItem.getSpecialInstructions());
    		specialInstructionsText.setText(menuItem.getSpecialInstructions());
    		specialInstructionsText.setVisibility(View.VISIBLE);
    	} else {
    		Log.w(tag, "The special instruction text is null or empty");
    		specialInstructionsText.setVisibility(View.GONE);
    	}
    }
		
	@Override
	public void onClick(final View v) 
	{
		 // Read once up front because the note-screen cases pass the current user's id.
		 final String idStr = SessionStore.getPreferenceValue(getActivity(), "id");
		
		  // The labelled breaks behave like plain breaks out of this switch.
		  findView : switch(v.getId()) {
			 // Opens the option chooser. The callback only stores the result; onActivityCreated
			 // applies it when this fragment's view is rebuilt.
			 case R.id.resto_item:
				 Log.i(this.tag, "Click on menu option item");
				 MenuOption menuOption = (MenuOption) v.getTag();
				 ItemOptionChoserCallback callback = new ItemOptionChoserCallback() {
					 
					 @Override
					 public void onItemOptionSelectionChanged(MenuOption menuOption, ArrayList<OptionChoices> choices) {
						 mOptionChoices = choices;
						 mMenuOption = menuOption;
					 }
				 };				 
				 goToMenuItemOptionChoser(getTab(), getRestaurant(), getMenuSection(), getMenuItem(), menuOption, callback);
				 break findView;
				 				 
			 case R.id.menuItemOptionsAddToCartBtn:
				 doAddItemToCart();
				 break findView;
				 				 				 
			 // Deletes the cart item and goes back on success; failures go to onFail.
			 case R.id.menuItemOptionsDeleteBtn:
				 TaskCallback<Result> taskCallback = new TaskCallback<Result>() {
					 @Override
					 public void fail(Context context, Throwable throwable) {
						 onFail(context, throwable);
					 }
					 
					 @Override
					 public void success(Context context, Result result) {
						 Log.i(tag, "Cart has been updated");
						 getActivity().onBackPressed();
					 }
				 };
				 doDeleteItem(getCartItem(), taskCallback);
				 break findView;
				 
			 case R.id.menuItemOptionsUpdateBtn:
				 doUpdateItemInCart();
				 break findView;
				 
			 // The action-bar button follows the same add/update split as the action-bar text.
			 case R.id.actionbar_right_btn:
				 if(getRestaurant() != null) {
					 doAddItemToCart();
				 } else {
					 doUpdateItemInCart();
				 }
				 
				 break findView;
				 
			 // Syncs the session text and the item before opening the editor so both start equal.
			 // The listener writes each edit to both, and the add request reads the item while the
			 // update request prefers mSpecialInstructionText.
			 case R.id.menuItemSpecialInstructions:
			    SpecialInstructionChanged instructionListener = new SpecialInstructionChanged() {

				@Override
				public void specialInstructionsChanged(MenuItem item, String text) {
					Log.i(MenuItemsOptionsFragment.this.tag, "The special instructions text is " + text);
					mSpecialInstructionText = text;					
					getMenuItem().setSpecialInstructions(text);
					Log.i(MenuItemsOptionsFragment.this.tag, "The special instructions text in the menu item is " + getMenuItem().getSpecialInstructions());
				}
			    };

			    if(mSpecialInstructionText == null) {
			    	mSpecialInstructionText = getMenuItem().getSpecialInstructions();
			    } else {
			    	getMenuItem().setSpecialInstructions(mSpecialInstructionText);
			    }

			    goToSpecialInstructions(getTab(), getMenuItem(), instructionListener);



		     break findView;
			 
			 // Toggles the notes box; collapse and expand already update isExpanded.
			 case R.id.container:
				 if( isExpanded){
					 collapse();
					 isExpanded = false; 
			     }else{
					 expand();
					 isExpanded = true;
			     }
				 break findView;
			 
			 // Thumbs down opens the note screen with rating -1. Its callback adopts the returned
			 // item, closes the box and refetches the menu so the new note appears.
			 case R.id.thumbsDown_btn:
				 	if(AppUtils.isLoggedIn(getActivity())){
				 		   goToAddNoteFragment(menuItem, -1, idStr,  new OnReorderSelected() {
							
							@Override
							public void onReorderSelected(MenuItem menuItem) {
									MenuItemsOptionsFragment.this.menuItem = menuItem;
									collapse();	
									doGetMenu(); 
							}

							@Override
							public void onReorderSelected() {
							}
						}); 
				 	} else {
						// Logged out: the same note-screen call is stored and the login screen is
						// opened; onResume runs it and it only proceeds if the login succeeded.
						this.requestLogIn = true;
						// Run after the user comes back from the login screen
						this.mPostLoginRunnable = new Runnable() {
							@Override
							public void run() {
								if(AppUtils.isLoggedIn(getActivity())) {
									String idStr = SessionStore.getPreferenceValue(getActivity(), "id");
									goToAddNoteFragment(menuItem, -1, idStr,  new OnReorderSelected() {
										
										@Override
										public void onReorderSelected(MenuItem menuItem) {
												MenuItemsOptionsFragment.this.menuItem = menuItem;
												collapse();	
												doGetMenu(); 
										}

										@Override
										public void onReorderSelected() {
										}
									}); 
								}
								requestLogIn = false;
							}
						};
						goToLogin(getTab());
					}
				 
				 break findView;
				 
			 // Same flow as thumbs down but with rating 1.
			 case R.id.thumbsUp_btn:
				 	if(AppUtils.isLoggedIn(getActivity())){
				 		 goToAddNoteFragment(menuItem, 1, idStr, new OnReorderSelected() {
							
							@Override
							public void onReorderSelected(MenuItem menuItem) {
								    MenuItemsOptionsFragment.this.menuItem = menuItem;
								    collapse();
								    doGetMenu(); 
								
							}

							@Override
							public void onReorderSelected() {
							}
						}); 
				 	} else {
						this.requestLogIn = true;
						this.mPostLoginRunnable = new Runnable() {

							@Override
							public void run() {
								if(AppUtils.isLoggedIn(getActivity())) {
									String idStr = SessionStore.getPreferenceValue(getActivity(), "id");
									goToAddNoteFragment(menuItem, 1, idStr, new OnReorderSelected() {
										
										@Override
										public void onReorderSelected(MenuItem menuItem) {
											MenuItemsOptionsFragment.this.menuItem = menuItem;
											collapse();
											doGetMenu(); 
											
										}
	
										@Override
										public void onReorderSelected() {
										}
									}); 
								}
								requestLogIn = false;
							}
						};
						goToLogin(getTab());
					}
				 break findView;
				 				 
			 // Photo flag: the tag is the photo's index. A report is offered only when the photo
			 // is neither flagged on the server nor already reported in this session; logged-out
			 // users are sent to login without retrying afterwards.
			 case R.id.flag_image: 
				 if(AppUtils.isLoggedIn(getActivity())){
						ImageView flagImageUser = (ImageView) v.findViewById(R.id.flag_image);
						 int indexResto = (Integer) flagImageUser.getTag();
						if(!menuItem.getPhotos().get(indexResto).flagged && 
								!photosReport.get(String.valueOf(menuItem.getPhotos().get(indexResto).id))){
							reportWithDialog(true, String.valueOf(menuItem.getPhotos().get(indexResto).id), "Are you sure you want to flag this photo as offensive/prohibited?", flagImageUser);
						}
				}else{
					goToLogin(getTab());
				}
				 break findView;
				 
			// Note flag: the tag is the note id. The fetched notes are scanned for a server-side
			// flag before offering a report.
			case R.id.flag_image_user:
				 if(AppUtils.isLoggedIn(getActivity())){
					 ImageView flagImageUser = (ImageView) v.findViewById(R.id.flag_image_user);
					 int idMenuItemComment = (Integer) flagImageUser.getTag();
					 boolean flagged = false;
					 ArrayList<Note> menuItemComments = menuItem.getNotes();
					 for(int i = 0; i < menuItemComments.size(); i++) {
						 if(menuItemComments.get(i).id == idMenuItemComment && menuItemComments.get(i).flagged) {
							 flagged = true;
							 break;
						 }
					 }
					 if(!flagged && !commentsReport.get(String.valueOf(idMenuItemComment))) {
						 reportWithDialog(false, String.valueOf(idMenuItemComment), "Are you sure you want to flag this note as offensive/prohibited?", flagImageUser);
					 }
			 	 }else{
			 		 goToLogin(getTab());
			 	 }
				 break findView;
				 
			// Only the user's own note row, whose tag equals their id, opens the note editor. Both
			// callbacks close the box and refetch the menu.
			case R.id.users_comments:
				 if(AppUtils.isLoggedIn(getActivity())){
						if(v.getTag().toString().equals(idStr)){
								goToAddNoteFragment(menuItem, 1, idStr,  new OnReorderSelected() {
								
								@Override
								public void onReorderSelected(MenuItem menuItem) {
									collapse();	
									doGetMenu(); 
									MenuItemsOptionsFragment.this.menuItem = menuItem;
									
								}
	
								@Override
								public void onReorderSelected() {
									Log.d(MenuItemsOptionsFragment.this.tag, "Deleting an image");
									collapse();	
									doGetMenu();
									
								}
							});
						}
				 }else{
					 goToLogin(getTab());
				 }
				 break findView;
			// Ids not handled here go to BaseFragment.
			default:
				super.onClick(v);
		}
	}

	/**
	 * Sends a complaint about one note. The action gets a snapshot of the auth params taken before
	 * the note id is added, while execute receives the list including the id. On success the note
	 * is marked as reported and its flag turns red; on failure a toast is shown.
	 */
	private void reportComment(String commentId, ImageView img) {
		final ImageView imageView = img;
		final String concatenated = commentId;
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        ArrayList<ApiParam> params = setAuthParams();
	    ServiceTask task = new ServiceTask(getActivity(), dialog, new MenuItemCommentComplaints(getActivity(), params.toArray(new ApiParam[params.size()])));
	    task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context arg0, Throwable exception) {
				Log.d(tag, "Fail on report comment");
				AppUtils.showToast(getActivity(), "An error has occurred. Please try again later", 3);
			}

			@Override
			public void success(Context arg0, Result result) {
				Log.d(MenuItemsOptionsFragment.this.tag, "Success");
				commentsReport.put(concatenated, true);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.flag_red_background));
				imageView.setColorFilter(null);
			}
	   	});
	    params.add(ApiParam.makeParam("menu_item_comment_id", commentId));
	    task.execute(params.toArray(new ApiParam[params.size()]));
	}
	
	/**
	 * Same flow as reportComment for a photo id, except that failure is only logged.
	 */
	private void reportPhoto(String photoId, ImageView img) {
		final ImageView imageView = img;
		final String concatenated = photoId;
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        ArrayList<ApiParam> params = setAuthParams();
	    ServiceTask task = new ServiceTask(getActivity(), dialog, new MenuItemPhotoComplaints(getActivity(), params.toArray(new ApiParam[params.size()])));
	    task.setCallback(new TaskCallback<Result>() {

			@Override
			public void success(Context arg0, Result result) {
				Log.d(MenuItemsOptionsFragment.this.tag, "Success");
				photosReport.put(concatenated, true);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.flag_red_background));
				imageView.setColorFilter(null);
			}

			@Override
			public void fail(Context arg0, Throwable exception) {
				Log.d(MenuItemsOptionsFragment.this.tag, "Fail");
				
			}
	   	});
	    params.add(ApiParam.makeParam("menu_item_photo_id", photoId));
	    task.execute(params.toArray(new ApiParam[params.size()]));
	}

	/**
	 * The Yes button routes to the photo or the note report depending on the boolean; No just
	 * dismisses the dialog.
	 */
	private void reportWithDialog(final boolean menuItemPhotoComplaint, final String itemId, String msg, ImageView img) {
		final ImageView imageView = img;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg)
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			if(menuItemPhotoComplaint) {
    				reportPhoto(itemId, imageView);
    			} else {
    				reportComment(itemId, imageView);
    			}
    		}
    	})
    	.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            }
        });
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Creates a cart for the current restaurant, then adds the item to it. On success the first
	 * returned cart's id and service id are stored in the session, and doAddItemToCart runs again.
	 * It then passes its stored-cart check as long as the returned service id equals the
	 * restaurant id.
	 */
	private void createCart() {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        ArrayList<ApiParam> params = setAuthParams();
	    mTask = new ServiceTask(getActivity(), dialog, new CreateCartAction(getActivity(), params.toArray(new ApiParam[params.size()])));
	    mTask.setCallback(new TaskCallback<Result>() {
		    
		    @Override
		    public void success(Context context, Result r) {
		        
		    	Log.i(tag, "cart created");
		    	
		    	CreateCartResult res = (CreateCartResult) r;
		        
		        // An empty or missing carts list ends here silently, so the item is not added.
		        if(res.updated.carts != null && res.updated.carts.size() > 0) {
		        	Cart cart = res.updated.carts.get(0);// Get the first cart in the list
		        	SessionStore.setLongPreferenceValue(getActivity(), "cartId", cart.id);
		        	SessionStore.setIntPreferenceValue(getActivity(), "cartServiceId", cart.service_id);
		        	
		        	SessionStore.addSavedCart(getActivity(), cart, AppUtils.getUserId(getActivity()));
		        	// Do add item to the newly created cart
		        	doAddItemToCart();
		        }
		    }
		    
		    @Override
		    public void fail(Context context, Throwable exception) {
		    	MenuItemsOptionsFragment.this.onFail(context, exception);	    	
		    }
	    });
	    ApiParam serviceIdParam = ApiParam.makeParam(ApiParam.Key.serviceId, getRestaurant().id);
    	
        // Without a device location the postal code of the address is sent; otherwise latitude and
        // longitude are sent instead.
        if(getLocation() == null) {
	    	params.add(ApiParam.makeParam("postal_code", getAddress().postal_code.name));
	    } else {
	    	ApiParam latParam = ApiParam.makeParam("latitude", getLocation().getLatitude());
	    	ApiParam lonParam = ApiParam.makeParam("longitude", getLocation().getLongitude());
	    	params.add(latParam);
	    	params.add(lonParam);
	    }                        
        
	    // The time is the restaurant's next available slot only when a date was chosen; otherwise
	    // a null time parameter is still sent.
	    Long time = null;
	    if(getSelectedDate() != null) {
	    	Log.i(tag, "Setting a time for delivery/takeout");
	    	time = getRestaurant().next_available;
	    }
        
	    ApiParam timeParam = ApiParam.makeParam("time", time);
    
        if(getAddress() != null && getAddress().address1 != null) {
        	params.add(ApiParam.makeParam("address1", getAddress().address1));
        }
        
        params.addAll(Arrays.asList(serviceIdParam, timeParam));
        
	    ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
	    mTask.execute(paramsArray);
	}
	
	/**
	 * Sends the edited quantity, choices and comments for the cart item and goes back on success.
	 * Without a cart it returns and only logs.
	 */
	private void doUpdateItemInCart() {
		if(getCart() == null) {
			Log.w(tag, "The cart item is null, not updating item");
			return;
		}
		
		// When a billing code is required and not yet chosen, a chooser opens and this call stops.
		// The callback stores the code and calls this method again, which then passes the check.
		if(checkBillingCodeRequired(new OnItemSelected() {
			
			@Override
			public void onSelected(String value) {
				mSelectedBillingCode = value;
				doUpdateItemInCart();
			}
		})) return;
		
	    WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> params = setAuthParams();
		
		mTask = new ServiceTask(getActivity(), dialog, new UpdateItemInCartAction(getActivity(), String.valueOf(getCartItem().id), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(new TaskCallback<Result>() {
		    
		    @Override
		    public void success(Context context, Result res) {
		        
		    	Log.i(tag, "Item updated on cart");
		    	
		    	ApiResponse response = (ApiResponse) res;
		    	
		        getHomeActivity().onBackPressed();
		    }
		    
		    @Override
		    public void fail(Context context, Throwable exception) {
		    	MenuItemsOptionsFragment.this.onFail(context, exception);	    	
		    }
		});
		
		ApiParam menuItemIdParam = ApiParam.makeParam("menu_item_id", getMenuItem().getId());
		ApiParam menuItemOptionChoiceIdsParam = ApiParam.makeParam("menu_item_option_choice_ids", getMenuItem().getOptionChoicesIds());
		ApiParam qtyParam = ApiParam.makeParam("quantity", mQty);
		// Text edited in this session wins over the item's stored instructions.
		String param = getMenuItem().getSpecialInstructions();
		if (mSpecialInstructionText != null) {
			param = mSpecialInstructionText;
		}
		if(mSelectedBillingCode != null) {
			params.add(ApiParam.makeParam(ApiParam.Key.billingCode, mSelectedBillingCode));
		}
		
		params.addAll(Arrays.asList(menuItemIdParam, menuItemOptionChoiceIdsParam, qtyParam,ApiParam.makeParam("comments", param)));

		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		mTask.execute(paramsArray);
	}
	
	/**
	 * Adds the item to a cart. Without a cart argument it uses the session's stored cart, but only
	 * if one is stored and its service id matches this restaurant; for example, a stored service
	 * 12 with restaurant 15 creates a new cart first. With a cart argument it uses that cart's id
	 * after the billing-code check.
	 */
	private void doAddItemToCart() {
		Restaurant resto = getRestaurant();
		long restoId = resto.id;
		int serviceId = SessionStore.getIntPreferenceValue(getActivity(), "cartServiceId");
		long cartId = SessionStore.getLongPreferenceValue(getActivity(), "cartId");		
		
		if(getCart() == null) {
			if(!SessionStore.isPreferenceSet(getActivity(), "cartId") || restoId != serviceId) {
				createCart();
				return;
			}
		} else {
			cartId = getCart().id;
			
			if(checkBillingCodeRequired(new OnItemSelected() {				
				@Override
				public void onSelected(String value) {
					mSelectedBillingCode = value;
					doAddItemToCart();					
				}
			})) return;
		}
		
	    WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		ArrayList<ApiParam> params = setAuthParams();
		
		mTask = new ServiceTask(getActivity(), dialog, new AddItemToCartAction(getActivity(), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(new TaskCallback<Result>() {
		    
		    @Override
		    public void success(Context context, Result res) {
		        
		    	Log.i(tag, "Item added to cart");


		        // Only on the first add without a cart argument is the delivery address or
		        // location saved to the session.
		        if(getCart() == null) {
		        	if(getAddress() != null) {
		        		saveAddressToSessionPrefs(getAddress().address1, getAddress().postal_code.label, getAddress().postal_code.name);
		        	} else if(getLocation() != null){		        		
		        		saveLocationToSessionPrefs(getLocation().getLatitude()
		        								,  getLocation().getLongitude());		        		
		        	}
		        }
		        
		        getHomeActivity().onBackPressed();
		    }
		    
		    @Override
		    public void fail(Context context, Throwable exception) {
		    	
		    	// Builds the message to show. When it contains "HTTP/1.1", the first 13 characters
		    	// are dropped, so "HTTP/1.1 422 Card expired" becomes "Card expired". The
		    	// expired-card case gets a fixed message.
		    	String msg = "Server error";
		    	if(exception.getMessage() != null) 
		    	msg = exception.getMessage();
		    	
		    	if(msg.contains("HTTP/1.1"))
		    		msg = msg.substring(13);
		    	
		    	if(msg.contains("AN UN-EXPIRED"))
		    		msg = "An un-expired credit card must be in your profile to add this item.";		    			    	
		    		    		    	
		    	showDialog(msg);
		    }
		});
		
		ApiParam cartIdParam = ApiParam.makeParam("cart_id", cartId);
		ApiParam menuItemIdParam = ApiParam.makeParam("menu_item_id", getMenuItem().getId());
		ApiParam menuItemOptionChoiceIdsParam = ApiParam.makeParam("menu_item_option_choice_ids", getMenuItem().getOptionChoicesIds());
		ApiParam qtyParam = ApiParam.makeParam("quantity", mQty);
		// Reads the item's instructions, which the editor callback keeps equal to the session
		// text.
		ApiParam comments = ApiParam.makeParam("comments", getMenuItem().getSpecialInstructions());
		if(mSelectedBillingCode != null) {
			params.add(ApiParam.makeParam(ApiParam.Key.billingCode, mSelectedBillingCode));
		}
		
		params.addAll(Arrays.asList(cartIdParam, menuItemIdParam, menuItemOptionChoiceIdsParam, qtyParam, comments));

		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		mTask.execute(paramsArray);
	}
	
    /**
     * Fetches the menu to refresh the notes and photos for this item. The restaurant comes from
     * the arguments or else from the cart. A cart id is sent when there is a cart; otherwise the
     * store id and the estimated delivery time as a Unix timestamp are sent. Logged-in users send
     * their access token with null client credentials, and others send client credentials with no
     * token.
     */
    public void doGetMenu() {
		
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		Restaurant resto = null;
		
		if (getRestoItem() != null) {
			resto = getRestoItem();
		} else if (getCart().getResto() != null) {
			resto = getCart().getResto();
		}
		
		dialog.show();
		
		ArrayList<ApiParam> params = new ArrayList<ApiParam>();
		
		if (getCart() != null) {
			params.add(ApiParam.makeParam("cart_id", getCart().id));
		}
		else if(resto != null) {
			params.add(ApiParam.makeParam("store_id", resto.store_id));
			params.add(ApiParam.makeParam("time", AppUtils.convertToUnixTimeStamp(resto.getEstimatedDeliveryDate())));	
		}

		// Cart or store parameters go to the action's constructor, while only the three auth
		// parameters are passed to execute.
		ServiceTask task = new ServiceTask(getActivity(), dialog, new MenuAction(getActivity(), resto.menu_id, params.toArray(new ApiParam[0])));
	    task.setCallback(new TaskCallback<Result>() {
	    	@Override
	    	public void success(Context context, Result r) {

				Log.i(tag, "Got the menu list");
					        	
	    		MenuResult result = (MenuResult) r;					
	    		List<MenuSection> menuSections = result.getSections();
				List<MenuItem> itemList = new ArrayList<MenuItem>();
				fillItemList(itemList,menuSections);
				
				// Replaces the menuItem field with the freshly fetched copy, whose notes and
				// photos the click handlers later read.
				menuItem = findMenuItem(itemList);
				disableSpecialInstructions(menuSections);
				ArrayList<Note> comments =  menuItem.getNotes();
				showComments(comments, superView);
				
				ArrayList<Photo> photos = menuItem.getPhotos();
				showPhotos(photos, superView);
	    	}
	    	
	    	@Override
	    	public void fail(Context context, Throwable exception) {
	    		MenuItemsOptionsFragment.this.onFail(context, exception);  	
	    	}
	    });
	    
		ApiParam consumer_id = null;
		ApiParam consumer_secret = null;
		ApiParam oauth_token = null;

		if(AppUtils.isLoggedIn(getActivity())) {
			oauth_token = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
			consumer_id = ApiParam.makeParam("client_id", (String) null);
			consumer_secret = ApiParam.makeParam("client_secret", (String) null);

		} else {
			oauth_token = ApiParam.makeParam("oauth_token", (String) null);
			consumer_id = ApiParam.makeParam("client_id", "YOUR_CLIENT_ID");
			consumer_secret = ApiParam.makeParam("client_secret", "YOUR_CLIENT_SECRET");
		}


	    task.execute(consumer_id, consumer_secret, oauth_token);
	}
	
    /**
     * Matches by id against the argument item; the last match wins and null is returned when there
     * is none.
     */
    private MenuItem findMenuItem(List<MenuItem> items) {
    	MenuItem menuItem = null;
    	for(int i = 0; i < items.size(); i++) {
			String menuItemId = getMenuItem().getId();
			if(items.get(i).getId().equals(menuItemId)){
				menuItem = items.get(i);
			}
    	}
    	return menuItem;
    }
    
    /**
     * Flattens all sections' items into one list in section order, skipping null or empty
     * sections.
     */
    private void fillItemList(List<MenuItem> itemList, List<MenuSection> sections) {
    	
    	if(sections != null && sections.size() > 0) {
    		for(int i = 0; i < sections.size(); i++) {
    			if(sections.get(i).getItems() != null && sections.get(i).getItems().size() > 0) {
    				for(int j = 0; j < sections.get(i).getItems().size();j++) {
    					itemList.add(sections.get(i).getItems().get(j));
    				}    				
    			}    			
    		}
    	}
    }
    
    /**
     * The first section containing the item decides; if that section disables comments, the
     * instructions row is hidden. It is never shown again here.
     */
    private void disableSpecialInstructions(List<MenuSection> menuSections) {

		  if(menuItem != null) {
		         for(MenuSection section : menuSections) {
		             if(section.getItems() != null) {
		                 for(MenuItem item : section.getItems()) {
		                     if(item.getId().equals(menuItem.getId())) {
		                         if(section.isDisableComment()){
		                           specialInstructions.setVisibility(View.GONE);
		                         }                      
		                         return;
		                     }
		                 }
		             }
		         }
		     }   
    }
    
    /**
     * Returns true when it has opened a billing-code prompt and the caller must stop; the listener
     * then resumes the caller. It offers a list chooser when codes are provided and a free-text
     * dialog otherwise. It returns false when there is no VCS instance, the code is not both
     * enabled and required, or a code was already picked.
     */
    public boolean checkBillingCodeRequired(OnItemSelected listener) {
    	if(getCart().getVcsInstance() != null) {
			Log.v(tag, "Vcs cart instance...");
			 if(getCart().getVcsInstance().billing_code_enabled && getCart().getVcsInstance().billing_code_required 
						 && mSelectedBillingCode == null) {
				 Log.v(tag, "Billing code enabled and required");
				 
				 if(getCart().getVcsInstance().billing_codes != null && getCart().getVcsInstance().billing_codes.size() > 0) {
					goToOptionChooser("Select a billing code", getCart().getVcsInstance().billing_codes, listener);	        		
				} else {
					goToEnterTextDialog("Billing Code", null, listener);
				}
				return true;
			} else {
				Log.v(tag, "Billing code not enabled");
			}
		}
    	
    	return false;
    }
    
    /**
     * Builds the image fetcher showPhotos uses, with an image cache and fade-in enabled.
     */
    private void getImageLogo(){
	 mWorkerRestoItems = new ImageFetcher(getHomeActivity(), 200, 100);
	 mWorkerRestoItems.setImageCache(new ImageCache(getHomeActivity(), "restoImage"));
	 mWorkerRestoItems.setImageFadeIn(true);
	}
	
	@Override
	protected String getActionBarTitle() {
		// The action-bar title is the item's name from the arguments.
		return getMenuItem().getName();
	}
	
	@Override
	protected String getActionBarRightBtnText() {
		// Restaurant present means add mode, so the button reads "Add"; otherwise "Update".
		if(getRestaurant() != null) {
			return "Add";
		}
		
		return "Update";
	}
	
	@Override
	protected int getActionBarRightBtnDrawableLeft() {
		if(getRestaurant() != null) {
			return R.drawable.icn_add_to_cart;
		}
		
		return super.getActionBarRightBtnDrawableLeft();
	}
	
	@Override
	protected String getAnalyticsName() {
		if(getRestaurant() != null) {
			return "Add Item Screen";
		}
		
		return "Update Item Screen";
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	/**
	 * Handles taps and flings on the photo flipper: taps toggle zoom and flings turn pages.
	 */
	class SwipeGestureDetector extends SimpleOnGestureListener {
		
	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	    	// Toggle between the full-width image and the cropped thumbnail; an empty flipper has
	    	// nothing to toggle.
	    	if(mViewFlipper.getCurrentView() == null){
	    		return super.onSingleTapUp(e);
	    	}
	    	// Zooming in makes both the flipper height and the image height equal to the image's
	    	// width, with FIT_CENTER, so a 1080 px wide image fills a 1080 px tall area; the flag
	    	// is hidden meanwhile. Zooming out restores 145 dp and 100 dp with CENTER_CROP and
	    	// shows the flag again.
	    	if(!isZoomIn){
	    		   changeSizeFlipper(mViewFlipper.getCurrentView().findViewById(R.id.food_image).getWidth());
	    		   zoom(mViewFlipper.getCurrentView().findViewById(R.id.food_image).getWidth(), ScaleType.FIT_CENTER);
	    		   mViewFlipper.getCurrentView().findViewById(R.id.flag_image).setVisibility(View.GONE);
	    		   isZoomIn = true;
	    	}else{
	    		mViewFlipper.getCurrentView().findViewById(R.id.flag_image).setVisibility(View.VISIBLE);
	    		changeSizeFlipper((int) GraphicsUtils.dpToPx(145, getActivity()));
	    		zoom((int) GraphicsUtils.dpToPx(100, getActivity()), ScaleType.CENTER_CROP);
	    		isZoomIn = false;
	    	}
	    	
	    	return super.onSingleTapUp(e);
	    }
	    
	    @Override  
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {    
	        	// Only turns pages when there is more than one. A leftward swipe (start x minus
	        	// end x above 60 px) shows the next page with left slide animations, and a
	        	// rightward one shows the previous page.
	        	if(counter > 1){    		
		            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		            	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
								R.anim.slide_in_left));
		    
		    
		            	mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
								R.anim.slide_out_left));
					  
					  
		            	mViewFlipper.showNext();
		     
		            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		                
		            	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
								R.anim.slide_in_right));
		        		  
		        		  mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
								R.anim.slide_out_right));
		        		 
		        		  mViewFlipper.showPrevious();
		        		  
		            }
	        	}
	        		
	        	// Sizes are set on each page's own image, so the current zoom state is reapplied
	        	// to whichever page is now shown.
	        	if(isZoomIn){
	        		changeSizeFlipper(mViewFlipper.getCurrentView().findViewById(R.id.food_image).getWidth());
		  		   
	        		zoom(mViewFlipper.getCurrentView().findViewById(R.id.food_image).getWidth(), ScaleType.FIT_CENTER);
	        		isZoomIn = true;
	        	}else{
	        		changeSizeFlipper((int) GraphicsUtils.dpToPx(145, getActivity()));
	        		zoom((int) GraphicsUtils.dpToPx(100, getActivity()), ScaleType.CENTER_CROP);
	        		isZoomIn = false;
	        	}
		            
	        } catch (Exception e) {
	        	// Any exception in the handling is printed, and the superclass result is still
	        	// returned.
	        	e.printStackTrace();
	        }
	        return super.onFling(e1, e2, velocityX, velocityY);
	    }
	}
	
}
