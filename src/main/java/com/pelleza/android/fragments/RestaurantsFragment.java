/*
 * Shows restaurant search results for delivery or takeout, and lets the user re-sort them, filter
 * them, search by text, mark favorites and open a restaurant. The first results come from the
 * arguments bundle and are handed to initList from onActivityCreated. Later pages and fresh
 * searches go through doSearchRestaurantes, whose success callback feeds bindList, with mPage and
 * mLoadingMoreDisabled steering paging from the scroll listener. Sorting and filtering act on both
 * the adapter and the static RestaurantsAdapter.nAuxRestoList, which persists across instances and
 * is checked first by item clicks and favorite updates. Opening a restaurant runs through
 * goToRestaurant (date checks), then actuallyGoToRestaurant (pending-cart prompt), then
 * doGoToRestaurant (navigation).
 */
package com.pelleza.android.fragments;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.adapters.RestaurantsAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.RestaurantFavoriteAction;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.SearchRestaurantsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RestaurantsFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final boolean D = true;
	private String tag = getClass().getSimpleName();

	/**
	 * Sent as per_page on every search. A response with fewer results than its per_page is treated
	 * as the last page, which removes the footer and stops paging.
	 */
	public static final int RESULT_PER_PAGE = 400;

	private Button vBtnFilter;
	private Button vBtnCuisine;
	private Button vBtnOrderAZ;
	private Button vBtnFavorites;
	private Button switchBtn;
	private EditText vSearchView;
	private TextView vSearchHeader;
	private TextView noRestaurantsTv;

	private ImageFetcher mWorkerRestoItems;
	private ImageFetcher mWorkerRestoItemsRating;

	/**
	 * Latest search response. It starts as the bundle results and is replaced after each
	 * successful search; onResume compares its per_page with its result count to decide whether
	 * the footer stays.
	 */
	private SearchRestaurantsResult mRestaurants;

	/**
	 * One-based page number of the current search. It is reset to 1 whenever the sort, filter,
	 * query or service type changes, and the scroll listener increments it.
	 */
	private int mPage;

	private Service.ServiceType mServiceType;

	/**
	 * Stays null for a plain search. The favorites button sets it to a marker whose name makes
	 * doSearchRestaurantes send favorites=true; the A-Z button and cancelling a search set it back
	 * to null.
	 */
	private CuisineType mCuisineType;

	private RestaurantsAdapter vRestaurantsAdapter;

	/**
	 * In-flight search task. It is cancelled before a new search starts and in onDestroyView.
	 */
	private ServiceTask mTaskSearchRestos;

	/**
	 * Loading footer, inflated in initList and removed once the last page has arrived.
	 */
	private View vListFooter;

	private ListView vRestosList;

	/**
	 * Paging guard: true while a search is in flight or after the last page arrived, false when
	 * another page may be fetched. Callers that want a fresh search set it to false before calling
	 * doSearchRestaurantes.
	 */
	private boolean mLoadingMoreDisabled;

	/**
	 * Match count reported by the last filter run that had a listener. A nonzero count together
	 * with a non-null constraint makes each sort button re-run the filter before sorting.
	 */
	private int filterResultCount;

	/**
	 * Set when a favorite toggle needs a login first; onResume then posts mPostLoginRunnable, and
	 * the runnable clears this flag.
	 */
	protected boolean requestLogIn = false;

	protected Runnable mPostLoginRunnable;

	/**
	 * Net number of favorites added by successful favorite calls, never below zero. onResume
	 * reapplies the stored filter only while it is zero.
	 */
	private int flagFavouriteCount;

	/**
	 * Builds the fragment for a search by street address. clearFilters is true, so onCreate drops
	 * any filter constraint left in RestaurantsAdapter.
	 */
	public static RestaurantsFragment newInstance(Service.ServiceType serviceType,
			Calendar date, double radius, Address address,
			SearchRestaurantsResult results) {
		RestaurantsFragment f = new RestaurantsFragment();

		Bundle b = new Bundle();
		b.putSerializable("address", address);
		b.putSerializable("restaurants", results);
		b.putSerializable("type", serviceType);
		b.putSerializable("date", date);
		b.putDouble("radius", radius);
		b.putBoolean("clearFilters", true);

		f.setArguments(b);

		return f;
	}

	/**
	 * Same as the address overload, except that it stores a device location instead of an address.
	 */
	public static RestaurantsFragment newInstance(Service.ServiceType serviceType,
			Calendar date, double radius, Location location,
			SearchRestaurantsResult results) {
		RestaurantsFragment f = new RestaurantsFragment();

		Bundle b = new Bundle();
		b.putParcelable("location", location);
		b.putSerializable("restaurants", results);
		b.putSerializable("type", serviceType);
		b.putSerializable("date", date);
		b.putDouble("radius", radius);
		b.putBoolean("clearFilters", true);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.i(tag, "---- onCreate");

		this.flagFavouriteCount = 0; // to count the iterations on delete from favourite and simil service
		// The auxiliary list is static in RestaurantsAdapter, so entries from an earlier instance
		// would otherwise linger and take over item clicks.
		RestaurantsAdapter.nAuxRestoList.clear();

		// doGoToRestaurant sets this argument to false before navigating away, so a later onCreate
		// keeps the constraint and onResume can apply it again.
		if (getArguments().getBoolean("clearFilters")) {
			if (D)
				Log.d(tag, "clear filters in true");
			RestaurantsAdapter.setFilterConstraint(null);
		}

		// Must be non-null: onActivityCreated passes its results to initList without a check.
		mRestaurants = (SearchRestaurantsResult) getArguments()
				.getSerializable("restaurants");
		mLoadingMoreDisabled = false;
		mPage = 1;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D)
			Log.i(tag, "---- onCreateView");
		View v = inflater
				.inflate(R.layout.fgmt_restaurants_new, container, false);

		vRestosList = (ListView) v.findViewById(R.id.restos_list);
		noRestaurantsTv = (TextView) v.findViewById(R.id.noMatchRestaurants);
		vBtnFilter = (Button) v.findViewById(R.id.actionbar_left_btn);
		vBtnOrderAZ = (Button) v.findViewById(R.id.actionbar_orderaz);
		vBtnCuisine = (Button) v.findViewById(R.id.actionbar_cuisine);
		vBtnFavorites = (Button) v.findViewById(R.id.actionbar_favorites);
		switchBtn = (Button) v.findViewById(R.id.switchBtn);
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

		// set type
		mServiceType = getServiceType();

		// Takeout needs its labels switched here. Passing false avoids a new search, because the
		// results already came with the arguments.
		if (Service.ServiceType.takeout.equals(mServiceType)) {
			this.switchServiceType(mServiceType, false);
		}

		final int imageWidth = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_w);
		final int imageHeight = getResources().getDimensionPixelSize(
				R.dimen.resto_item_img_h);
		// Thumbnails are decoded at the list item's image size and cached under "restos" for the
		// adapter.
		mWorkerRestoItems = new ImageFetcher(getActivity(), imageWidth,
				imageHeight);
		mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
		mWorkerRestoItems.setImageFadeIn(true);

		vBtnFilter.setOnClickListener(this);

		// init list and listeners
		initList(mRestaurants.results);
	}

	@Override
	public void onResume() {
		Log.d(tag, "------------Entro onResume");
		super.onResume();

		// Posting defers the login follow-up until after resume finishes. The runnable checks the
		// login state again, so a cancelled login does nothing.
		if (requestLogIn && this.mPostLoginRunnable != null) {
			getView().post(mPostLoginRunnable);
		}

		// Removal is wrapped so that any failure is only logged instead of breaking resume.
		if (mLoadingMoreDisabled) {
			try {
				Log.i(tag, "Loading more is disabled");
				vRestosList.removeFooterView(vListFooter);
			} catch (Exception e) {
				Log.w(tag, "Caught excep when trying to remove footer view. ");
			}
		} else if (mRestaurants != null
				&& mRestaurants.per_page > mRestaurants.results.size()) {
			try {
				Log.i(tag, "All items already loaded");
				vRestosList.removeFooterView(vListFooter);
			} catch (Exception e) {
				Log.w(tag, "Caught excep when trying to remove footer view. ");
			}
		}

		// Reapplies a stored constraint when the fragment comes back, unless favorites were
		// toggled since, in which case the current list is kept.
		if (RestaurantsAdapter.getFilterConstraint() != null && flagFavouriteCount ==0) {
			// apply filter and refresh listview is fragment is recovered
			mPage = 1;
			Log.i(tag, " ----- Filter Constraint: "
					+ RestaurantsAdapter.getFilterConstraint());
			vRestaurantsAdapter.getFilter().filter(
					RestaurantsAdapter.getFilterConstraint());
			vRestaurantsAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns the current time plus one hour. It is the cutoff for the "available soon" group in
	 * the takeout default sort.
	 */
	private Calendar getNowOneHourAhead() {
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		return now;
	}

	/**
	 * Scans the auxiliary list when it has entries and the adapter items otherwise, returning on
	 * the first favorite found. An empty source gives false.
	 */
	private boolean thereAreFavouriteRestos() {
		if (RestaurantsAdapter.nAuxRestoList.isEmpty()) {
			for (int i = 0; i < vRestaurantsAdapter.getCount(); i++) {
				Restaurant resto = vRestaurantsAdapter.getItem(i);
				if (resto.favorite) {
					return true;
				}
			}
		} else {
			for (Restaurant resto : RestaurantsAdapter.nAuxRestoList) {
				if (resto.favorite) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the default takeout order. The adapter items are split into those with next_available
	 * before now+1h and the rest; each group is sorted by the distance comparator and the first
	 * group is placed ahead of the second.
	 */
	private List<Restaurant> sortRestaurantByTakeouDefault() {

		// restaurants available within the next hour come first, each group sorted by distance

		List<Restaurant> adapterItems = new ArrayList<Restaurant>();

		final List<Restaurant> lessThanOneHour = new ArrayList<Restaurant>();

		final List<Restaurant> moreThanOneHour = new ArrayList<Restaurant>();

		List<Restaurant> items = new ArrayList<Restaurant>();

		for (int i = 0; i < vRestaurantsAdapter.getCount(); i++) {
			adapterItems.add(i, vRestaurantsAdapter.getItem(i));
		}

		Calendar now = getNowOneHourAhead();

		for (Restaurant resto : adapterItems) {
			// next_available is a Unix timestamp, converted to a Calendar so it can be compared
			// with the cutoff.
			if (AppUtils.convertUnixTimeStampToCalendar(resto.next_available)
					.before(now)) {
				lessThanOneHour.add(resto);
			} else {
				moreThanOneHour.add(resto);
			}
		}

		// Ascending distance, with ties broken by higher sort_priority first. Example: distances
		// 1.5 and 2.0 give 1.5 first; two items at 1.5 with priorities 5 and 3 give the 5 first.
		Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
			public int compare(Restaurant left, Restaurant right) {
				int res = Float.valueOf(left.distance).compareTo(
						Float.valueOf(right.distance));
				if (res == 0) {
					res = Double.valueOf(right.sort_priority).compareTo(
							Double.valueOf(left.sort_priority));
				}
				return res;
			}
		};

		Collections.sort(lessThanOneHour, comparator);
		Collections.sort(moreThanOneHour, comparator);

		items.addAll(lessThanOneHour);
		items.addAll(moreThanOneHour);

		return items;
	}

	/**
	 * Creates the adapter for the given items, wires the scroll, search and focus listeners, and
	 * decides whether the list or the empty message shows. It must run after onCreateView, because
	 * it uses the views found there.
	 */
	public void initList(List<Restaurant> items) {
		Log.i(tag, "---- initList");

		LayoutInflater inflater = getActivity().getLayoutInflater();

		vListFooter = inflater.inflate(R.layout.resto_list_bottom, null);

		if (vRestosList != null) {
			// The footer is added before setAdapter, because ListView on older platform versions
			// requires footers to be added first.
			vRestosList.addFooterView(vListFooter);
		}

		// Called by the adapter when a favorite is toggled. Without a login, the toggle is stored
		// as a runnable and the login screen opens; onResume later runs the runnable.
		RestaurantsAdapter.RestaurantListListener mListener = new RestaurantsAdapter.RestaurantListListener() {
			@Override
			public void onFavoriteChanged(final Restaurant r, final int i,
					final boolean favorite) {
				if (!AppUtils.isLoggedIn(getActivity())) {
					requestLogIn = true;
					mPostLoginRunnable = new Runnable() {
						public void run() {
							if (AppUtils.isLoggedIn(getActivity())) {
								doFavoriteRestaurant(r, favorite, i);
							}
							requestLogIn = false;
						}
					};

					goToLogin(0);
				} else {
					doFavoriteRestaurant(r, favorite, i);
				}
			}
		};

		vRestaurantsAdapter = new RestaurantsAdapter(getActivity(),
				items, mWorkerRestoItems, mListener, getSelectedDate());
		vRestosList.setAdapter(vRestaurantsAdapter);
		vRestosList.setOnScrollListener(mOnScrollListener);

		Log.d(tag, "show list initializated");
		// The list shows if the last filter matched anything or the adapter has items; otherwise
		// the "No matching restaurants" text shows.
		showMatchResults(this.filterResultCount != 0
				|| !vRestaurantsAdapter.isEmpty());

		vSearchView.setOnEditorActionListener(onEditorActionListener);
		// The cancel-search button stays visible while the field has focus or still holds text,
		// and is hidden when neither holds.
		vSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getView().findViewById(R.id.restosCancelSearchBtn)
							.setVisibility(View.VISIBLE);
				} else {

					if (vSearchView.getText().toString() != null
							&& vSearchView.getText().toString().length() > 0) {
						getView().findViewById(R.id.restosCancelSearchBtn)
								.setVisibility(View.VISIBLE);
					} else {
						getView().findViewById(R.id.restosCancelSearchBtn)
								.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Replaces the adapter contents with the given items. Because the adapter is cleared whenever
	 * it holds anything, each call leaves exactly these items in it, whatever the page.
	 */
	public void bindList(List<Restaurant> items) {
		Log.i(tag, "---- bindList");

		// The scroll listener is detached during the rebuild, so adapter changes cannot trigger
		// onScroll paging mid-update; it is reattached at the end.
		vRestosList.setOnScrollListener(null);

		// On a first page the auxiliary list is also emptied, so clicks and favorite updates fall
		// back to the adapter's positions.
		if (mPage == 1) {
			vRestaurantsAdapter.clear();
			RestaurantsAdapter.nAuxRestoList.clear();
		}

		if (vRestaurantsAdapter.getCount() > 0)
			vRestaurantsAdapter.clear();

		for (Restaurant r : items) {
			vRestaurantsAdapter.add(r);
		}

		if (mPage == 1) {
			// Only a first page scrolls back to the top.
			vRestosList.setSelection(0);
		}

		vRestosList.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * Sends the favorite or unfavorite request for r with the stored access token, showing a
	 * progress dialog. On success it updates the favorite flag locally and redraws the list.
	 */
	private void doFavoriteRestaurant(final Restaurant r, final boolean f,
			final int index) {
		RestaurantFavoriteAction action;
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		action = new RestaurantFavoriteAction(getActivity(), f,
				String.valueOf(r.id),
				SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		ServiceTask mTask = new ServiceTask(getActivity(), dialog, action);
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context ctx, Result data) {
				final ApiResponse r = (ApiResponse) data;
				// Adjusts the favorite counter that onResume uses to decide whether to reapply the
				// filter.
				setFlagFavourite(f);
				// The index is a position in the auxiliary list while that list has entries
				// covering it. The same restaurant is then found in the adapter by getPosition and
				// flagged there too, so both views agree.
				if (RestaurantsAdapter.nAuxRestoList.size() > 0
						&& index < RestaurantsAdapter.nAuxRestoList.size()) {
					Restaurant resto = RestaurantsAdapter.nAuxRestoList
							.get(index);
					resto.favorite = f;
					int position = vRestaurantsAdapter.getPosition(resto);
					Restaurant auxResto = vRestaurantsAdapter
							.getItem(position);
					auxResto.favorite = f;
				} else {
					// Without auxiliary entries, the index is taken directly as an adapter
					// position.
					Restaurant resto = vRestaurantsAdapter
							.getItem(index);
					resto.favorite = f;
				}
				vRestaurantsAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(Context ctx, Throwable throwable) {

				onFail(ctx, throwable);
			}
		});

		mTask.execute();
	}

	/**
	 * Keeps a non-negative count. Example: true, false, false gives 1, 0, 0.
	 */
	private void setFlagFavourite(boolean isFavorite) {
		if (isFavorite) {
			this.flagFavouriteCount += 1;
		} else {
			if (this.flagFavouriteCount > 0) {
				this.flagFavouriteCount -= 1;
			} else {
				this.flagFavouriteCount = 0;
			}
		}

	}

	/**
	 * Shows either the list or the empty message, never both.
	 */
	private void showMatchResults(boolean show) {
		if (show) {
			vRestosList.setVisibility(View.VISIBLE);
			noRestaurantsTv.setVisibility(View.GONE);
		} else {
			vRestosList.setVisibility(View.GONE);
			noRestaurantsTv.setText("No matching restaurants");
			noRestaurantsTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the sort buttons, the service switch and the cancel-search button. Clicking an
	 * already selected sort button does nothing, and unmatched ids go to the base class.
	 */
	@Override
	public void onClick(View v) {

		// Filter.filter runs asynchronously; this listener records the match count and shows the
		// list or the empty message when it completes.
		Filter.FilterListener listener = new Filter.FilterListener() {
			public void onFilterComplete(int count) {
				filterResultCount = count;
				showMatchResults(count != 0);
			}
		};

		int id = v.getId();
		if (id == R.id.actionbar_left_btn) {
			// the left button needs no handling here

		} else if (id == R.id.actionbar_cuisine) {
			// sort by next available
			if (!vBtnCuisine.isSelected()) {
				// The three sort buttons behave as a radio group: selecting one clears the other
				// two.
				vBtnCuisine.setSelected(true);
				vBtnOrderAZ.setSelected(false);
				vBtnFavorites.setSelected(false);
				mPage = 1;

				if (Service.ServiceType.delivery.equals(mServiceType)) {
					final Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
						// Orders by earliest next_available, then by higher sort_priority.
						// Example: timestamps 1000 and 900 put the 900 first.
						public int compare(Restaurant left, Restaurant right) {
							int res = Long.valueOf(left.next_available)
									.compareTo(Long.valueOf(right.next_available));
							if (res == 0) {
								res = Double.valueOf(right.sort_priority)
										.compareTo(
												Double
														.valueOf(left.sort_priority));
							}
							return res;
						}
					};

					// When a filter is active and matched something, the auxiliary list is emptied
					// and the filter re-run with the listener.
					if (filterResultCount != 0
							&& RestaurantsAdapter.getFilterConstraint() != null) {
						// filter applied and sort without filter
						RestaurantsAdapter.nAuxRestoList.clear();
						vRestaurantsAdapter.getFilter().filter(
								RestaurantsAdapter.getFilterConstraint(),
								listener);

					} else if (RestaurantsAdapter.getFilterConstraint() == null
							&& !vRestaurantsAdapter.isEmpty()) {
						if (D)
							Log.d(tag, "no filtered sort delivery show the list");
						showMatchResults(true);

					}

					// Both lists get the same comparator, so auxiliary positions and adapter
					// positions follow the same order.
					Collections.sort(RestaurantsAdapter.nAuxRestoList,
							comparator);
					vRestaurantsAdapter.sort(comparator);

				} else if (Service.ServiceType.takeout.equals(mServiceType)) {
					if (D)
						Log.d(tag, "sort standar by takeout");

					// With a filter active, the list is re-filtered and sorted by distance.
					// Without one, bindList installs the two-group default order, and because
					// mPage is 1 it clears the auxiliary list.
					if (RestaurantsAdapter.getFilterConstraint() != null
							&& filterResultCount != 0) {
						// filter applied and sort without filter
						RestaurantsAdapter.nAuxRestoList.clear();
						vRestaurantsAdapter.getFilter().filter(
								RestaurantsAdapter.getFilterConstraint(),
								listener);

						Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
							public int compare(Restaurant left, Restaurant right) {
								int res = Float.valueOf(left.distance)
										.compareTo(
												Float.valueOf(right.distance));
								if (res == 0) {
									res = Double.valueOf(right.sort_priority)
											.compareTo(
													Double
															.valueOf(left.sort_priority));
								}
								return res;
							}
						};
						// sort by distance
						Collections.sort(RestaurantsAdapter.nAuxRestoList,
								comparator);
						vRestaurantsAdapter.sort(comparator);

					} else if (RestaurantsAdapter.getFilterConstraint() == null
							&& !vRestaurantsAdapter.isEmpty()) {
						bindList(sortRestaurantByTakeouDefault());
						showMatchResults(true);

					}

				}
				vRestaurantsAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.actionbar_orderaz) {
			// sort AZ
			if (!vBtnOrderAZ.isSelected()) {
				vBtnCuisine.setSelected(false);
				vBtnOrderAZ.setSelected(true);
				vBtnFavorites.setSelected(false);
				mPage = 1;
				// Clearing the cuisine marker stops the next search from asking for favorites
				// only.
				mCuisineType = null;
				final Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
					@Override
					public int compare(Restaurant lhs, Restaurant rhs) {
						// Case-insensitive, so "alpha" and "Beta" sort as a, b.
						return lhs.name.compareToIgnoreCase(rhs.name);
					}
				};

				if (filterResultCount != 0
						&& RestaurantsAdapter.getFilterConstraint() != null) {
					RestaurantsAdapter.nAuxRestoList.clear();
					vRestaurantsAdapter.getFilter().filter(
							RestaurantsAdapter.getFilterConstraint(), listener);
				} else if (RestaurantsAdapter.getFilterConstraint() == null
						&& !vRestaurantsAdapter.isEmpty()) {
					if (D)
						Log.d(tag, "no filtered  and sort AZ show the list");
					showMatchResults(true);

				}
				vRestaurantsAdapter.sort(comparator);
				Collections.sort(RestaurantsAdapter.nAuxRestoList, comparator);
				vRestaurantsAdapter.notifyDataSetChanged();

			}

		} else if (id == R.id.actionbar_favorites) {
			// sort by distance if we are in takeout
			// sort by favourite if we are in delivery

			// si no hay favoritos mostrar el mensaje "no se encontraron
			// resultados"

			if (!vBtnFavorites.isSelected()) {
				vBtnCuisine.setSelected(false);
				vBtnOrderAZ.setSelected(false);
				vBtnFavorites.setSelected(true);

				// Marker read by doSearchRestaurantes to send favorites=true.
				mCuisineType = new CuisineType("My Favorite Restaurants", -1);
				mPage = 1;

				// The label decides the branch: switchServiceType sets "Distance" for takeout and
				// "Favorites" for delivery.
				if ("Distance".equals(vBtnFavorites.getText().toString())) {
					// sort by distance, if there is filter only sort

					Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
						public int compare(Restaurant left, Restaurant right) {
							int res = Float.valueOf(left.distance).compareTo(
									Float.valueOf(right.distance));
							if (res == 0) {
								res = Double.valueOf(right.sort_priority)
										.compareTo(
												Double
														.valueOf(left.sort_priority));
							}
							return res;
						}
					};

					if (filterResultCount != 0
							&& RestaurantsAdapter.getFilterConstraint() != null) {
						RestaurantsAdapter.nAuxRestoList.clear();
						vRestaurantsAdapter.getFilter().filter(
								RestaurantsAdapter.getFilterConstraint(),
								listener);
					} else if (RestaurantsAdapter.getFilterConstraint() == null
							&& !vRestaurantsAdapter.isEmpty()) {
						if (D)
							Log.d(tag,
									"no filtered sort distance show the list");
						showMatchResults(true);
					}
					vRestaurantsAdapter.sort(comparator);
					Collections
							.sort(RestaurantsAdapter.nAuxRestoList, comparator);

				} else if ("Favorites".equals(vBtnFavorites.getText()
						.toString())) {
					// With no favorites present, only the empty message shows and no sort is done.
					if (thereAreFavouriteRestos()) {

						Comparator<Restaurant> comparator = new Comparator<Restaurant>() {
							// Favorites go ahead of non-favorites, and all other pairs compare
							// equal. Collections.sort is stable, so the order within each group is
							// kept.
							public int compare(Restaurant left, Restaurant right) {
								int res = 0;
								if (left.favorite && right.favorite) {
									res = 0;
								} else if (left.favorite && !right.favorite) {
									res = -1;
								} else if (!left.favorite && right.favorite) {
									res = 1;
								}
								return res;
							}
						};

						// sort by favorites

						if (filterResultCount != 0
								&& RestaurantsAdapter.getFilterConstraint() != null) {
							// filter applied and sort without filter
							RestaurantsAdapter.nAuxRestoList.clear();
							vRestaurantsAdapter.getFilter().filter(
									RestaurantsAdapter.getFilterConstraint(),
									listener);
						} else if (RestaurantsAdapter.getFilterConstraint() == null
								&& !vRestaurantsAdapter.isEmpty()) {
							if (D)
								Log.d(tag,
										"no filtered sort favourite show the list");
							showMatchResults(true);
						}

						vRestaurantsAdapter.sort(comparator);
						Collections.sort(RestaurantsAdapter.nAuxRestoList,
								comparator);
					} else {
						showMatchResults(false);
					}
				}
				vRestaurantsAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.actionbar_right_btn) {
			// Flips between delivery and takeout, which starts a fresh page-1 search, then drops
			// any filter.
			if (Service.ServiceType.delivery.equals(mServiceType)) {
				switchServiceType(Service.ServiceType.takeout, true);
			} else {
				switchServiceType(Service.ServiceType.delivery, true);
			}
			RestaurantsAdapter.nAuxRestoList.clear();
			// A null constraint removes the filtering. The stored constraint is cleared after, so
			// onResume does not apply it again.
			vRestaurantsAdapter.getFilter().filter(null, listener);
			RestaurantsAdapter.setFilterConstraint(null);
			vRestaurantsAdapter.notifyDataSetChanged();

		} else if (id == R.id.restosCancelSearchBtn) {
			// Only acts when the field had text. It empties the field, resets paging and the
			// favorites marker, and searches again with an empty query.
			dismissKeyboard(v);
			if (vSearchView.getText().toString() != null
					&& vSearchView.getText().toString().length() > 0) {
				vSearchView.setText("");
				getView().findViewById(R.id.restosCancelSearchBtn)
						.setVisibility(View.GONE);
				mPage = 1;
				mCuisineType = null;

				mLoadingMoreDisabled = false;
				doSearchRestaurantes(1);
				RestaurantsAdapter.nAuxRestoList.clear();
				vRestaurantsAdapter.getFilter().filter(null, listener);
				RestaurantsAdapter.setFilterConstraint(null);
				vRestaurantsAdapter.notifyDataSetChanged();
			}

		} else {
			super.onClick(v);
		}

		// Zero is View.VISIBLE. When the adapter has items but neither the list nor the message is
		// visible, the list is shown.
		if (!vRestaurantsAdapter.isEmpty() && vRestosList.getVisibility() != 0
				&& noRestaurantsTv.getVisibility() != 0) {
			showMatchResults(true);
		}

	}

	/**
	 * Sets mServiceType and the labels of the switch button, favorites button and header for the
	 * given type. With performSearch, it cancels any running search and starts a fresh page-1
	 * search.
	 */
	private void switchServiceType(Service.ServiceType type, boolean performSearch) {
		if (Service.ServiceType.takeout.equals(type)) {
			mServiceType = Service.ServiceType.takeout;
			this.switchBtn.setText("Switch to Delivery");

			this.vBtnFavorites.setText("Distance");
			this.vSearchHeader.setText("Take Out Search Results");
		} else {
			this.vBtnFavorites.setText("Favorites");
			mServiceType = Service.ServiceType.delivery;
			this.switchBtn.setText("Switch to Take-out");
			this.vSearchHeader.setText("Delivery Search Results");
		}

		if (performSearch) {
			cancelWork(mTaskSearchRestos);

			mLoadingMoreDisabled = false;
			mPage = 1;
			this.doSearchRestaurantes(1);
		}
	}

	/**
	 * The position is looked up in the auxiliary list while that list has entries covering it, and
	 * in the adapter otherwise. A position beyond both is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Log.i(tag, "---- onItemClick: " + RestaurantsAdapter.nAuxRestoList.size());

		if ((RestaurantsAdapter.nAuxRestoList.size() > 0)
				&& (position < RestaurantsAdapter.nAuxRestoList.size())) {
			Restaurant resto = RestaurantsAdapter.nAuxRestoList.get(position);
			goToRestaurant(resto);
		} else if (position < vRestaurantsAdapter.getCount()) {
			Restaurant r = vRestaurantsAdapter.getItem(position);
			goToRestaurant(r);
		}

	}

	/**
	 * Checks the restaurant's estimated time against the chosen date before opening it. A blocking
	 * case shows a message or a confirmation dialog and returns; otherwise it proceeds with the
	 * selected date.
	 */
	private void goToRestaurant(final Restaurant r) {

		if (this.getSelectedDate() == null) {
			if (Service.ServiceType.delivery.equals(mServiceType)) {
				// Builds tomorrow at 00:00:01. Example: on a day at 15:20 it gives the next day at
				// 00:00:01, and an estimated delivery later than that means no delivery today.
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.set(Calendar.HOUR_OF_DAY, 0);
				tomorrow.set(Calendar.MINUTE, 0);
				tomorrow.set(Calendar.SECOND, 1);

				tomorrow.add(Calendar.DAY_OF_YEAR, 1);

				if (tomorrow.before(r.getEstimatedDeliveryDate())) {
					this.showMessageDialog(
							getActivity(),
							"This restaurant is not available for delivery today",
							"Please search for another restaurant if you would like delivery today, or pick another day that you would like delivery from this restaurant");
					return;
				}
			}
		} else {
			// validate resto time with selecteddate and then confirmation
			// dialog
			if (Service.ServiceType.delivery.equals(mServiceType)) {
				if (D)
					Log.d(tag,
							"Checking if the delivery/takeout date is the same as the requested");

				// Compares only down to the minute, so seconds in either time are ignored.
				UpToMinutesDateTimeComparator dateComparator = new UpToMinutesDateTimeComparator();
				final Calendar restoTime = r.getEstimatedDeliveryDate();
				final Calendar selectedTime = this.getSelectedDate();
				// A negative result means the selected time is earlier than the restaurant's
				// estimated time.
				if (dateComparator.compare(selectedTime, restoTime) < 0) {
					// Then the estimated delivery time of the restaurant is
					// past the selected time - let the user know
					try {
						// If formatting the date fails, the method returns without a dialog and
						// without navigating.
						String resDateStr = CheckoutFragment.dateFormat.format(r
								.getEstimatedDeliveryDate().getTime());

						ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {

							@Override
							public void onConfirm() {
								// Confirming continues with the restaurant's estimated time
								// instead of the one the user selected.
								actuallyGoToRestaurant(r,
										r.getEstimatedDeliveryDate());
							}

							@Override
							public void onCancel() {
								// Do nothing
							}

						};

						this.showConfimationDialog(
								getActivity(),
								"This restaurant is not available for delivery today",
								"The delivery time will need to be moved to "
										+ resDateStr
										+ " to continue working with this restaurant. "
										+ "Click OK to proceed. Or hit Cancel "
										+ "to keep your originally requested time "
										+ "and then select a different restaurant.",
								"OK", "Cancel", callback);
					} catch (Exception e) {
						return;
					}
					// Returns either way, so navigation happens only through the dialog's confirm
					// callback.
					return;
				}
			} else if (Service.ServiceType.takeout.equals(mServiceType)) {
				if (D)
					Log.d(tag,
							"Checking if the takeout date is the same as the requested");

				UpToMinutesDateTimeComparator dateComparator = new UpToMinutesDateTimeComparator();
				final Calendar restoTime = r.getEstimatedDeliveryDate();
				final Calendar selectedTime = this.getSelectedDate();
				// Same check as for delivery, applied to the takeout time.
				if (dateComparator.compare(selectedTime, restoTime) < 0) {
					// Then the estimated takeout time of the restaurant is past
					// the selected time - let the user know
					try {
						String resDateStr = CheckoutFragment.dateFormat.format(r
								.getEstimatedDeliveryDate().getTime());

						ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {

							@Override
							public void onConfirm() {
								actuallyGoToRestaurant(r,
										r.getEstimatedDeliveryDate());
							}

							@Override
							public void onCancel() {
								// Do nothing
							}

						};

						this.showConfimationDialog(
								getActivity(),
								"Message",
								"The takeout time will need to be moved to "
										+ resDateStr
										+ " to continue working with this restaurant. "
										+ "Click OK to proceed. Or hit Cancel "
										+ "to keep your originally requested time "
										+ "and then select a different restaurant.",
								"OK", "Cancel", callback);
					} catch (Exception e) {
						return;
					}
					return;
				}
			}
		}

		// Reached when no date check blocked, using the selected date unchanged, which may be
		// null.
		this.actuallyGoToRestaurant(r, this.getSelectedDate());
	}

	/**
	 * Looks for a saved cart for this restaurant under the current user. With none, it navigates
	 * straight away; with one, it asks whether to start a new cart or resume the saved one.
	 */
	private void actuallyGoToRestaurant(final Restaurant r,
			final Calendar selectedDate) {
		final String userId = AppUtils.getUserId(getActivity());
		List<Long> savedCarts = SessionStore.readList(getActivity(),
				"savedCarts", userId);
		if (savedCarts == null || savedCarts.size() == 0) {
			doGoToRestaurant(r, selectedDate);
			return;
		}

		final List<Long> savedCartsRestoIds = SessionStore.readList(
				getActivity(), "savedCartsRestoIds", userId);

		// savedCarts and savedCartsRestoIds are read as parallel lists, so the position found in
		// the id list selects the cart. A position outside savedCarts is treated as no pending
		// cart.
		final int pos = isTherePendingCart(r, savedCartsRestoIds);
		if (pos == -1 || pos >= savedCarts.size()) {
			doGoToRestaurant(r, selectedDate);
			return;
		}

		final Long savedCartFK = savedCarts.get(pos);

		if (D)
			Log.i(tag, "There's a pending cart");

		ConfirmationCancelCallback callback = new ConfirmationCancelCallback() {

			@Override
			public void onConfirm() {
				// New cart confirmed, cancel pending cart
				SessionStore.removePreference(getActivity(),
						"cartId");
				SessionStore.removePreference(getActivity(),
						"cartServiceId");
				SessionStore.removeSavedCart(getActivity(), savedCartFK, userId);
				doGoToRestaurant(r, selectedDate);
			}

			@Override
			public void onCancel() {
				// Keep pending cart, but need to update it to the new delivery
				// time
				SessionStore.setLongPreferenceValue(getActivity(),
						"cartId", savedCartFK);
				SessionStore
						.setIntPreferenceValue(getActivity(),
								"cartServiceId", savedCartsRestoIds
										.get(pos).intValue());
				TaskCallback<Result> callback = new TaskCallback<Result>() {

					@Override
					public void success(Context ctx, Result data) {
						doGoToRestaurant(r, selectedDate);
					}

					@Override
					public void fail(Context ctx, Throwable throwable) {
						onFail(ctx, throwable);
					}
				};

				updateCartDelivery(savedCartFK, callback, selectedDate);
			}

		};

		this.showConfimationDialog(
				this.getActivity(),
				"Resume Cart",
				"Would you like to start a new cart or resume a previous cart from "
						+ r.name, "Start a new cart",
				"Resume previous cart", callback);
	}

	/**
	 * Navigates with the device location when one exists and the address otherwise.
	 */
	private void doGoToRestaurant(Restaurant r, Calendar selectedDate) {

		if (getLocation() != null) {
			goToRestaurant(0, r, getLocation(), selectedDate);
		} else {
			goToRestaurant(0, r, getAddress(), selectedDate);
		}

		// Marks the arguments so the filter constraint survives when this fragment is created
		// again.
		getArguments().putBoolean("clearFilters", false);

	}

	/**
	 * Returns the index of the first saved restaurant id equal to r.id, or -1 when there is none.
	 * Example: ids [7, 12, 12] and r.id 12 give 1.
	 */
	private int isTherePendingCart(Restaurant r, List<Long> savedCartsRestoIds) {
		int i = 0;
		for (Long restoId : savedCartsRestoIds) {
			if (restoId.longValue() == r.id) {
				return i;
			}
			i++;
		}
		Log.d(tag, "Didn' t find a pending cart for the restaurant:"
				+ String.valueOf(r.id));
		return -1;
	}

	/**
	 * Starts the search request for one page, building its parameters from the current sort
	 * button, place, login state, query, favorites marker, radius and date. The callback rebinds
	 * the list and decides whether more pages may load.
	 */
	private void doSearchRestaurantes(final int page) {
		Log.d(tag, "----DO SEARCH ------");

		// Calls made while a search is in flight or after the last page return here, which also
		// swallows repeated scroll events.
		if (mLoadingMoreDisabled)
			return; // ignore scrolling

		// Compose dialog
		WaiterProgressDialog dialog = null;

		// Set before starting, so further scroll events cannot launch a second request until the
		// callback resets it.
		mLoadingMoreDisabled = true;
		cancelWork(mTaskSearchRestos);

		// Only a first page shows a progress dialog; later pages load silently below the footer.
		if (page == 1) {
			dialog = new WaiterProgressDialog(getActivity(),
					R.style.CustomDialogTheme);
			dialog.setMessage("Loading");
		}

		mTaskSearchRestos = new ServiceTask(getActivity(), dialog,
				new SearchRestaurantsAction(getActivity()));
		mTaskSearchRestos.setCallback(new TaskCallback<Result>() {
			@Override
			public void success(Context ctx, Result data) {
				final SearchRestaurantsResult r = (SearchRestaurantsResult) data;

				bindList(r.results);
				showMatchResults(!r.results.isEmpty());

				mRestaurants = r;

				Log.i(tag, "The facets are " + String.valueOf(mRestaurants));

				// Example: with per_page 400 and 120 results, 400 > 120, so paging stops and the
				// footer is removed; exactly 400 results leave paging on.
				if ((r.per_page > r.results.size())) {
					// All items already loaded
					mLoadingMoreDisabled = true;
					vRestosList.removeFooterView(vListFooter);
				} else {
					mLoadingMoreDisabled = false;
				}
			}

			@Override
			public void fail(Context ctx, Throwable throwable) {
				onFail(ctx, throwable);
				// Failure re-enables loading, so the next scroll to the bottom retries the search,
				// for the same page.
				mLoadingMoreDisabled = false;
				mPage = page - 1;
			}
		});

		// Sort precedence follows the button states: A-Z sends name; the favorites button sends
		// distance for takeout and favorites for delivery; otherwise the default sort is sent.
		SearchRestaurantsAction.SortSearchRestaurants sort = SearchRestaurantsAction.SortSearchRestaurants.default_sort;
		if (vBtnCuisine.isSelected()) {
			sort = SearchRestaurantsAction.SortSearchRestaurants.default_sort;
		}
		if (vBtnOrderAZ.isSelected()) {
			sort = SearchRestaurantsAction.SortSearchRestaurants.name;
		}
		if (vBtnFavorites.isSelected()) {
			if (Service.ServiceType.takeout.equals(mServiceType)) {
				sort = SearchRestaurantsAction.SortSearchRestaurants.distance;
			} else
				sort = SearchRestaurantsAction.SortSearchRestaurants.favorites;
		}

		// Coordinates default to null and are filled only when searching by location.
		ApiParam lat = ApiParam.makeParam("latitude", (Double) null);
		ApiParam lng = ApiParam.makeParam("longitude", (Double) null);
		ApiParam access = null;
		ApiParam client = null;
		ApiParam secret = null;

		String place = null;
		String city = null;
		String state = null;
		String zip = null;

		// An address takes precedence over a location; with neither, the search is sent without
		// any place.
		if (getAddress() != null) {
			// fill from address
			place = getAddress().address1;
			zip = getAddress().postal_code.name;

			if (getAddress().city != null)
				city = getAddress().city.name;
			if (getAddress().state != null)
				state = getAddress().state.name;

		} else if (this.getLocation() != null) {
			// fill from gps
			lat = ApiParam.makeParam("latitude", Double.valueOf(this.getLocation()
					.getLatitude()));
			lng = ApiParam.makeParam("longitude", Double.valueOf(this.getLocation()
					.getLongitude()));
		} else {
			Log.e(tag,
					"There's no address and no current location to search with.");
		}

		// A logged-in user is identified by the stored OAuth token; otherwise client credentials
		// are sent and the token stays null.
		if (AppUtils.isLoggedIn(getActivity())) {
			access = ApiParam.makeParam("oauth_token", SessionStore
					.getPreferenceValue(getActivity(),
							"accessToken"));
			client = ApiParam.makeParam("client_id", (String) null);
			secret = ApiParam.makeParam("client_secret", (String) null);
		} else {
			access = ApiParam.makeParam("oauth_token", (String) null);
			client = ApiParam.makeParam("client_id",
					"YOUR_CLIENT_ID");
			secret = ApiParam.makeParam("client_secret",
					"YOUR_CLIENT_SECRET");
		}

		ApiParam address1 = ApiParam.makeParam("address1", place);
		ApiParam cit = ApiParam.makeParam("city", city);
		ApiParam state1 = ApiParam.makeParam("state", state);
		ApiParam zipCode = ApiParam.makeParam("zip_code", zip);
		ApiParam type = ApiParam.makeParam("type", mServiceType.toString());
		ApiParam sortby = ApiParam.makeParam("sort", sort.toString());
		ApiParam pages = ApiParam.makeParam("page", Integer.valueOf(page));
		ApiParam perpage = ApiParam.makeParam("per_page", Integer.valueOf(RESULT_PER_PAGE));
		ApiParam query = ApiParam.makeParam("query", vSearchView.getText()
				.toString());
		Log.d("Cusine Type Name", "" + mCuisineType);
		String favoriteApi = "false";
		if (mCuisineType != null
				&& ("My Favorite Restaurants".equals(mCuisineType.name))) {
			favoriteApi = "true";
		}
		ApiParam favorite = ApiParam.makeParam("favorites", favoriteApi);
		ApiParam radius;
		// A radius of -1.0 means no limit, so the parameter is sent as null.
		if (this.getRadius() != -1.0) {
			radius = ApiParam.makeParam("radius",
					String.valueOf(this.getRadius()));
		} else {
			radius = ApiParam.makeParam("radius", (String) null);
		}

		if (this.getSelectedDate() != null) {
			if (D)
				Log.i(tag, "Searching for a later date ");
			// The selected date is sent as seconds since the epoch. Without a date, the time
			// parameter is left out entirely.
			ApiParam time = ApiParam.makeParam("time", Integer.valueOf(Math.round(this
					.getSelectedDate().getTimeInMillis() / 1000)));
			mTaskSearchRestos.execute(client, secret, access, address1, cit,
					state1, zipCode, type, sortby, pages, perpage, favorite,
					time, radius, lat, lng, query);
		} else {
			mTaskSearchRestos.execute(client, secret, access, address1, cit,
					state1, zipCode, type, sortby, pages, perpage, favorite,
					radius, lat, lng, query);

		}
	}

	/**
	 * On the keyboard's search action, hides the keyboard, keeps the cancel button visible and
	 * starts a fresh page-1 search for the typed query. Other actions are left unhandled.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				dismissKeyboard(v);

				getView().findViewById(R.id.restosCancelSearchBtn)
						.setVisibility(View.VISIBLE);

				mPage = 1;
				mLoadingMoreDisabled = false;

				doSearchRestaurantes(mPage);

				// Emptying the auxiliary list before clearing the filter makes clicks map to
				// adapter positions again.
				RestaurantsAdapter.nAuxRestoList.clear(); // cleaan filter list

				vRestaurantsAdapter.getFilter().filter(null);
				vRestaurantsAdapter.notifyDataSetChanged();

				handled = true;
			}
			return handled;
		}

	};

	/**
	 * Loads the next page when the last row, which is the footer while it is attached, comes into
	 * view.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: first visible 10 and 8 visible rows give 18; with 18 rows in total, the end
			// is reached and the next page is requested.
			final int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount && !mLoadingMoreDisabled) {
				// The page is incremented before the call. A failed search sets mPage back to page
				// - 1, so the next attempt reuses the same number.
				doSearchRestaurantes(++mPage);
			}
		}
	};

	/**
	 * Orders two calendars field by field from year to minute and returns the first nonzero
	 * difference. Example: 10:30:59 and 10:30:05 on the same day give 0, while 10:29 against 10:30
	 * gives -1.
	 */
	public class UpToMinutesDateTimeComparator implements Comparator<Calendar> {
		public int compare(Calendar cal1, Calendar cal2) {
			int v1, v2;

			v1 = cal1.get(Calendar.YEAR);
			v2 = cal2.get(Calendar.YEAR);
			if (v1 != v2)
				return v1 - v2;

			v1 = cal1.get(Calendar.MONTH);
			v2 = cal2.get(Calendar.MONTH);
			if (v1 != v2)
				return v1 - v2;

			v1 = cal1.get(Calendar.DATE);
			v2 = cal2.get(Calendar.DATE);
			if (v1 != v2)
				return v1 - v2;

			v1 = cal1.get(Calendar.HOUR_OF_DAY);
			v2 = cal2.get(Calendar.HOUR_OF_DAY);
			if (v1 != v2)
				return v1 - v2;

			v1 = cal1.get(Calendar.MINUTE);
			v2 = cal2.get(Calendar.MINUTE);
			return v1 - v2;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here keeps the search callback from touching views that no longer exist.
		cancelWork(mTaskSearchRestos);
	}

	@Override
	protected String getActionBarTitle() {
		return "";
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}
}
