/*
 * Shows a list of restaurant search results and lets the user narrow it with a JSON filter applied
 * by RestaurantsAdapter's Filter, re-sort it locally with a set of comparators, search it by name,
 * mark favorites, and open a restaurant after date and saved-cart checks. A factory builds the
 * fragment with a first page of results and either an address or a location. onCreate,
 * onActivityCreated and initList then bind that page, apply stored default filters and wire the
 * buttons. Filter state lives in the static mFilters, which every instance shares, and in
 * mfilterJSON, which each filter pass edits in place. Sorting works on both the adapter and
 * RestaurantsAdapter.nAuxRestoList, the static list that item clicks and favorite updates index
 * into when it is non-empty. A server search through doSearchRestaurantes runs only when the
 * service type is switched.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.adapters.RestaurantsAdapter;
import com.pelleza.android.db.OptionFiltersController;
import com.pelleza.android.db.OptionFiltersEntity;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.DeliveryMinimumFilter;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.EstimatedDeliveryFilter;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.PricesFilter;
import com.pelleza.android.model.RatingFilter;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.Service.ServiceType;
import com.pelleza.android.model.SortType;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.RestaurantFavoriteAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the filter, sort and search-cancel buttons, and as the list's
 * item click listener; any click not matched in onClick is passed to BaseFragment.
 */
public class RestaurantsFragmentNew extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Turns on the lifecycle logging guarded by if (D) throughout the class.
	 */
	private static final boolean D = true;
	private String tag = getClass().getSimpleName();
	/**
	 * Page size sent as per_page. A response with fewer results than this is taken as the last
	 * page, so 120 results against 400 ends paging.
	 */
	public static final int RESULT_PER_PAGE = 400;
	private RestaurantsAdapter vRestaurantsAdapter;
	private SearchRestaurantsResult mRestaurants;
	private ListView vRestosList;
	private TextView noRestaurantsTv;
	private TextView vRestosFound;
	private Button vBtnFilter, vBtnMinimum, vBtnDistance, vBtnMore;
	private ImageButton vBtnYelp;
	private EditText vSearchView;
	private TextView vSearchHeader;
	private Service.ServiceType mServiceType;
	/**
	 * Static, so every instance and the filter screen callback share one Filters object. Each
	 * factory call replaces it through initializemFilters, and onCreate fills its cuisine list.
	 */
	private static Filters mFilters;
	/**
	 * Filter request built by createFilter and then edited in place by getJSONToFilter and
	 * getJSONToFindByName, so keys set by one pass stay until another pass overwrites them.
	 */
	private JSONObject mfilterJSON;
	private Location mLocation;
	private Address mAddress;

	private ServiceTask mTaskSearchRestos;

	private View vListFooter;
	/**
	 * Set while a search request is in flight and kept set after a short final page.
	 * doSearchRestaurantes returns at once while it is true.
	 */
	private boolean mLoadingMoreDisabled;
	/**
	 * Page counter. It is reset to 1 before fresh searches and sorts, and bindList uses the value
	 * 1 to clear the list and scroll to the top.
	 */
	private int mPage;
	private ImageFetcher mWorkerRestoItems;
	/**
	 * Name typed in the search field. onActivityCreated reapplies it if it is non-empty, so it
	 * must not be null; both factories ensure this by setting it to an empty string.
	 */
	private CharSequence searchConstraint;

	private double mRadius;
	private String vSortOption;
	private CuisineType mCuisineType;

	private int filterResultCount;
	/**
	 * One-shot flag: when it is true, the next completed filter pass asks the adapter to recount
	 * cuisine types and then clears the flag.
	 */
	private boolean countCuisineType = false;
	/**
	 * Last summary text built by setTotalOfRestaurants; it is reset to empty in onResume and
	 * before each summary is built.
	 */
	private String results = "";
	/**
	 * Passed to the filter screen. It is false on the first open after onActivityCreated and true
	 * on later opens.
	 */
	private boolean loadedFiltersByDefault = false;
	/**
	 * Net number of favorites added in this session by setFlagFavourite. It starts at zero in
	 * onCreate and never goes below zero.
	 */
	private int flagFavouriteCount;

	/**
	 * Builds a fragment for an address search. setRadius must run before initializemFilters,
	 * because initializemFilters copies mRadius into the distance filter options. Setting
	 * clearFilters to true makes onCreate reset the adapter's stored filter constraint.
	 */
	public static RestaurantsFragmentNew newInstance(ServiceType serviceType,
			Calendar date, double radius, Address address,
			SearchRestaurantsResult results) {
		RestaurantsFragmentNew f = new RestaurantsFragmentNew();

		Bundle args = new Bundle();

		args.putSerializable("address", address);
		args.putSerializable("restaurants", results);
		args.putSerializable("type", serviceType);
		args.putSerializable("date", date);
		args.putDouble("radius", radius);
		args.putBoolean("clearFilters", true);

		f.setArguments(args);
		f.setSearchConstraint("");
		f.setRadius(radius);
		f.initializemFilters();
		f.setAddress(address);
		f.setLocation(null);
		return f;
	}

	/**
	 * Location variant of the factory. The location is both put in the arguments and kept in
	 * mLocation, and the address is cleared, so doGoToRestaurant and doSearchRestaurantes take the
	 * location path.
	 */
	public static RestaurantsFragmentNew newInstance(ServiceType serviceType,
			Calendar date, double radius, Location location,
			SearchRestaurantsResult results) {
		RestaurantsFragmentNew f = new RestaurantsFragmentNew();

		Bundle args = new Bundle();

		args.putParcelable("location", location);
		args.putSerializable("restaurants", results);
		args.putSerializable("type", serviceType);
		args.putSerializable("date", date);
		args.putDouble("radius", radius);
		args.putBoolean("clearFilters", true);

		f.setArguments(args);
		f.setSearchConstraint("");
		f.setLocation(location);
		f.setAddress(null);
		f.setRadius(radius);
		f.initializemFilters();

		return f;
	}

	public void setAdress(Address address) {
		mAddress = address;
	}

	/**
	 * Reads the first result page from the arguments and prepares the cuisine filter list.
	 * mFilters must already exist, which a factory guarantees. The static aux list is cleared so
	 * that clicks and favorite updates do not index into results left by an earlier screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.i(tag, "---- onCreate");
		flagFavouriteCount = 0;
		RestaurantsAdapter.nAuxRestoList.clear();
		if (getArguments().getBoolean("clearFilters")) {
			Log.d(tag, "clear filters in true");
			RestaurantsAdapter.setFilterConstraint(null);
		}

		mRestaurants = (SearchRestaurantsResult) getArguments()
				.getSerializable("restaurants");
		List<CuisineType> list = new ArrayList<CuisineType>();
		// Pseudo-cuisine with id -1, placed first. doSearchRestaurantes sends favorites=true when
		// mCuisineType carries this same name, so the two strings must stay equal.
		list.add(new CuisineType("My Favorite Restaurants", -1));
		list.addAll(mRestaurants.facets.cuisineTypes);
		mFilters.getCuisineFilter().setList(list);

		mLoadingMoreDisabled = false;
		mPage = 1;
	}

	/**
	 * Deferred favorite action, stored when a logged-out user taps the heart. onResume posts it
	 * while requestLogIn is true, that is, after the user returns from the login screen.
	 */
	protected Runnable mPostLoginRunnable;
	protected boolean requestLogIn = false;

	/**
	 * Only inflates the layout and looks up the views. Listeners other than the cancel button's
	 * are attached in onActivityCreated, once the service type and image fetcher exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D)
			Log.i(tag, "---- onCreateView");
		View v = inflater.inflate(R.layout.fgmt_restaurants_new, container,
				false);

		vRestosList = (ListView) v.findViewById(R.id.restos_list);
		noRestaurantsTv = (TextView) v.findViewById(R.id.noMatchRestaurants);
		vRestosFound = (TextView) v.findViewById(R.id.totalOfRestaurants);
		vBtnFilter = (Button) v.findViewById(R.id.filter_btn);
		vBtnYelp = (ImageButton) v.findViewById(R.id.yelp_icon_btn);
		vBtnMinimum = (Button) v.findViewById(R.id.minimum_btn);
		vBtnDistance = (Button) v.findViewById(R.id.distance_btn);
		vBtnMore = (Button) v.findViewById(R.id.more_btn);

		vSearchView = (EditText) v.findViewById(R.id.restosSearch);
		vSearchHeader = (TextView) v.findViewById(R.id.sectionHeaderTitle);
		v.findViewById(R.id.restosCancelSearchBtn).setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (D)
			Log.i(tag, "-------onActivityCreated--------");

		// mServiceType may already be set by switchServiceType; otherwise it comes from
		// BaseFragment. Takeout needs no refetch at this point, so refresh is false.
		if (mServiceType == null)
			mServiceType = getServiceType();
		if (ServiceType.takeout.equals(mServiceType)) {
			switchServiceType(mServiceType, false);
		}

		// Initialize the filter to by default
		mfilterJSON = createFilter();

		// Workers
		int imgPaneWidth = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_w);
		int imgPaneHeight = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_h);

		// worker resto
		mWorkerRestoItems = new ImageFetcher(getActivity(), imgPaneWidth,
				imgPaneHeight);
		// Row images are fetched at the row image size and cached under the "restos" name.
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);

		vBtnFilter.setOnClickListener(this);

		// List
		vRestosList.setOnItemClickListener(this);
		vBtnMore.setOnClickListener(this);
		vBtnMinimum.setOnClickListener(this);
		vBtnDistance.setOnClickListener(this);
		vBtnYelp.setOnClickListener(this);

		// initList builds the adapter that filterByDefault filters through, and filterByDefault
		// edits the mfilterJSON created above, so these calls must follow the JSON and image
		// fetcher setup.
		initList(mRestaurants.results);
		filterByDefault();
		// Filtering is asynchronous, so the completion of the passes started above runs after this
		// line. It therefore sees the flag and recounts cuisine types once.
		countCuisineType = true;
		// Reapplies a name search carried over in searchConstraint, such as one set through
		// setSearchConstraint.
		if (searchConstraint.length() > 0) {
			doSearch(searchConstraint);
		}
		loadedFiltersByDefault = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the deferred favorite after the user returns from login. The runnable checks login
		// again itself and clears requestLogIn.
		if (requestLogIn && mPostLoginRunnable != null) {
			getView().post(mPostLoginRunnable);
		}

		// Removes the list footer when no more pages can load. That happens either because loading
		// is disabled or because the last page was short, for example 120 results with per_page
		// 400. A failure in removeFooterView is only logged.
		if (mLoadingMoreDisabled) {
			try {
				if (D)
					Log.i(tag, "Loading more is disabled");
				vRestosList.removeFooterView(vListFooter);
			} catch (Exception e) {
				Log.w(tag,
						"Caught excep when trying to remove footer view. ");
			}
		} else if (mRestaurants != null
				&& (mRestaurants.per_page > mRestaurants.results.size())) {
			try {
				if (D)
					Log.i(tag, "All items already loaded");
				vRestosList.removeFooterView(vListFooter);
			} catch (Exception e) {
				Log.w(tag,
						"Caught excep when trying to remove footer view. ");
			}
		}
		// Reapplies the adapter's current constraint so the list and count text are rebuilt when
		// the user comes back to this screen; page and summary text are reset first.
		if (vRestaurantsAdapter.isFiltering()) {
			mPage = 1;
			results = "";
			vRestaurantsAdapter.getFilter().filter(
					RestaurantsAdapter.getFilterConstraint(), mFilterListenerDefault);
		}
	}

	public void setRadius(double radius) {
		mRadius = radius;
	}

	@Override
	public double getRadius() {
		return mRadius;
	}

	/**
	 * Replaces the shared static Filters with a fresh one and seeds its distance radius from
	 * mRadius, so it must be called after setRadius.
	 */
	public void initializemFilters() {
		mFilters = Filters.newInstance();
		mFilters.getDistanceFilterOptions().mRadius = mRadius;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	@Override
	public Location getLocation() {
		return mLocation;
	}

	public void setAddress(Address address) {
		mAddress = address;
	}

	@Override
	public Address getAddress() {
		return mAddress;
	}

	/**
	 * Copies the user's saved filter options into mFilters when the is_checked_by_default
	 * preference is on, then runs one filter pass with the resulting JSON. With no saved options,
	 * or with the preference off, the pass still runs with whatever mFilters already holds.
	 */
	private void filterByDefault() {
		OptionFiltersController optionFiltersController = new OptionFiltersController();
		OptionFiltersEntity optionFiltersEntity = optionFiltersController
				.getOptionFilters();
		if (optionFiltersEntity != null) {
			if (SessionStore.getBoolPreferenceValue(getActivity(),
					"is_checked_by_default")) {

				mFilters.setOpenNow(optionFiltersEntity.isOpenNow());
				mFilters.setFreeDelivery(optionFiltersEntity.isDeliveryFree());

				mFilters.setCuisineFilter(optionFiltersEntity.getCuisines());

				// Saved prices are stored as int values. Each one is mapped to the PricesFilter
				// option with the same getValue, so a saved 2 selects the option whose value is 2.
				// Saved values with no matching option are dropped.
				PricesFilter.options[] optionPrices = PricesFilter.options
						.values();
				List<PricesFilter.options> optionsList = new ArrayList<PricesFilter.options>();
				if (optionFiltersEntity.getPrices() != null && optionFiltersEntity.getPrices().size() > 0) {
					for (int i = 0; i < optionFiltersEntity.getPrices().size(); i++) {
						for (int j = 0; j < optionPrices.length; j++) {
							int priceValue = optionFiltersEntity.getPrices().get(i);
							if (priceValue == optionPrices[j].getValue()) {
								optionsList.add(optionPrices[j]);
							}
						}
					}
				}
				mFilters.setPricesFilter(optionsList);
				DistanceFilter.options[] distanceFilterOption = DistanceFilter.options
						.values();
				// Picks the distance option whose value equals the saved distance. Any option
				// other than any marks the distance filter as changed, which makes getJSONToFilter
				// send that option instead of the takeout radius.
				for (int i = 0; i < distanceFilterOption.length; i++) {
					if (distanceFilterOption[i].getValue() == optionFiltersEntity
							.getDistance()) {
						if (!distanceFilterOption[i].toString().equals(
								DistanceFilter.options.any.toString()))
							mFilters.getDistanceFilterOptions().changed = true;
						mFilters.setDistanceFilter(distanceFilterOption[i]);
					}
				}

				// Rating, delivery minimum and estimated delivery are matched the same way, by
				// equal getValue. When nothing matches, the filter keeps its current selection.
				RatingFilter.options[] ratingFilterOption = RatingFilter.options.values();
				for (int i = 0; i < ratingFilterOption.length; i++) {
					if (ratingFilterOption[i].getValue() == optionFiltersEntity
							.getRating()) {
						mFilters.setRatingFilter(ratingFilterOption[i]);
					}
				}

				DeliveryMinimumFilter.options[] deliveryMinimumOption = DeliveryMinimumFilter.options
						.values();
				for (int i = 0; i < deliveryMinimumOption.length; i++) {
					if (deliveryMinimumOption[i].getValue() == optionFiltersEntity
							.getDeliveryMinimum()) {
						mFilters.setDeliveryMinFilter(deliveryMinimumOption[i]);
					}
				}

				EstimatedDeliveryFilter.options[] estimatedDeliveryOption = EstimatedDeliveryFilter.options
						.values();
				for (int i = 0; i < estimatedDeliveryOption.length; i++) {
					if (estimatedDeliveryOption[i].getValue() == optionFiltersEntity
							.getEstimatedDelivery()) {
						mFilters.setEstimatedDeliveryFilter(estimatedDeliveryOption[i]);
					}
				}
			}
		}
		vRestaurantsAdapter.getFilter().filter(getJSONToFilter(),
				mFilterListenerDefault);
	}

	/**
	 * Writes the summary line. With changed filters it shows the count against the full page size,
	 * for example "12 of 80 restaurants meet your filters"; otherwise it shows the location text
	 * from setTotalOfRestaurants.
	 */
	public void setCountRestosFound(int count) {
		if (mFilters.hasFilterChanged()) {
			vRestosFound.setText(count + " of " + mRestaurants.results.size()
					+ " restaurants meet your filters");
		} else {
			vRestosFound.setText(setTotalOfRestaurants(count));
		}
	}

	/**
	 * Builds the restaurants-found text and stores it in results. With an address it uses the last
	 * colon-separated part of the label, so a label Home:12 Main St gives "near 12 Main St"; it
	 * uses address1 when there is no label. Without an address it reverse-geocodes mLocation and
	 * formats the first match's address line, locality, admin area and postal code.
	 */
	private String setTotalOfRestaurants(int count) {
		results = "";
		String addressAux = "";
		if (mAddress != null) {
			if (mAddress.label != null) {
				String[] labelToArray = mAddress.label.split(":");
				int length = labelToArray.length;

				// A label made only of colons splits to an empty array. This guard avoids indexing
				// at -1, and in that case results stays empty.
				if (labelToArray.length > 0)
					results = count + " restaurants found near "
							+ labelToArray[length - 1];
			} else if (mAddress.address1 != null) {
				results = count + " restaurants found near " + mAddress.address1;
			}
		} else {
			Geocoder gcd = new Geocoder(getActivity().getApplicationContext(),
					Locale.getDefault());
			double latitude = mLocation.getLatitude();
			double longitude = mLocation.getLongitude();
			List<android.location.Address> addresses;
			try {
				// Geocoder.getFromLocation is a blocking lookup that can throw IOException. On
				// failure the text stays empty and a toast shows the error.
				addresses = gcd.getFromLocation(latitude, longitude, 1);
				if (addresses != null && addresses.size() > 0)
					addressAux = String
							.format("%s, %s, %s, %s",
									addresses.get(0).getMaxAddressLineIndex() > 0 ? addresses
											.get(0).getAddressLine(0) : "",
									addresses.get(0).getLocality(), addresses
											.get(0).getAdminArea(), addresses
											.get(0).getPostalCode());
				results = count + " restaurants found near " + addressAux;
			} catch (IOException e) {
				Log.d(tag, e.getMessage());
				AppUtils.showToast(getActivity(), e.getLocalizedMessage(),
						500);
			}

		}
		return results;
	}

	/**
	 * Returns true when any listed restaurant is a favorite. It scans the static aux list when
	 * that list has entries, and the adapter's items otherwise.
	 */
	private boolean thereAreFavouriteRestos() {
		if (RestaurantsAdapter.nAuxRestoList.isEmpty()) {
			for (int i = 0; i < vRestaurantsAdapter.getCount(); i++) {
				if (vRestaurantsAdapter.getItem(i).favorite) {
					return true;
				}
			}
		} else {
			for (Restaurant rest : RestaurantsAdapter.nAuxRestoList) {
				if (rest.favorite) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates the adapter for the first page and wires the list and the search field. It must run
	 * after onCreateView, and after mServiceType and the image fetcher are set.
	 */
	public void initList(List<Restaurant> list) {
		if (D)
			Log.i(tag, "---- initList");
		// The footer is inflated without a parent. onResume and doSearchRestaurantes remove it
		// when no further page exists.
		vListFooter = getActivity().getLayoutInflater().inflate(
				R.layout.resto_list_bottom, null);
		if (vRestosList != null) {
			vRestosList.addFooterView(vListFooter);
		}

		// Restaurants adapter
		RestaurantsAdapter.RestaurantListListener listListener = new RestaurantsAdapter.RestaurantListListener() {
			@Override
			public void onFavoriteChanged(final Restaurant model,
					final int position, final boolean isFavorite) {
				if (AppUtils.isLoggedIn(getActivity())) {
					doFavoriteRestaurant(model, isFavorite, position);
				} else {
					requestLogIn = true;
					mPostLoginRunnable = new Runnable() {
						@Override
						public void run() {
							if (AppUtils.isLoggedIn(getActivity())) {
								doFavoriteRestaurant(model, isFavorite,
										position);
							}
							requestLogIn = false;
						}

					};
					goToLogin(0);
				}
			}

		};
		// Takeout lists are reordered before the adapter sees them; standartSortTakeout rearranges
		// the passed list in place.
		if (mServiceType.equals(ServiceType.takeout)) {
			standartSortTakeout(list);
		}
		vRestaurantsAdapter = new RestaurantsAdapter(getActivity(), list,
				mWorkerRestoItems, listListener, getSelectedDate());

		// Static field, so this service type is shared with every adapter instance.
		RestaurantsAdapter.serviceType = mServiceType;

		vRestosList.setAdapter(vRestaurantsAdapter);
		vRestosList.setOnScrollListener(mOnSCrollListener);
		Log.d(tag, "show list initializated");
		// The first filter pass uses a fresh default JSON, not mfilterJSON.
		String filter = createFilter().toString();
		vRestaurantsAdapter.getFilter().filter(filter, mFilterListenerDefault);
		// Filter.filter returns before its results are published. This line therefore reads the
		// count from an earlier completed pass, or else whether the adapter holds items;
		// mFilterListenerDefault sets the visibility again when the pass finishes.
		boolean match = filterResultCount != 0 || !vRestaurantsAdapter.isEmpty();
		showMatchResults(match);
		vSearchView.setOnEditorActionListener(onEditorActionListener);
		// Tapping or focusing the search field shows the cancel button; losing focus hides it only
		// when the field is empty.
		vSearchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
						View.VISIBLE);
			}
		});
		vSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
							View.VISIBLE);
				} else if (vSearchView.getText().toString() != null
						&& vSearchView.getText().toString().length() > 0) {
					getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
							View.VISIBLE);
				} else {
					getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
							View.GONE);
				}
			}
		});
	}

	/**
	 * Replaces the adapter contents with list. The scroll listener is detached while items are
	 * added and reattached at the end. On page 1 the static aux list is cleared and the list
	 * scrolls to the top. The count check below clears existing items on every page, so a later
	 * page replaces the rows rather than appending to them.
	 */
	public void bindList(List<Restaurant> list) {
		if (D)
			Log.i(tag, "---- bindList");
		vRestosList.setOnScrollListener(null);
		if (mPage == 1) {
			vRestaurantsAdapter.clear();
			RestaurantsAdapter.nAuxRestoList.clear();

		}
		if (vRestaurantsAdapter.getCount() > 0) {
			vRestaurantsAdapter.clear();
		}
		// A null list leaves the adapter empty.
		if (list != null) {
			for (Restaurant item : list) {
				vRestaurantsAdapter.add(item);
			}
		}
		if (mPage == 1)
			vRestosList.setSelection(0);

		vRestosList.setOnScrollListener(mOnSCrollListener);
	}

	/**
	 * Sends the favorite change with the stored access token behind a progress dialog. On success
	 * it updates the favorite flag locally and redraws the list.
	 */
	private void doFavoriteRestaurant(final Restaurant model,
			final boolean isFavorite, final int position) {
		WaiterProgressDialog pd = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		ServiceTask task = new ServiceTask(
				getActivity(),
				pd,
				new RestaurantFavoriteAction(getActivity(), isFavorite, String
						.valueOf(model.id), SessionStore.getPreferenceValue(
						getActivity(), "accessToken")));
		task.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result result) {
				ApiResponse res = (ApiResponse) result;
				setFlagFavourite(isFavorite);

				// position comes from the visible list. When the static aux list is filled and
				// long enough, the item at that index is updated and its adapter copy is found
				// through getPosition; otherwise position indexes the adapter directly.
				if (RestaurantsAdapter.nAuxRestoList.size() > 0
						&& position < RestaurantsAdapter.nAuxRestoList.size()) {
					Restaurant resto = RestaurantsAdapter.nAuxRestoList.get(position);
					resto.favorite = isFavorite;

					int auxPos = vRestaurantsAdapter.getPosition(resto);
					vRestaurantsAdapter.getItem(auxPos).favorite = isFavorite;

				} else {
					vRestaurantsAdapter.getItem(position).favorite = isFavorite;

				}

				vRestaurantsAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
			}

		});
		task.execute();
	}

	/**
	 * Counts favorites up and down with a floor of zero. From 0, an unfavorite leaves 0, and a
	 * following favorite gives 1.
	 */
	private void setFlagFavourite(boolean isFavorite) {
		if (isFavorite) {
			flagFavouriteCount++;
		} else {
			if (flagFavouriteCount > 0)
				flagFavouriteCount--;
			else
				flagFavouriteCount = 0;
		}
	}

	/**
	 * Switches between the list and the no-matches message; showing the list also jumps back to
	 * the first row.
	 */
	private void showMatchResults(boolean value) {
		if (value) {
			vRestosList.setVisibility(View.VISIBLE);
			vRestosList.setSelection(0);
			vRestosList.smoothScrollToPosition(0);
			noRestaurantsTv.setVisibility(View.GONE);
		} else {
			vRestosList.setVisibility(View.GONE);
			noRestaurantsTv.setText("No matching restaurants");
			noRestaurantsTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps at most one of the four sort buttons selected and highlighted. The selected state
	 * matters beyond looks: doSearchRestaurantes reads it to choose the server sort, and the
	 * distance, minimum and Yelp handlers skip re-sorting when their button is already selected.
	 * An id that matches none of the buttons clears all four.
	 */
	private void setSelectionTabs(int id) {
		vBtnMore.setSelected(false);
		vBtnMore.setBackgroundColor(getResources().getColor(
				R.color.grey_btn_end));
		vBtnMinimum.setSelected(false);
		vBtnMinimum.setBackgroundColor(getResources().getColor(
				R.color.grey_btn_end));
		vBtnDistance.setSelected(false);
		vBtnDistance.setBackgroundColor(getResources().getColor(
				R.color.grey_btn_end));
		vBtnYelp.setSelected(false);
		vBtnYelp.setBackgroundColor(getResources().getColor(
				R.color.grey_btn_end));

		if (id == R.id.more_btn) {
			vBtnMore.setSelected(true);
			vBtnMore.setBackgroundColor(getResources().getColor(
					R.color.bluish_light));
		} else if (id == R.id.minimum_btn) {
			vBtnMinimum.setSelected(true);
			vBtnMinimum.setBackgroundColor(getResources().getColor(
					R.color.bluish_light));
		} else if (id == R.id.distance_btn) {
			vBtnDistance.setSelected(true);
			vBtnDistance.setBackgroundColor(getResources().getColor(
					R.color.bluish_light));
		} else if (id == R.id.yelp_icon_btn) {
			vBtnYelp.setSelected(true);
			vBtnYelp.setBackgroundColor(getResources().getColor(
					R.color.bluish_light));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opens the filter screen with this page's cuisine facets. On Done, the search text is
		// cleared, the returned Filters replaces the static mFilters, and the list is filtered
		// with a rebuilt JSON. A change of service type triggers a new server search.
		if (id == R.id.filter_btn) {
			goToFilters(mRestaurants.facets.cuisineTypes, mServiceType,
					getSelectedDate(), mRadius,
					new RestaurantsFilterFragmentNew.OnFilterSelected() {
						@Override
						public void onDoneSelected(Filters filters) {
							vSearchView.setText("");
							mFilters = filters;
							RestaurantsAdapter.nAuxRestoList.clear();
							countCuisineType = false;
							vRestaurantsAdapter
									.getFilter()
									.filter(getJSONToFilter(),
											mFilterListenerDefault);
						}

						@Override
						public void onSwitchServiceType(ServiceType newService) {
							switchServiceType(newService, true);
						}
					}, loadedFiltersByDefault);
			loadedFiltersByDefault = true;

		} else if (id == R.id.more_btn) {
			// Opens the sort picker. The chosen SortType.type string selects a local comparator,
			// so these strings, and those in doSearchRestaurantes, must match the values the
			// picker returns. An unknown value leaves the order unchanged.
			goToSort(vSortOption, mServiceType, new MoreSortsFragment.OnSortSelected() {

				@Override
				public void onSelected(SortType item) {
					setSelectionTabs(R.id.more_btn);
					vSortOption = item.type;
					switch (vSortOption) {
					// default removes the More highlight again and restores the base order. For
					// takeout that is the split by ready time; otherwise it is the soonest
					// next_available first.
					case "default":
						vBtnMore.setSelected(false);
						vBtnMore.setBackgroundColor(getResources().getColor(
								R.color.grey_btn_end));
						if (mServiceType.equals(ServiceType.takeout)) {
							// For takeout this reorders only the static aux list, in place, and
							// does not sort the adapter.
							standartSortTakeout(RestaurantsAdapter.nAuxRestoList);
						} else {
							Comparator<Restaurant> defaultSort = new Comparator<Restaurant>() {
								@Override
								public int compare(Restaurant item1,
										Restaurant item2) {
									Long encoded1 = item1.next_available;
									Long encoded2 = item2.next_available;
									int resp = encoded1.compareTo(encoded2);
									if (resp == 0) {
										// Ties go to the higher sort_priority first, because item2
										// is compared against item1.
										Double priority1 = item2.sort_priority;
										Double priority2 = item1.sort_priority;
										resp = priority1.compareTo(priority2);

									}
									return resp;
								}
							};

							sortResto(defaultSort);
						}
						break;
					case "newest":
						// Newest created_at first, because encoded2 is compared to encoded1; a
						// value of 500 sorts before 300.
						Comparator<Restaurant> newestSort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								Long encoded1 = item1.created_at;
								Long encoded2 = item2.created_at;
								int resp = encoded2.compareTo(encoded1);
								if (resp == 0) {
									Double priority1 = item2.sort_priority;
									Double priority2 = item1.sort_priority;
									resp = priority1.compareTo(priority2);

								}
								return resp;
							}
						};
						sortResto(newestSort);
						break;
					case "favorites":
						// Favorites come first and keep their relative order among themselves.
						// Non-favorites follow in ascending sort_priority.
						Comparator<Restaurant> favoriteSort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								int res = 0;

								if (item1.favorite && item2.favorite)
									res = 0;
								else if (item1.favorite && !item2.favorite)
									res = -1;
								else if (!item1.favorite && item2.favorite)
									res = 1;
								else if (!item1.favorite && !item2.favorite) {
									Double encoded1 = item1.sort_priority;
									Double encoded2 = item2.sort_priority;
									res = encoded1.compareTo(encoded2);
								} else {
									res = -2;
								}

								return res;

							}
						};
						sortResto(favoriteSort);
						break;
					case "popular":
						// Most popular first, with ties broken by ascending sort_priority. With
						// popularity 4.5 and 3.0, 3.0.compareTo(4.5) is below zero, so the 4.5
						// restaurant leads.
						Comparator<Restaurant> popularitySort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								Float encoded1 = item1.popularity;
								Float encoded2 = item2.popularity;
								int resp = encoded2.compareTo(encoded1);
								if (resp == 0) {
									Double priority1 = item1.sort_priority;
									Double priority2 = item2.sort_priority;
									resp = priority1.compareTo(priority2);

								}
								return resp;
							}
						};
						sortResto(popularitySort);
						break;
					case "delivery_fee":
						// Cheapest fixed delivery fee first. A restaurant without a delivery_fee
						// object is compared by its ifIsNull value instead. Ties go to the higher
						// sort_priority.
						Comparator<Restaurant> priceSort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								int resp;
								if (item1.delivery_fee == null
										&& item2.delivery_fee != null) {
									Float encoded1 = item1.ifIsNull;
									Float encoded2 = item2.delivery_fee.fixed;
									resp = encoded1.compareTo(encoded2);

								} else if (item1.delivery_fee != null
										&& item2.delivery_fee == null) {
									Float encoded1 = item1.delivery_fee.fixed;
									Float encoded2 = item2.ifIsNull;
									resp = encoded1.compareTo(encoded2);
								} else if (item1.delivery_fee == null
										&& item2.delivery_fee == null) {
									Float encoded1 = item1.ifIsNull;
									Float encoded2 = item2.ifIsNull;
									resp = encoded1.compareTo(encoded2);

								} else {
									Float encoded1 = item1.delivery_fee.fixed;
									Float encoded2 = item2.delivery_fee.fixed;
									resp = encoded1.compareTo(encoded2);
								}
								if (resp == 0) {
									Double encoded1 = item2.sort_priority;
									Double encoded2 = item1.sort_priority;
									resp = encoded1.compareTo(encoded2);
								}
								return resp;
							}
						};
						sortResto(priceSort);
						break;
					case "recent_orders":
						// Most recently ordered first by last_ordered_at, with ties going to the
						// higher sort_priority.
						Comparator<Restaurant> recentOrderSort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								Double encoded1 = item1.last_ordered_at;
								Double encoded2 = item2.last_ordered_at;
								int resp = encoded2.compareTo(encoded1);
								if (resp == 0) {
									encoded1 = item2.sort_priority;
									encoded2 = item1.sort_priority;
									resp = encoded1.compareTo(encoded2);

								}
								return resp;
							}
						};
						sortResto(recentOrderSort);
						break;
					case "alphabetical":
						// String.compareTo is case-sensitive, so names starting in uppercase sort
						// before lowercase ones; Zeta comes before alpha.
						Comparator<Restaurant> nameSort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								String encoded1 = item1.name;
								String encoded2 = item2.name;
								int resp = encoded1.compareTo(encoded2);
								if (resp == 0) {
									Double priority1 = item2.sort_priority;
									Double priority2 = item1.sort_priority;
									resp = priority1.compareTo(priority2);

								}
								return resp;
							}
						};
						sortResto(nameSort);
						break;
					case "next_avaiable":
						// Same ordering as the default sort: earliest next_available first.
						Comparator<Restaurant> availabilitySort = new Comparator<Restaurant>() {
							@Override
							public int compare(Restaurant item1, Restaurant item2) {
								Long encoded1 = item1.next_available;
								Long encoded2 = item2.next_available;
								int resp = encoded1.compareTo(encoded2);
								if (resp == 0) {
									Double priority1 = item2.sort_priority;
									Double priority2 = item1.sort_priority;
									resp = priority1.compareTo(priority2);

								}
								return resp;
							}
						};
						sortResto(availabilitySort);
						break;
					case "cuisine_type":
						// Compares the cuisine text case-insensitively, with no tie-break.
						Comparator<Restaurant> cuisineTypeSort = new Comparator<Restaurant>() {
							public int compare(Restaurant obj1, Restaurant obj2) {

								String encoded1 = obj1.getCuisineTypes();
								String encoded2 = obj2.getCuisineTypes();
								return encoded1.compareToIgnoreCase(encoded2);
							}
						};
						sortResto(cuisineTypeSort);
						break;
					default:
						break;
					}
					vRestaurantsAdapter.notifyDataSetChanged();
				}
			});
		} else if (id == R.id.distance_btn) {
			// Sorts only when the button was not already selected, so a second tap just redraws.
			// The aux list and the adapter are both sorted, so item clicks resolved through the
			// aux list follow the same order.
			if (!vBtnDistance.isSelected()) {
				// Clearing vSortOption and selecting this button makes doSearchRestaurantes send
				// the distance sort.
				vSortOption = "";
				setSelectionTabs(R.id.distance_btn);
				mPage = 1;
				Comparator<Restaurant> mDistanceSort = new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant item1, Restaurant item2) {
						// Nearest first, with ties going to the higher sort_priority.
						Float encoded1 = item1.distance;
						Float encoded2 = item2.distance;
						int resp = encoded1.compareTo(encoded2);
						if (resp == 0) {
							Double priority1 = item2.sort_priority;
							Double priority2 = item1.sort_priority;
							resp = priority1.compareTo(priority2);
						}
						return resp;
					}
				};

				showMatchResults(true);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, mDistanceSort);
				vRestaurantsAdapter.sort(mDistanceSort);
			}
			vRestaurantsAdapter.notifyDataSetChanged();
		} else if (id == R.id.minimum_btn) {
			/*
			 * Minimun Order
			 */
			if (!vBtnMinimum.isSelected()) {
				// Lowest minimum_order first, with the same tie-break and the same repeat-tap rule
				// as the distance sort.
				vSortOption = "";
				setSelectionTabs(R.id.minimum_btn);
				mPage = 1;
				Comparator<Restaurant> minimumOrderSort = new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant item1, Restaurant item2) {
						Float encoded1 = item1.minimum_order;
						Float encoded2 = item2.minimum_order;
						int resp = encoded1.compareTo(encoded2);
						if (resp == 0) {
							Double priority1 = item2.sort_priority;
							Double priority2 = item1.sort_priority;
							resp = priority1.compareTo(priority2);
						}
						return resp;
					}
				};
				showMatchResults(true);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, minimumOrderSort);
				vRestaurantsAdapter.sort(minimumOrderSort);
			}
			vRestaurantsAdapter.notifyDataSetChanged();
		} else if (id == R.id.yelp_icon_btn) {
			/*
			 * Yelp
			 */
			if (!vBtnYelp.isSelected()) {
				vSortOption = "";
				setSelectionTabs(R.id.yelp_icon_btn);
				mPage = 1;
				Comparator<Restaurant> yelpSort = new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant item1, Restaurant item2) {
						// Highest yelp_rating first, because encoded2 is compared to encoded1.
						Float encoded1 = item1.yelp_rating;
						Float encoded2 = item2.yelp_rating;
						int resp = encoded2.compareTo(encoded1);
						if (resp == 0) {
							Double priority1 = item2.sort_priority;
							Double priority2 = item1.sort_priority;
							resp = priority1.compareTo(priority2);
						}
						return resp;
					}
				};

				showMatchResults(true);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, yelpSort);
				vRestaurantsAdapter.sort(yelpSort);
			}
			vRestaurantsAdapter.notifyDataSetChanged();
		} else if (id == R.id.restosCancelSearchBtn) {

			// Hides the cancel button. Only when text was entered does it drop the name search:
			// paging and cuisine state are reset, the adapter leaves search mode, and
			// getJSONToFilter rebuilds the filter with an empty name.
			dismissKeyboard(v);
			getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
					View.GONE);
			if (vSearchView.getText().toString() != null
					&& vSearchView.getText().toString().length() > 0) {
				vSearchView.setText("");
				mPage = 1;
				mCuisineType = null;
				mLoadingMoreDisabled = false;
				searchConstraint = "";
				RestaurantsAdapter.nAuxRestoList.clear();
				RestaurantsAdapter.isSearch(false);
				String json = getJSONToFilter();

				vRestaurantsAdapter.getFilter().filter(json,
						mFilterListenerDefault);
			}
		} else {
			super.onClick(v);
		}
		// 0 is View.VISIBLE. If both the list and the no-match text are hidden while the adapter
		// has items, the list is shown again.
		if (!vRestaurantsAdapter.isEmpty() && vRestosList.getVisibility() != 0
				&& noRestaurantsTv.getVisibility() != 0) {
			showMatchResults(true);
		}

	}

	/**
	 * Sorts the adapter and the static aux list with the same comparator, then redraws. The raw
	 * type lets one helper take each Comparator<Restaurant>.
	 */
	@SuppressWarnings("rawtypes")
	private void sortResto(Comparator comparator) {
		showMatchResults(true);

		vRestaurantsAdapter.sort(comparator);
		Collections.sort(RestaurantsAdapter.nAuxRestoList, comparator);
		vRestaurantsAdapter.notifyDataSetChanged();
	}

	/**
	 * Puts the restaurants ready within an hour first, each group sorted by
	 * distance.
	 */
	public void standartSortTakeout(List<Restaurant> list) {
		// Splits the list by whether the estimated ready time is less than one hour away. It then
		// rebuilds the passed list in place, with the under-an-hour group first.
		List<Restaurant> listUnderOneHour = new ArrayList<Restaurant>();
		List<Restaurant> listABoveOneHour = new ArrayList<Restaurant>();

		for (int i = 0; i < list.size(); i++) {
			// getTimeInMillis gives epoch time whatever the zone, so time_zone does not change the
			// difference. A restaurant ready in 40 minutes gives 2,400,000 ms, which is below
			// 3,600,000, so it goes in the first group.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(list
					.get(i).time_zone));
			long timeCurrent = cal.getTimeInMillis();
			long difEstimated = list.get(i).getEstimatedDeliveryDate()
					.getTimeInMillis() - timeCurrent;

			if (difEstimated < getHourInMilis(1)) {
				listUnderOneHour.add(list.get(i));
			} else {
				listABoveOneHour.add(list.get(i));
			}
		}
		// Nearest first within each group, with ties going to the higher sort_priority.
		Comparator<Restaurant> DEFAULT_SORT = new Comparator<Restaurant>() {
			@Override
			public int compare(Restaurant item1, Restaurant item2) {
				Float encoded1 = item1.distance;
				Float encoded2 = item2.distance;
				int resp = encoded1.compareTo(encoded2);
				if (resp == 0) {
					Double priority1 = item2.sort_priority;
					Double priority2 = item1.sort_priority;
					resp = priority1.compareTo(priority2);
				}
				return resp;
			}
		};
		Collections.sort(listUnderOneHour, DEFAULT_SORT);
		Collections.sort(listABoveOneHour, DEFAULT_SORT);
		list.clear();
		for (int i = 0; i < listUnderOneHour.size(); i++) {
			list.add(listUnderOneHour.get(i));
		}
		for (int i = 0; i < listABoveOneHour.size(); i++) {
			list.add(listABoveOneHour.get(i));
		}
	}

	/**
	 * Records the new service type. With refresh, it cancels any running search, resets paging and
	 * fetches page 1 with a progress dialog. After success the adapter gets the new type, cuisine
	 * counts are flagged for a recount, and the current filters are reapplied.
	 */
	private void switchServiceType(ServiceType newService, boolean refresh) {
		mServiceType = newService;
		if (refresh) {
			cancelWork(mTaskSearchRestos);
			// Cleared before the search, because doSearchRestaurantes returns at once while the
			// flag is set.
			mLoadingMoreDisabled = false;
			mPage = 1;
			doSearchRestaurantes(1, new finishWork() {

				@Override
				public void success() {
					vRestaurantsAdapter.setServiceType(newService);
					countCuisineType = true;
					vRestaurantsAdapter.getFilter().filter(getJSONToFilter(),
							mFilterListenerDefault);
					vRestaurantsAdapter.notifyDataSetChanged();

				}
			});
		}
	}

	/**
	 * Filters the loaded results by name locally, with no server request. The name is written into
	 * mfilterJSON, so it stays part of later filter passes until getJSONToFilter resets it.
	 */
	public void doSearch(CharSequence constraint) {
		mPage = 1;
		mLoadingMoreDisabled = false;
		RestaurantsAdapter.nAuxRestoList.clear();
		RestaurantsAdapter.isSearch(true);
		String json = getJSONToFindByName("" + constraint);
		vRestaurantsAdapter.getFilter().filter(json, mFilterListenerDefault);

	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView,
			int position, long id) {
		// Resolves the tapped row through the static aux list when that list covers the position,
		// and otherwise through the adapter. A position past both, such as the footer row, does
		// nothing.
		if (D)
			Log.i(tag, "---- onItemClick: " + RestaurantsAdapter.nAuxRestoList.size());
		Restaurant aux;

		if (RestaurantsAdapter.nAuxRestoList.size() > 0
				&& position < RestaurantsAdapter.nAuxRestoList.size()) {

			aux = RestaurantsAdapter.nAuxRestoList.get(position);
			goToRestaurant(aux);

		} else if (position < vRestaurantsAdapter.getCount()) {
			aux = vRestaurantsAdapter.getItem(position);
			goToRestaurant(aux);
		}

	}

	public CharSequence getSearchConstraint() {
		return searchConstraint;
	}

	public void setSearchConstraint(CharSequence searchConstraint) {
		this.searchConstraint = searchConstraint;
	}

	/*
	 * Called when an specific restaurant item was clicked
	 */
	private void goToRestaurant(final Restaurant restaurant) {

		// Checks whether the restaurant can serve the chosen time before opening it. Each failed
		// check shows a dialog and returns. OK in a confirmation opens the restaurant with its
		// estimated delivery date instead, and Cancel stays on this screen. Only when every check
		// passes is the selected date used.
		if (this.getSelectedDate() == null) {
			if (ServiceType.delivery.equals(mServiceType)) {
				// todayEndofDay becomes 00:00:01 tomorrow: today's date with the time set to
				// 00:00:01, then one day added. An estimate later than that means no delivery
				// today, and opening is blocked.
				Calendar todayEndofDay = Calendar.getInstance();
				todayEndofDay.set(Calendar.HOUR_OF_DAY, 0);
				todayEndofDay.set(Calendar.MINUTE, 0);
				todayEndofDay.set(Calendar.SECOND, 1);
				todayEndofDay.add(Calendar.DAY_OF_YEAR, 1);
				Calendar calItemResto = restaurant.getEstimatedDeliveryDate();
				if (todayEndofDay.before(calItemResto)) {
					showMessageDialog(getActivity(), "This restaurant is not available for delivery today",
							"Please search for another restaurant if you would like delivery today, or pick another day that you would like delivery from this restaurant");
					return;
				}

				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone(restaurant.time_zone));
				Calendar now = Calendar.getInstance(TimeZone
						.getTimeZone(restaurant.time_zone));
				// An estimate more than two hours from now, for example three hours ahead, asks
				// for confirmation and shows the earliest time in the restaurant's zone.
				now.add(Calendar.HOUR_OF_DAY, 2);
				String end_day_time = sdf.format(restaurant
						.getEstimatedDeliveryDate().getTime());
				if (restaurant.getEstimatedDeliveryDate().after(now)) {

					ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {

						@Override
						public void onConfirm() {
							actuallyGoToRestaurant(restaurant,
									restaurant.getEstimatedDeliveryDate());
						}

						@Override
						public void onCancel() {
						}

					};
					showConfimationDialog(
							getActivity(),
							"This restaurant is not available",
							"Sorry - this restaurant is not available until "
									+ end_day_time
									+ " at the earliest. Click OK to continue ordering or click Cancel to select a different option.",
							"OK", "Cancel", callback);
					return;
				}
			}
		} else if (ServiceType.delivery.equals(mServiceType)) {
			// With a chosen date, a date earlier than next_available (epoch milliseconds) asks for
			// confirmation.
			SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone(restaurant.time_zone));

			Calendar selectedDate = this.getSelectedDate();
			selectedDate.setTimeZone(TimeZone.getTimeZone(restaurant.time_zone));
			Calendar next = Calendar.getInstance(TimeZone
					.getTimeZone(restaurant.time_zone));
			next.setTimeInMillis(restaurant.next_available);
			String end_day_time = sdf.format(next.getTime());
			if (selectedDate.before(next)) {
				ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {

					@Override
					public void onConfirm() {
						actuallyGoToRestaurant(restaurant,
								restaurant.getEstimatedDeliveryDate());
					}

					@Override
					public void onCancel() {

					}
				};

				showConfimationDialog(
						getActivity(),
						"This restaurant is not available",
						"Sorry - this restaurant is not available until "
								+ end_day_time
								+ " at the earliest. Click OK to continue ordering or click Cancel to select a different option.",
						"OK", "Cancel", callback);
				return;
			}
			Log.d(tag,
					"Checking if the delivery/takeout date is the same as the requested");
			// Then comes a minute-level comparison. A negative result means the requested time is
			// earlier than the estimate, for example 18:00 against 18:45, so the user is asked to
			// move the time.
			UpToMinutesDateTimeComparator comparator = new UpToMinutesDateTimeComparator();
			Calendar calItemResto = restaurant.getEstimatedDeliveryDate();
			int result = comparator.compare(this.getSelectedDate(), calItemResto);
			if (result < 0) {
				try {
					String time =
							CheckoutFragment.dateFormat.format(restaurant
									.getEstimatedDeliveryDate()
									.getTime());
					ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {
						@Override
						public void onConfirm() {
							actuallyGoToRestaurant(restaurant,
									restaurant.getEstimatedDeliveryDate());
						}

						@Override
						public void onCancel() {
						}
					};
					showConfimationDialog(
							getActivity(),
							"This restaurant is not available for delivery today",
							"The delivery time will need to be moved to "
									+ time
									+ " to continue working with this restaurant. Click OK to proceed. Or hit Cancel to keep your originally requested time and then select a different restaurant.",
							"OK", "Cancel", callback);
				} catch (Exception e) {
				}
				return;
			}
		} else if (ServiceType.takeout.equals(mServiceType)) {
			// Takeout applies only the minute-level comparison, and only when a date was chosen;
			// with no date it opens directly.
			Log.d(tag,
					"Checking if the takeout date is the same as the requested");
			UpToMinutesDateTimeComparator comparator = new UpToMinutesDateTimeComparator();
			Calendar estimatedDeliveryDate =
					restaurant.getEstimatedDeliveryDate();
			int result = comparator.compare(this.getSelectedDate(),
					estimatedDeliveryDate);

			if (result < 0) {
				try {
					String time =
							CheckoutFragment.dateFormat.format(restaurant
									.getEstimatedDeliveryDate()
									.getTime());

					ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {
						@Override
						public void onConfirm() {
							actuallyGoToRestaurant(restaurant,
									restaurant.getEstimatedDeliveryDate());
						}

						@Override
						public void onCancel() {
						}
					};
					showConfimationDialog(getActivity(), "Message",
							"The takeout time will need to be moved to "
									+ time
									+ " to continue working with this restaurant. Click OK to proceed. Or hit Cancel to keep your originally requested time and then select a different restaurant.",
							"OK", "Cancel", callback);
				} catch (Exception e) {
				}
				return;
			}
		}
		// Reached when no check stopped the flow; the selected date, possibly null, is passed on.
		actuallyGoToRestaurant(restaurant, getSelectedDate());
	}

	private void actuallyGoToRestaurant(final Restaurant restaurant,
			final Calendar date) {

		// Checks this user's saved carts before opening. savedCarts and savedCartsRestoIds are
		// parallel lists: the index of the restaurant's id in the second list picks the cart id in
		// the first. With a match, the user chooses between a new cart and the saved one;
		// otherwise the restaurant opens directly.
		final String userId = AppUtils.getUserId(getActivity());
		final List<Long> savedCarts =
				SessionStore.readList(getActivity(),
						"savedCarts",
						userId);
		if (savedCarts == null || savedCarts.size() == 0) {
			doGoToRestaurant(restaurant, date);
		} else {
			final List<Long> restoIds =
					SessionStore.readList(getActivity(),
							"savedCartsRestoIds",
							userId);
			final int pos = isTherePendingCart(restaurant, restoIds);

			// The size check guards against the two stored lists differing in length.
			if (pos != -1 && pos < savedCarts.size()) {
				final Long pendingCartId = savedCarts.get(pos);
				Log.i(tag, "There's a pending cart");
				ConfirmationCancelCallback confirmationCancelCallback = new ConfirmationCancelCallback() {

					@Override
					public void onConfirm() {
						// New Cart
						SessionStore.removePreference(getActivity(),
								"cartId");
						SessionStore.removePreference(getActivity(),
								"cartServiceId");
						// delete the old cart from localStore
						SessionStore.removeSavedCart(getActivity(),
								pendingCartId,
								userId);
						doGoToRestaurant(restaurant, date);
					}

					@Override
					public void onCancel() {
						// Old Cart
						SessionStore.setLongPreferenceValue(getActivity(),
								"cartId",
								pendingCartId);
						SessionStore.setIntPreferenceValue(getActivity(),
								"cartServiceId",
								restoIds.get(pos).intValue());
						TaskCallback<Result> callback =
								new TaskCallback<Result>() {

									@Override
									public void success(Context context,
											Result result) {
										doGoToRestaurant(restaurant, date);
									}

									@Override
									public void fail(Context context,
											Throwable error) {
										onFail(context, error);
									}
								};
						updateCartDelivery(
								pendingCartId,
								callback,
								date);
					}
				};
				showConfimationDialog(
						getActivity(),
						"Resume Cart",
						"Would you like to start a new cart or resume a previous cart from "
								+ restaurant.name, "Start a new cart",
						"Resume previous cart", confirmationCancelCallback);
			} else {
				doGoToRestaurant(restaurant, date);
			}
		}
	}

	private void doGoToRestaurant(Restaurant restaurant, Calendar date) {
		// Opens the restaurant with the location when one exists, and with the address otherwise.
		// clearFilters is set to false so that, if onCreate runs again with these arguments, the
		// adapter's filter constraint is kept.
		if (getLocation() != null) {

			goToRestaurant(0, restaurant, getLocation(), date);

		} else {
			goToRestaurant(0, restaurant, getAddress(), date);
		}
		getArguments().putBoolean("clearFilters", false);
	}

	private int isTherePendingCart(Restaurant item, List<Long> restoIds) {
		// Returns the index of the first saved restaurant id equal to item.id, or -1 when none
		// match. With ids [4, 9] and id 9 the result is 1.
		int i = 0;
		for (Long rId : restoIds) {
			if (rId.longValue() == item.id) {
				return i;
			}
			i++;
		}
		Log.d(tag, "Didn' t find a pending cart for the restaurant:"
				+ String.valueOf(item.id));
		return -1;
	}

	private void doSearchRestaurantes(int showPd, final finishWork callback) {
		// Requests page 1 of restaurants from the server and rebinds the list.
		// mLoadingMoreDisabled acts as the busy flag: it is set before the request, cleared on
		// failure, and kept set after success only when the page was short. A showPd of 1 shows a
		// progress dialog, and callback runs after a successful bind.
		Log.d(tag, "----DO SEARCH ------");

		if (mLoadingMoreDisabled) {
			return;
		}
		mLoadingMoreDisabled = true;

		cancelWork(mTaskSearchRestos);

		WaiterProgressDialog pd = null;
		if (showPd == 1) {
			pd = new WaiterProgressDialog(getActivity(),
					R.style.CustomDialogTheme);
			pd.setMessage("Loading");
		}
		mTaskSearchRestos = new ServiceTask(getActivity(), pd,
				new SearchRestaurantsAction(getActivity()));
		mTaskSearchRestos.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context context, Result result) {
				SearchRestaurantsResult res = (SearchRestaurantsResult) result;
				bindList(res.results);
				showMatchResults(!res.results.isEmpty());
				mRestaurants = res;
				if (D)
					Log.i(tag, "The facets are " + String.valueOf(mRestaurants));
				// A short page means there is nothing more to load, so the footer is removed; for
				// example, 150 results with per_page 400.
				if (mRestaurants.per_page > mRestaurants.results.size()) {
					mLoadingMoreDisabled = true;
					vRestosList.removeFooterView(vListFooter);
				} else {
					mLoadingMoreDisabled = false;
				}
				callback.success();
			}

			@Override
			public void fail(Context context, Throwable error) {
				onFail(context, error);
				mLoadingMoreDisabled = false;
			}
		});
		// The server sort follows the selected button. The checks run in order, so if several
		// buttons were selected the last true one wins: Yelp over distance, distance over minimum,
		// and minimum over More.
		SearchRestaurantsAction.SortSearchRestaurants search = SearchRestaurantsAction.SortSearchRestaurants.default_sort;
		if (this.vBtnMore.isSelected()) {
			if (vSortOption.equals("default"))
				search = SearchRestaurantsAction.SortSearchRestaurants.default_sort;
			if (vSortOption.equals("newest")) {
				search = SearchRestaurantsAction.SortSearchRestaurants.newRest;
			} else if (vSortOption.equals("delivery_fee"))
				search = SearchRestaurantsAction.SortSearchRestaurants.delivery_fee;
			else if (vSortOption.equals("alphabetical"))
				search = SearchRestaurantsAction.SortSearchRestaurants.name;
			else if (vSortOption.equals("next_avaiable")) {
				search = SearchRestaurantsAction.SortSearchRestaurants.next_avaiable;
			} else if (vSortOption.equals("recent_orders")) {
				search = SearchRestaurantsAction.SortSearchRestaurants.recent_orders;
			} else if (vSortOption.equals("popular")) {
				search = SearchRestaurantsAction.SortSearchRestaurants.popularity;
			} else if (vSortOption.equals("favorite")) {
				search = SearchRestaurantsAction.SortSearchRestaurants.favorites;
			} else if (vSortOption
					.equals("cuisine_type")) {
				search = SearchRestaurantsAction.SortSearchRestaurants.cuisine_type;
			}
		}
		if (this.vBtnMinimum.isSelected())
			search = SearchRestaurantsAction.SortSearchRestaurants.minimum_order;
		if (this.vBtnDistance.isSelected())
			search = SearchRestaurantsAction.SortSearchRestaurants.distance;
		if (this.vBtnYelp.isSelected())
			search = SearchRestaurantsAction.SortSearchRestaurants.rating;
		String address1 = null;
		String state = null;
		String zip_code = null;
		String city = null;
		ApiParam longitude;
		ApiParam latitude;
		ApiParam accessToken;
		ApiParam clientId;
		ApiParam clientSecret;
		// An address sends its text fields with null coordinates; otherwise a location sends
		// coordinates only. postal_code is read without a null check, so an address must carry
		// one.
		if (getAddress() != null) {
			Address address = getAddress();
			address1 = address.address1;
			zip_code = address.postal_code.name;

			city = address.city != null ? address.city.name : null;
			state = address.state != null ? address.state.name : null;
			latitude = ApiParam.makeParam("latitude", (Double) null);
			longitude = ApiParam.makeParam("longitude", (Double) null);
		} else if (getLocation() != null) {
			latitude = ApiParam.makeParam("latitude",
					Double.valueOf(getLocation().getLatitude()));
			longitude = ApiParam.makeParam("longitude",
					Double.valueOf(getLocation().getLongitude()));

		} else {
			latitude = ApiParam.makeParam("latitude", (Double) null);
			longitude = ApiParam.makeParam("longitude", (Double) null);

			Log.e(tag,
					"There's no address and no current location to search with.");
		}
		// A logged-in user is identified by the access token. Otherwise client credentials are
		// sent and the token is null.
		if (AppUtils.isLoggedIn(getActivity())) {
			accessToken = ApiParam.makeParam("oauth_token", SessionStore
					.getPreferenceValue(getActivity(),
							"accessToken"));
			clientId = ApiParam.makeParam("client_id", (String) null);
			clientSecret = ApiParam.makeParam("client_secret", (String) null);
		} else {
			accessToken = ApiParam.makeParam("oauth_token", (String) null);
			clientId = ApiParam.makeParam("client_id",
					"YOUR_CLIENT_ID");
			clientSecret = ApiParam.makeParam("client_secret",
					"YOUR_CLIENT_SECRET");
		}

		ApiParam paramAdress1Param = ApiParam.makeParam("address1", address1);
		ApiParam paramCityParam = ApiParam.makeParam("city", city);
		ApiParam paramRegion1Param = ApiParam.makeParam("state", state);
		ApiParam paramCountryParam = ApiParam.makeParam("zip_code", zip_code);
		ApiParam type = ApiParam
				.makeParam("type", mServiceType.toString());
		ApiParam sort = ApiParam.makeParam("sort", search.toString());
		// page is fixed at 1 and radius at 15 here; neither mPage nor mRadius is sent.
		ApiParam page = ApiParam.makeParam("page", Integer.valueOf(1));
		ApiParam per_page = ApiParam.makeParam("per_page", Integer.valueOf(RESULT_PER_PAGE));

		ApiParam query = ApiParam.makeParam("query", vSearchView.getText()
				.toString());

		Log.d(tag, "Cusine Type Name" + mCuisineType);

		// favorites is true only when the chosen cuisine is the pseudo-cuisine added in onCreate.
		ApiParam favoritesOnlyParam =
				ApiParam.makeParam("favorites",
						mCuisineType != null
								&& "My Favorite Restaurants".equals(mCuisineType.name) ? "true" : "false");
		ApiParam radius = ApiParam.makeParam("radius", Integer.valueOf(15));
		if (getSelectedDate() != null) {
			Log.i(tag, "Searching for a later date ");
			// time is the selected date in whole seconds since the epoch; 90,000 ms gives 90.
			ApiParam selectedDate =
					ApiParam.makeParam("time",
							Integer.valueOf((int) (getSelectedDate()
									.getTimeInMillis() / 1000L)));
			mTaskSearchRestos.execute(clientId, clientSecret, accessToken,
					paramAdress1Param, paramCityParam, paramRegion1Param,
					paramCountryParam, type, sort, page, per_page,
					favoritesOnlyParam, selectedDate, radius, latitude,
					longitude, query);
		} else {
			mTaskSearchRestos.execute(clientId, clientSecret, accessToken,
					paramAdress1Param, paramCityParam, paramRegion1Param,
					paramCountryParam, type, sort, page, per_page,
					favoritesOnlyParam, radius, latitude, longitude, query);
		}
	}

	private AbsListView.OnScrollListener mOnSCrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!mLoadingMoreDisabled) {
				}
			}
		}
	};

	/**
	 * Builds the default filter JSON: an empty name, no cuisines or prices, open_now and
	 * free_delivery false, and empty strings for the other limits. Takeout starts with the radius
	 * as its distance; other services leave distance empty.
	 */
	private JSONObject createFilter() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", "");
			if (mServiceType.equals(ServiceType.takeout))
				jsonObject.put("distance", mFilters.getDistanceFilterOptions().mRadius);
			else
				jsonObject.put("distance", "");
			jsonObject.put("cuisines", new JSONArray());
			jsonObject.put("prices", new JSONArray());
			jsonObject.put("open_now", false);
			jsonObject.put("free_delivery", false);
			jsonObject.put("rating", "");
			jsonObject.put("delivery_minimum", "");
			jsonObject.put("estimated_delivery", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private String getJSONToFilter() {

		// Copies the current mFilters selections into mfilterJSON and returns it as text. The
		// object is edited in place, not copied, so a key whose selection is null keeps its
		// earlier value. The name is reset to empty, which ends any name search.
		try {
			JSONObject jsonObjectAux = mfilterJSON;

			jsonObjectAux.put("name", "");
			// Takeout keeps using the radius as its distance until the user changes the distance
			// filter. Radius 5 with changed false sends 5, while a chosen option sends its own
			// value.
			if (mServiceType.equals(ServiceType.takeout)
					&& mFilters.getDistanceFilterOptions().mRadius > 0
					&& !mFilters.getDistanceFilterOptions().changed) {
				jsonObjectAux.put("distance",
						mFilters.getDistanceFilterOptions().mRadius);
			} else if (mFilters.getDistanceFilterSelected() != null) {
				jsonObjectAux.put("distance", mFilters
						.getDistanceFilterSelected().getValue());
			}

			if (mFilters.getDeliveryMinFilterSelected() != null) {
				jsonObjectAux.put("delivery_minimum", mFilters
						.getDeliveryMinFilterSelected().getValue());
			}

			JSONArray jsonArrayP = new JSONArray();
			if (mFilters.getPricesFilterSelected().size() > 0) {
				for (int i = 0; i < mFilters.getPricesFilterSelected().size(); i++) {
					jsonArrayP.put(mFilters.getPricesFilterSelected().get(i)
							.getValue());
				}
			}
			jsonObjectAux.put("prices", jsonArrayP);

			if (mFilters.getRatingOptionSelected() != null) {
				jsonObjectAux.put("rating", mFilters.getRatingOptionSelected()
						.getValue());
			}
			if (mFilters.getEstimatedDeliveryFilterSelected() != null) {
				jsonObjectAux.put("estimated_delivery", mFilters
						.getEstimatedDeliveryFilterSelected().getValue());
			}
			jsonObjectAux.put("open_now", mFilters.getOpenNow());
			jsonObjectAux.put("free_delivery", mFilters.getFreeDelivery());

			JSONArray jsonArray = new JSONArray();
			// A null cuisine selection leaves the previous cuisines value in place; an empty
			// selection sends an empty array.
			if (mFilters.getCuisineFilterSelected() != null) {
				if (mFilters.getCuisineFilterSelected().size() > 0) {
					for (int i = 0; i < mFilters.getCuisineFilterSelected()
							.size(); i++) {
						jsonArray.put(mFilters.getCuisineFilterSelected()
								.get(i).name);
					}
					if (jsonArray.length() > 0) {
						jsonObjectAux.put("cuisines", jsonArray);
					}
				} else {
					jsonObjectAux.put("cuisines", jsonArray);
				}
			}

			mfilterJSON = jsonObjectAux;

		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(tag, e.getMessage());
		}
		return mfilterJSON.toString();
	}

	public String getJSONToFindByName(String name) {
		// Sets only the name in the shared mfilterJSON, so every current filter key stays applied
		// to the name search.
		JSONObject jsonObjectAux = mfilterJSON;

		try {
			jsonObjectAux.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(tag, e.getMessage());
		}
		return jsonObjectAux.toString();
	}

	/**
	 * Runs when a filter pass finishes. It recounts cuisines once if requested, stores the count,
	 * switches between the list and the no-match text, and updates the summary line.
	 */
	final Filter.FilterListener mFilterListenerDefault = new Filter.FilterListener() {
		@Override
		public void onFilterComplete(int count) {

			if (countCuisineType) {
				vRestaurantsAdapter.setCuisineTypeCount(null);
				countCuisineType = false;
			}
			filterResultCount = count;
			showMatchResults(count != 0 ? true : false);
			setCountRestosFound(count);
		}
	};

	/**
	 * Callback that doSearchRestaurantes runs after a successful bind.
	 */
	private interface finishWork {
		public void success();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a pending search when the views go away.
		cancelWork(mTaskSearchRestos);
	}

	@Override
	protected String getActionBarTitle() {
		return "";
	}

	public long getHourInMilis(long hours) {
		// Converts hours to milliseconds; 1 gives 3,600,000.
		return hours * 60L * 60L * 1000L;
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	private boolean areFiltersSelected() {

		return false;
	}

	/**
	 * Orders two calendars by year, month, day, hour and minute, ignoring seconds and
	 * milliseconds; only the sign of the result counts. Fields are read in each calendar's own
	 * time zone. On the same day, 10:30:59 and 10:30:05 compare as 0, and 10:15 against 10:45
	 * gives -30.
	 */
	public class UpToMinutesDateTimeComparator implements Comparator<Calendar> {

		@Override
		public int compare(Calendar cal1, Calendar cal2) {
			int value;

			if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
				value = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
			} else if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
				value = cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH);
			} else if (cal1.get(Calendar.DAY_OF_MONTH) != cal2
					.get(Calendar.DAY_OF_MONTH)) {
				value = cal1.get(Calendar.DAY_OF_MONTH)
						- cal2.get(Calendar.DAY_OF_MONTH);
			} else if (cal1.get(Calendar.HOUR_OF_DAY) != cal2
					.get(Calendar.HOUR_OF_DAY)) {
				value = cal1.get(Calendar.HOUR_OF_DAY)
						- cal2.get(Calendar.HOUR_OF_DAY);
			} else {
				value = cal1.get(Calendar.MINUTE) - cal2.get(Calendar.MINUTE);
			}
			return value;
		}
	}
	
	/**
	 * On the keyboard's search action, it hides the keyboard, keeps the cancel button visible,
	 * stores the text and filters the list by name. Other actions return false and are left to the
	 * default handling.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				dismissKeyboard(v);
				getView().findViewById(R.id.restosCancelSearchBtn).setVisibility(
						View.VISIBLE);
				searchConstraint = v.getText();
				doSearch(searchConstraint);
				return true;
			}
			return false;
		}

	};
}
