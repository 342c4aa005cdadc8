/*
 * Shows a receipt for a past Cart: order number, restaurant, date, money lines, the ordered items,
 * the restaurant logo and a reorder button. onCreateView binds the views, hides rows based on the
 * service type, discount, surcharge and VCS setting, creates the image fetcher, and then calls
 * fetchItems. fetchItems either loads the menu from the server and merges current names, prices,
 * notes and photos into the cart items through getItems, or clears the items' menu ids. In both
 * cases it then builds the list with initList. onActivityCreated fills in the text fields
 * afterward from the same cart.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.adapters.OrderReceiptReviewAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.Photo;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.List;

public class OrderReceiptReviewsFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final String tag = getClass().getSimpleName();
	private TextView orderNumber;
	private TextView restoName;
	private TextView orderDate;
	private TextView subtotal;
	private TextView tax;
	private TextView driverSupport;
	private TextView delivery;
	private TextView gratuity;
	private TextView balance;
	private TextView discount;
	private TextView surcharge;
	private TextView total;
	private ListView vItemList;
	private ImageView resto_logo;

	private Button reorder;

	/**
	 * Set directly by newInstance. It is also restored in onCreate when the fragment is created
	 * some other way.
	 */
	public Cart vCart;
	/**
	 * Created in getImageLogo during onCreateView. It loads the logo in onActivityCreated and is
	 * passed to the item list adapter in initList.
	 */
	private ImageFetcher mWorkerRestoItems;

	public interface OnReOrderSelected {
		public void onReorderSelected();
	}

	public interface finishComment {
		public void returning();

	}

	private OnReOrderSelected mOnReorderSelected;

	public static OrderReceiptReviewsFragment newInstance(Cart vCart) {
		OrderReceiptReviewsFragment frag = new OrderReceiptReviewsFragment();
		frag.vCart = vCart;
		// Kept in the arguments too, so a fragment recreated by the system gets its cart back.
		Bundle args = new Bundle();
		// Kept in the arguments as well, so a fragment recreated by the system still has the cart
		// there.
		args.putSerializable("cart", vCart);
		frag.setArguments(args);
		return frag;
	}

	public void setListener(OnReOrderSelected onReorderSelected) {
		mOnReorderSelected = onReorderSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (vCart == null) {
			// Falls back to the base class's getCart() when newInstance did not set the cart.
			vCart = getCart();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fgmt_order_receipt, container,
				false);

		orderNumber = (TextView) view
				.findViewById(R.id.order_id_dynamic_textView);
		restoName = (TextView) view.findViewById(R.id.restaurant_name_textView);
		orderDate = (TextView) view.findViewById(R.id.date_last_order_textView);
		subtotal = (TextView) view.findViewById(R.id.subtotal_dynamic_textView);
		tax = (TextView) view.findViewById(R.id.tax_dynamic_textView);
		driverSupport = (TextView) view
				.findViewById(R.id.drivsupp_dynamic_textView);
		delivery = (TextView) view.findViewById(R.id.delivery_dynamic_textView);
		gratuity = (TextView) view
				.findViewById(R.id.gratuity_dynamic_textView);
		discount = (TextView) view.findViewById(R.id.discount_dynamic_textView);
		balance = (TextView) view.findViewById(R.id.balance_dynamic_textView);
		surcharge = (TextView) view
				.findViewById(R.id.surcharge_dynamic_textView);
		total = (TextView) view.findViewById(R.id.total_dynamic_textView);
		resto_logo = (ImageView) view.findViewById(R.id.resto_item_img);
		vItemList = (ListView) view.findViewById(R.id.listView_previous_orders);
		reorder = (Button) view.findViewById(R.id.reorder_btn);
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		title.setText("Order Receipt/Review");

		reorder.setOnClickListener(this);

		// INVISIBLE keeps the button's space in the layout, unlike the GONE used for the hidden
		// rows.
		if (!isReplayable()) {
			reorder.setVisibility(View.INVISIBLE);
		}

		// When the service type equals the takeout value, the driver-support, delivery and
		// gratuity rows are hidden along with their labels.
		if (vCart.getResto().service_type.equals(Service.ServiceType.takeout)) {
			driverSupport.setVisibility(View.GONE);
			view.findViewById(R.id.drivsupp_static_textView)
					.setVisibility(View.GONE);

			delivery.setVisibility(View.GONE);
			view.findViewById(R.id.delivery_static_textView)
					.setVisibility(View.GONE);

			gratuity.setVisibility(View.GONE);
			view.findViewById(R.id.gratuity_static_textView)
					.setVisibility(View.GONE);
		}

		// A promo amount of zero or less hides both the discount and balance rows.
		if (vCart.promo_amount <= 0) {
			view.findViewById(R.id.discount_static_textView)
					.setVisibility(View.GONE);
			view.findViewById(R.id.balance_static_textView)
					.setVisibility(View.GONE);
			discount.setVisibility(View.GONE);
			balance.setVisibility(View.GONE);
		}

		if (vCart.surcharge <= 0) {
			view.findViewById(R.id.surcharge_static_textView)
					.setVisibility(View.GONE);
			surcharge.setVisibility(View.GONE);
		}

		// With the session's "vcs_enabled" flag set and a cart that is not replayable, every money
		// row and the reorder button are hidden.
		if (isCountVcs() && !vCart.replayable) {
			hideComponentsForVcsOrders(view);
		}

		vItemList.setOnItemClickListener(this);
		// The fetcher must exist before fetchItems runs, because in the no-menu path initList runs
		// right away and hands the fetcher to the adapter.
		getImageLogo();
		fetchItems();
		return view;
	}

	/**
	 * Returns false as soon as any cart item has a menu_item_id below 1. For example, ids 12 and 0
	 * give false. A null cart or an empty item list gives true.
	 */
	public boolean isReplayable() {
		if (vCart != null) {
			for (int i = 0; i < vCart.getCartItems().size(); i++) {
				if (vCart.getCartItems().get(i).menu_item_id < 1) {
					return false;
				}
			}
		}
		return true;
	}

	public void hideComponentsForVcsOrders(View view) {
		subtotal.setVisibility(View.GONE);
		view.findViewById(R.id.subtotal_static_textView)
				.setVisibility(View.GONE);
		tax.setVisibility(View.GONE);
		view.findViewById(R.id.tax_static_textView)
				.setVisibility(View.GONE);
		driverSupport.setVisibility(View.GONE);
		view.findViewById(R.id.drivsupp_static_textView)
				.setVisibility(View.GONE);
		delivery.setVisibility(View.GONE);
		view.findViewById(R.id.delivery_static_textView)
				.setVisibility(View.GONE);

		gratuity.setVisibility(View.GONE);
		view.findViewById(R.id.gratuity_static_textView)
				.setVisibility(View.GONE);
		discount.setVisibility(View.GONE);
		view.findViewById(R.id.discount_static_textView)
				.setVisibility(View.GONE);

		balance.setVisibility(View.GONE);
		view.findViewById(R.id.balance_static_textView)
				.setVisibility(View.GONE);

		surcharge.setVisibility(View.GONE);
		view.findViewById(R.id.surcharge_static_textView)
				.setVisibility(View.GONE);
		total.setVisibility(View.GONE);
		view.findViewById(R.id.total_static_textView)
				.setVisibility(View.GONE);
		reorder.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any null found while filling the fields stops the remaining setText calls. The exception
		// is logged at debug level, and the fragment otherwise carries on.
		try {
			Restaurant resto = vCart.getResto();

			orderNumber.setText("Order # " + vCart.id);
			restoName.setText(resto.name);
			orderDate.setText(AppUtils.getFormatedDate(vCart
					.getEstimatedDeliveryDate()));
			// The logo is requested only when a URL is present. If the fetcher was not created, an
			// error is logged and the logo is skipped.
			if (vCart != null && vCart.getResto() != null && vCart.getResto().logo_url != null) {
				if (mWorkerRestoItems == null) {
					Log.e(tag, "the image worker is null");
				} else {
					mWorkerRestoItems.loadImage(vCart.getResto().logo_url, resto_logo);
				}
			}
			// The subtotal is derived from the other amounts by getSubTotal rather than read from
			// the cart.
			subtotal.setText(String.format("$%.2f", getSubTotal(vCart)));
			total.setText(String.format("$%.2f", vCart.total));
			tax.setText(String.format("$%.2f", vCart.tax));

			// Only the delivery service type fills the driver-support, delivery and gratuity rows.
			// Any other type hides them and their labels, looked up through getView(), which
			// exists by this callback.
			if (resto.service_type
					.equals(Service.ServiceType.delivery.toString())) {
				driverSupport
						.setText(String.format("$%.2f", vCart.driver_support));
				delivery.setText(String.format("$%.2f", vCart.delivery));
				gratuity.setText(String.format("$%.2f", vCart.tip));
			} else {
				View view = getView();
				driverSupport.setVisibility(View.GONE);
				delivery.setVisibility(View.GONE);
				gratuity.setVisibility(View.GONE);
				(view.findViewById(R.id.delivery_static_textView))
						.setVisibility(View.GONE);
				(view.findViewById(R.id.gratuity_static_textView))
						.setVisibility(View.GONE);
				(view.findViewById(R.id.drivsupp_static_textView))
						.setVisibility(View.GONE);
			}
			// Makes the row visible again for a positive surcharge, matching the rule applied in
			// onCreateView.
			if (vCart.surcharge > 0) {
				surcharge.setVisibility(View.VISIBLE);
				surcharge.setText(String.format("$%.2f", vCart.surcharge));
			}
			discount.setText(String.format("$%.2f", vCart.promo_amount));
			balance.setText(String.format("$%.2f", vCart.balance));
		} catch (NullPointerException e) {
			Log.d(tag, e.getLocalizedMessage());
		}
	}

	/**
	 * Starts from the total and always subtracts tip, tax and delivery, then subtracts driver
	 * support and surcharge only when they are positive. For example, total 30, tip 3, tax 2,
	 * delivery 4, driver support 1 and surcharge 0 gives 30-3-2-4-1 = 20. The result is narrowed
	 * to float.
	 */
	public float getSubTotal(Cart vCart) {
		float result = (float) (vCart.total - vCart.tip - vCart.tax - vCart.delivery);
		if (vCart.driver_support > 0) {
			result -= vCart.driver_support;
		}
		if (vCart.surcharge > 0) {
			result -= vCart.surcharge;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.reorder_btn) {
			// Hands the whole cart, with 0 as the first argument, to the base class's replay flow.
			goToReplayOrder(0, vCart);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	/**
	 * Editing an item's comments opens the add-note screen. When that screen reports back through
	 * onReorderSelected(), fetchItems reloads the menu so the changed note shows in the rebuilt
	 * list.
	 */
	private void initList() {
		OrderReceiptReviewAdapter.CartItemListener listener = new OrderReceiptReviewAdapter.CartItemListener() {

			@Override
			public void onCommentsChanged(CartItem item, int position) {
				goToAddNoteFragment(item, position, new OnReorderSelected() {

					@Override
					public void onReorderSelected(MenuItem item) {

					}

					@Override
					public void onReorderSelected() {
						fetchItems();
					}
				});
			}
		};

		OrderReceiptReviewAdapter adapter = new OrderReceiptReviewAdapter(
				getActivity(), vCart.getCartItems(), mWorkerRestoItems,
				listener);
		vItemList.setAdapter(adapter);
	}

	/**
	 * With a menu id, it runs MenuAction for the cart's id in a ServiceTask behind a "Loading"
	 * progress dialog. On success the server data is merged and the list is rebuilt, and on
	 * failure the error goes to onFail.
	 */
	private void fetchItems() {
		if (vCart.getMenuId() != null) {
			WaiterProgressDialog mDialog = new WaiterProgressDialog(
					getActivity(), R.style.CustomDialogTheme);
			mDialog.setMessage("Loading");
			ApiParam mParams = ApiParam.makeParam("cart_id", Long.valueOf(vCart.id));
			ServiceTask mTask = new ServiceTask(getActivity(), mDialog,
					new MenuAction(getActivity(), vCart.getMenuId(), mParams));
			mTask.setCallback(new TaskCallback<Result>() {
				@Override
				public void success(Context context, Result result) {
					Log.i(tag, "Got the menu list");
					MenuResult menuResult = (MenuResult) result;
					List<MenuSection> mSections = menuResult.getSections();
					getItems(mSections);
					initList();

				}

				@Override
				public void fail(Context context, Throwable error) {
					onFail(getActivity(), error);
				}
			});
			// An empty parameter array is passed because the cart id is already carried by the
			// MenuAction's ApiParam.
			mTask.execute(new ServiceParam[0]);

		} else {
			// Without a menu id, every positive menu_item_id is set to 0, so from then on
			// isReplayable reports false for this cart. The reorder button's visibility was
			// already decided before this runs.
			for (int i = 0; i < vCart.getCartItems().size(); i++) {
				if (vCart.getCartItems().get(i).menu_item_id > 0) {
					vCart.getCartItems().get(i).menu_item_id = 0;
				}
			}
			initList();
		}
	}

	/**
	 * Walks every section's items against every cart item. A match is the cart item's menu_item_id
	 * as text equal to the menu item's id; for example, 42 matches "42". Sections with null item
	 * lists are skipped.
	 */
	public void getItems(List<MenuSection> mSections) {
		for (int j = 0; j < mSections.size(); j++) {
			if(mSections.get(j).getItems() != null){
				for (int k = 0; k < mSections.get(j).getItems().size(); k++) {
					for (int i = 0; i < vCart.getCartItems().size(); i++) {
						if (String.valueOf(vCart.getCartItems().get(i).menu_item_id)
								.equals(mSections.get(j).getItems().get(k).getId())) {
							List<Note> mNotes = mSections.get(j).getItems().get(k)
									.getNotes();
							
							/* Update from the server the name , description, and price */
							vCart.getCartItems().get(i).name = mSections.get(j).getItems().get(k).getName();
							vCart.getCartItems().get(i).description = mSections.get(j).getItems().get(k).getDescription();
							vCart.getCartItems().get(i).formatted_price = mSections.get(j).getItems().get(k).getFormatted_price();
							
							// Among the notes, the one whose user_profile_id equals the cart
							// item's is attached, and a later match replaces an earlier one. If no
							// note matches, any note already on the item is kept.
							if (mNotes != null) {
								for (int u = 0; u < mNotes.size(); u++) {
									if (mNotes.get(u).getUser_profile_id() == vCart
											.getCartItems().get(i).user_profile_id) {
										vCart.getCartItems().get(i)
												.setNote(mNotes.get(u));
									}
								}
								// Photos are checked only when the notes list is not empty, again
								// keeping the last photo whose user_profile_id matches.
								if (mNotes.size() > 0) {
									List<Photo> mPhotos = mSections.get(j)
											.getItems().get(k).getPhotos();
									if (mPhotos != null) {
										for (int p = 0; p < mPhotos.size(); p++) {
											if (mPhotos.get(p)
													.getUser_profile_id() == vCart
													.getCartItems().get(i).user_profile_id) {
												vCart.getCartItems()
														.get(i)
														.setPhoto(mPhotos.get(p));
											}
										}
									}
								}
							} else {
								// A null notes list clears both the item's note and its photo, but
								// only when a note was set.
								if (vCart.getCartItems().get(i).getNote() != null) {
									vCart.getCartItems().get(i).setNote(null);
									vCart.getCartItems().get(i).setPhoto(null);
								}
							}
						}
					}

				}
			}
			
		}
	}

	/**
	 * Reads the boolean "vcs_enabled" preference from SessionStore for the current activity.
	 */
	public boolean isCountVcs() {
		return SessionStore.getBoolPreferenceValue(getActivity(),
				"vcs_enabled");
	}

	/**
	 * Builds a new fetcher each time the view is created. It is sized to the resto_item_img
	 * dimensions, backed by an image cache named "restos", and fades images in.
	 */
	private void getImageLogo() {
		int mImageThumbWidth = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_w);
		int mImageThumbHeight = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_h);
		mWorkerRestoItems = new ImageFetcher(getActivity(), mImageThumbWidth,
				mImageThumbHeight);
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);

	}

}
