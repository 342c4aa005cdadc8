/*
 * Shows restaurants as list rows and narrows them with an Android Filter whose constraint is a
 * JSON object of search criteria. bindView fills each row from a Restaurant. It switches between
 * delivery and takeout layouts by the static serviceType, and between ASAP and scheduled arrival
 * text by whether a later time was passed in. The filter applies its criteria one after another,
 * each step narrowing the previous step's output, then publishes the result as the adapter's items
 * and keeps it in the static nAuxRestoList. That shared list is read again by the favorite click
 * handler and by setCuisineTypeCount, and the static filter parameters are shared by every
 * instance.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.alteria.utils.bitmaps.ImageWorker;
import com.pelleza.android.R;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantsAdapter extends BaseAdapter<Restaurant> {

	/**
	 * Receives favorite-star taps: favorite is the value to switch to, already inverted from the
	 * restaurant's current flag, and tag is the row position the star was bound to.
	 */
	public interface RestaurantListListener {
		void onFavoriteChanged(Restaurant restaurant, int tag, boolean favorite);
	}

	/**
	 * Created on the first getFilter call and reused after that, so one filter object serves every
	 * filter run of this adapter.
	 */
	protected RestaurantsFilter restoFilter;

	private static final boolean D = true;

	private String tag = getClass().getSimpleName();
	private ImageWorker mImageWorker_image;
	private ImageWorker mImageWorker_rating;
	/**
	 * These and the other static fields below are shared by all adapter instances and are set
	 * through the static setters rather than per adapter.
	 */
	protected static boolean isOpenNow, isDeliveryFree;
	private boolean isAsap;
	/**
	 * Only set when a later time is given, and read only on the non-ASAP paths of bindView.
	 */
	private Calendar later;

	public static Service.ServiceType serviceType;

	private static boolean isSearch;
	private static CharSequence filterConstraint = null;
	protected static float[] other = new float[] {};
	/**
	 * Holds the output of the most recent filter run and stays empty until a filter has run.
	 */
	public static List<Restaurant> nAuxRestoList = new ArrayList<Restaurant>();
	protected static int count = 0;
	/**
	 * "-1" is also what setFilterParams stores when it is given no price selection.
	 */
	protected static String prices = "-1";

	/**
	 * Gives the abbreviated weekday, abbreviated month and day number followed by a space, always
	 * in English whatever the device locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d ", Locale.US);

	private RestaurantListListener listener;
	protected boolean filtering = false;

	public RestaurantsAdapter(Context context, List<Restaurant> items, ImageWorker worker,
			RestaurantListListener listener, Calendar later) {

		super(context, 0, items);
		this.mImageWorker_image = worker;
		this.listener = listener;

		// A null later means the list is for an immediate (ASAP) order; otherwise rows describe
		// delivery for that scheduled moment.
		if (later == null) {
			isAsap = true;
		} else {
			isAsap = false;
			this.later = later;
		}

	}
	
	public boolean isFiltering() {
		return filtering;
	}

	@Override
	protected View newView(int i, ViewGroup vg, Restaurant item) {

		// Inflated without attaching to the parent; the holder keeps each child view so bindView
		// doesn't search the hierarchy again for every row.
		View v = mInflater.inflate(R.layout.resto_item, vg, false);
		ViewHolder holder = new ViewHolder();

		holder.image = (ImageView) v.findViewById(R.id.resto_item_img);
		holder.name = (TextView) v.findViewById(R.id.resto_item_name);
		holder.desc = (TextView) v.findViewById(R.id.resto_item_desc);
		holder.delivery = (TextView) v.findViewById(R.id.resto_item_delivery);
		holder.reviews = (TextView) v.findViewById(R.id.resto_item_reviews);
		holder.favorite = (ImageButton) v.findViewById(R.id.resto_item_favorite);
		holder.delivery_price = (TextView) v.findViewById(R.id.resto_item_delivery_price);
		holder.distance = (TextView) v.findViewById(R.id.resto_item_distance);
		holder.item_rating = (ImageButton) v.findViewById(R.id.resto_item_rating);
		holder.arrival = (TextView) v.findViewById(R.id.resto_item_est_arrival);
		holder.reviews = (TextView) v.findViewById(R.id.resto_item_reviews);
		holder.min_price = (TextView) v.findViewById(R.id.resto_item_min_price);
		holder.min_price_text = (TextView) v.findViewById(R.id.resto_item_min);
		holder.price_level = (TextView) v.findViewById(R.id.resto_item_priceLvl);

		// bindView reads the holder back from this tag, so every row view must come from newView.
		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindView(View v, Restaurant data, int position) {

		ViewHolder holder = (ViewHolder) v.getTag();

		// Rating images are loaded at the row's rating dimensions, with a new fetcher built on
		// every bind.
		int width = getContext().getResources().getDimensionPixelSize(R.dimen.resto_item_rating_w);
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.resto_item_rating_h);

		mImageWorker_rating = new ImageFetcher(getContext(), width, height);
		mImageWorker_rating.setImageFadeIn(true);

		// Reset before the data checks because rows are recycled: a row whose restaurant has no
		// rating image URL must not keep the previous restaurant's image.
		holder.item_rating.setClickable(false);
		holder.item_rating.setVisibility(View.INVISIBLE);

		holder.price_level.setText(getPriceLevel(data.price_level));

		holder.name.setText(data.name);
		holder.name.setContentDescription(holder.name.getText());

		holder.desc.setText(data.getCuisineTypes());
		holder.desc.setContentDescription(holder.desc.getText());

		holder.distance.setText(data.distance + " mi");
		holder.distance.setContentDescription(holder.distance.getText());

		String arrival;

		// serviceType must already be set through setServiceType or setFilterParams before any row
		// binds, since equals is called on it. Takeout hides both delivery fields.
		if (serviceType.equals(Service.ServiceType.takeout)) {
			holder.delivery.setVisibility(View.GONE);
			holder.delivery_price.setVisibility(View.GONE);
			arrival = (isAsap) ? "Est. " : dateFormat.format(later.getTime());
		} else {
			holder.delivery.setVisibility(View.VISIBLE);
			holder.delivery_price.setVisibility(View.VISIBLE);
			// A missing fee object and a fixed fee of zero both count as free, the same rule
			// FilterByFreeDelivery applies.
			if (data.delivery_fee == null || data.delivery_fee.fixed == 0) {
				holder.delivery_price.setText("Free!");
				holder.delivery_price.setContentDescription(holder.delivery_price.getText());
			} else {
				holder.delivery_price.setText("$" + data.delivery_fee.fixed);
				holder.delivery_price.setContentDescription(holder.delivery_price.getText());
			}

			arrival = (isAsap) ? "Est. " : dateFormat.format(later.getTime());
		}

		// In ASAP mode the arrival text is the prefix plus the first two space-separated words of
		// the estimated delivery string, so that string needs at least two words; any further
		// words are dropped.
		String[] delivery = data.getEstimatedDeliveryString().split(" ");
		// For a scheduled order the restaurant's later-delivery text replaces the prefixed text
		// built above.
		if (!isAsap) {
			holder.arrival.setText(data.getLaterDeliveryString());
		} else {
			holder.arrival.setText(arrival + delivery[0] + " " + delivery[1]);
		}

		holder.arrival.setContentDescription(holder.arrival.getText());

		// The count is shown only when positive; zero reads "No reviews".
		if(data.yelp_review_count>0){
			holder.reviews.setText(data.yelp_review_count + " reviews");
			holder.reviews.setContentDescription(holder.reviews.getText());
		}else{
			holder.reviews.setText("No reviews");
		}
		
		// INVISIBLE rather than GONE keeps the row layout the same whether or not there is a
		// minimum order.
		if (data.minimum_order > 0) {
			holder.min_price.setVisibility(View.VISIBLE);
			holder.min_price_text.setVisibility(View.VISIBLE);
			holder.min_price.setText("$" + data.minimum_order);
		} else {
			holder.min_price.setVisibility(View.INVISIBLE);
			holder.min_price_text.setVisibility(View.INVISIBLE);
		}

		if (data.favorite) {
			Log.i(tag, "Favorite bar...");
		}

		String delivers = null;

		// Only restaurants that deliver themselves get a suffix, and the free wording uses the
		// same fee rule as the price field above.
		if ("restaurant".equals(data.deliverer)) {
			delivers = (data.delivery_fee != null && data.delivery_fee.fixed != 0) ? "Restaurant Delivery"
					: "Free Restaurant Delivery";
		}

		if (delivers != null) {
			// Appending doesn't pile up on recycled rows because desc was reset with setText
			// earlier in this call.
			holder.desc.append(" - " + delivers);
			holder.desc.setContentDescription(holder.desc.getText());
		}
		
		holder.favorite.setSelected(data.favorite);
		// The row position is stored on the star so the shared click listener can tell which
		// restaurant was tapped.
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(mStarredsListener);

		// Reviews become a link to yelp_url only when a rating image exists; otherwise the
		// listener is cleared so a recycled row doesn't open the previous restaurant's page.
		if (data.yelp_rating_image_url != null) {
			holder.item_rating.setVisibility(View.VISIBLE);
			mImageWorker_rating.loadImage(data.yelp_rating_image_url, holder.item_rating);

			final String link = data.yelp_url;

			holder.reviews.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Uri uriUrl = Uri.parse(link);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					getContext().startActivity(launchBrowser);

				}
			});

		} else {
			holder.reviews.setOnClickListener(null);
		}
		// When the logo URL is null the image view is left showing whatever it had.
		if (data.logo_url != null) {
			mImageWorker_image.loadImage(data.logo_url, holder.image);
		}

	}

	/**
	 * Writes the static field, so the change applies to every adapter instance.
	 */
	public void setServiceType(Service.ServiceType serviceType) {
		RestaurantsAdapter.serviceType = serviceType;
	}

	/**
	 * Builds one "$" per level, e.g. 3 gives "$$$"; zero or a negative level gives an empty
	 * string.
	 */
	private String getPriceLevel(int priceLevel) {

		String price = "";

		for (int i = 0; i < priceLevel; i++) {
			price += "$";
		}

		return price;
	}

	/**
	 * One listener instance serves every favorite star; it does not change the restaurant's flag
	 * itself but hands the inverted value to the listener.
	 */
	private View.OnClickListener mStarredsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer position = (Integer) v.getTag();
			Restaurant restaurant;

			Log.d(tag, "-------Click!!!");

			// prefer the filtered list when the position falls inside it
			if (nAuxRestoList.size() > 0 && position < nAuxRestoList.size()) {
				restaurant = nAuxRestoList.get(position);
			} else {
				restaurant = getItem(position);
			}

			Log.d(tag, "-------Click on favorite over resto !!!" + restaurant);

			// Nothing is reported when no listener was given or the position yields no restaurant.
			if (restaurant != null && listener != null) {
				listener.onFavoriteChanged(restaurant, position, !restaurant.favorite);
			}
		}
	};

	@Override
	public Filter getFilter() {

		if (restoFilter == null) {
			restoFilter = new RestaurantsFilter();
		}

		return restoFilter;
	}

	public float[] getOther() {
		return other;
	}

	public boolean isOpenNow() {
		return isOpenNow;
	}

	public boolean isDeliveryFree() {
		return isDeliveryFree;
	}

	public String getPrices() {
		return prices;
	}

	public static CharSequence getFilterConstraint() {
		return filterConstraint;
	}

	public int getCountResults() {
		return count;
	}

	/**
	 * Sets every filter parameter at once for all instances; a null prices value is stored as
	 * "-1".
	 */
	public static void setFilterParams(CharSequence filterConstraint, String prices, float[] other,
			boolean isOpenNow, boolean isDeliveryFree, Service.ServiceType serviceType) {

		RestaurantsAdapter.filterConstraint = filterConstraint;
		RestaurantsAdapter.other = other;
		RestaurantsAdapter.isOpenNow = isOpenNow;
		RestaurantsAdapter.isDeliveryFree = isDeliveryFree;
		RestaurantsAdapter.serviceType = serviceType;

		RestaurantsAdapter.prices = (prices == null) ? "-1" : prices;

	}

	public static void isSearch(boolean search) {
		isSearch = search;
	}

	public static void setFilterConstraint(CharSequence filterConstraint) {
		RestaurantsAdapter.filterConstraint = filterConstraint;
	}

	public static void setOtherFilters(float[] other, boolean isOpenNow, boolean isDeliveryFree) {
		RestaurantsAdapter.other = other;
		RestaurantsAdapter.isOpenNow = isOpenNow;
		RestaurantsAdapter.isDeliveryFree = isDeliveryFree;
	}

	private class RestaurantsFilter extends Filter {

		List<Restaurant> list = new ArrayList<Restaurant>();
		private Filters mFilters = Filters.newInstance();

		// the constraint is a JSON object holding every filter criterion
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			list.clear();
			// Results start as the full source list and its size, so a constraint that is not
			// valid JSON publishes every restaurant.
			FilterResults oReturn = new FilterResults();
			List<Restaurant> originalList = sourceItems;
			oReturn.values = originalList;
			oReturn.count = sourceItems.size();

			// Each key is read with a get call that throws when it is missing, and each step takes
			// the previous step's output. On a JSONException the steps already run stay in effect:
			// if "rating" is missing, the name, distance, price, cuisine, open-now and
			// free-delivery steps have run and the rest are skipped. An empty string value skips
			// just its own step.
			try {

				JSONObject jsonObj = new JSONObject(constraint.toString());

				String filter = jsonObj.getString("name");

				if (filter.length() > 0)
					originalList = filterByRestaurantName(originalList, filter);

					filter = jsonObj.getString("distance");
					if (filter.length() > 0)
						originalList = FilterByDistance(originalList, filter);

					JSONArray prices = jsonObj.getJSONArray("prices");
					if (prices.length() > 0)
						originalList = filterByPrice(originalList, prices);

					JSONArray cuisines = jsonObj.getJSONArray("cuisines");
					if (cuisines.length() > 0)
						originalList = filterByCuisine(originalList, cuisines);

					boolean isOpenNow = jsonObj.getBoolean("open_now");
					originalList = FilterByOpenNow(originalList, isOpenNow);

					boolean isDeliveryFree = jsonObj.getBoolean("free_delivery");
					originalList = FilterByFreeDelivery(originalList, isDeliveryFree);

	
					filter = jsonObj.getString("rating");
					if (filter.length() > 0)
						originalList = FilterByRating(originalList, filter);

					filter = jsonObj.getString("delivery_minimum");
					if (filter.length() > 0)
						originalList = FilterByDeliveryMinimum(originalList, filter);

					filter = jsonObj.getString("estimated_delivery");
					if (filter.length() > 0)
						originalList = FilterByEstimatedDelivery(originalList, filter);

			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(tag, e.getMessage());
			}

			// The final list is also kept in the static nAuxRestoList and its size in count, for
			// the favorite click handler, getCountResults and setCuisineTypeCount.
			nAuxRestoList = originalList;
			oReturn.values = originalList;
			oReturn.count = originalList.size();
			count = oReturn.count;
			Log.i(tag, "----- Filter results count: " + oReturn.count);

			return oReturn;
		}

		/**
		 * Keeps a restaurant if any of its cuisine type strings contains any requested cuisine as
		 * a case-sensitive substring, so "Thai" matches "Thai Fusion"; the contains check on
		 * tempList adds each restaurant at most once.
		 */
		public List<Restaurant> filterByCuisine(List<Restaurant> list, JSONArray cuisines) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			ArrayList<String> aCuisines = new ArrayList<String>();

			for (int i = 0; i < cuisines.length(); i++) {
				try {
					aCuisines.add(cuisines.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.w(tag, e.getMessage());
				}
			}

			// If no entry could be read, the result is an empty list rather than the input.
			if (aCuisines.size() > 0) {

				for (Restaurant rest : list) {
					for (int i = 0; i < aCuisines.size(); i++) {

						for (int j = 0; j < rest.cuisine_types.size(); j++) {
							if (rest.cuisine_types.get(j).contains(aCuisines.get(i)) && !tempList.contains(rest)) {
								tempList.add(rest);
							}
						}
					}
				}
			}

			return tempList;
		}

		/**
		 * Case-insensitive substring match after lowercasing both sides in the default locale,
		 * e.g. "piz" matches "Joe's Pizza".
		 */
		private List<Restaurant> filterByRestaurantName(List<Restaurant> list, String filter) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			for (Restaurant rest : list) {
				if (rest.name.toLowerCase().contains(filter.toLowerCase())) {
					tempList.add(rest);
				}
			}

			return tempList;
		}

		/**
		 * Keeps restaurants rated at or above the value, e.g. "3.5" keeps 3.5, 4 and 5 and drops
		 * 3; zero or below returns the input list itself.
		 */
		public List<Restaurant> FilterByRating(List<Restaurant> list, String filter) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			float rating = Float.parseFloat(filter);

			if (rating > 0) {

				for (Restaurant rest : list) {
					if (rest.yelp_rating >= rating) {
						tempList.add(rest);
					}
				}

				return tempList;
			} else {
				return list;
			}
		}

		/**
		 * Keeps restaurants whose price_level equals any listed level, e.g. ["1","2"] keeps levels
		 * 1 and 2; entries must be integer strings, and a level listed twice adds its restaurants
		 * twice.
		 */
		public List<Restaurant> filterByPrice(List<Restaurant> list, JSONArray prices) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			ArrayList<String> aPrices = new ArrayList<String>();

			if (prices.length() > 0) {

				for (int i = 0; i < prices.length(); i++) {

					try {
						aPrices.add(prices.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
						Log.w(tag, e.getMessage());
					}
				}

				if (aPrices.size() > 0) {
					for (Restaurant rest : list) {
						for (int i = 0; i < aPrices.size(); i++) {

							int price = Integer.parseInt(aPrices.get(i));

							if (rest.price_level == price) {
								tempList.add(rest);
							}
						}
					}
				}
			} else {
				return list;
			}

			return tempList;
		}

		/**
		 * Keeps restaurants whose distance, shown in miles on the rows, is at or within the
		 * radius; a radius of zero or less returns the input unchanged.
		 */
		public List<Restaurant> FilterByDistance(List<Restaurant> list, String filter) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			float radius = Float.parseFloat(filter);

			if (radius > 0) {

				for (Restaurant rest : list) {
					if (rest.distance <= radius) {
						tempList.add(rest);
					}
				}

				return tempList;
			} else {
				return list;
			}
		}

		/**
		 * The value is the largest acceptable minimum order: with "15", restaurants requiring 15
		 * or less stay, and zero or less returns the input unchanged.
		 */
		public List<Restaurant> FilterByDeliveryMinimum(List<Restaurant> list, String filter) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();
			float max = Float.parseFloat(filter);

			if (max > 0) {
				for (Restaurant rest : list) {
					if (rest.minimum_order <= max) {
						tempList.add(rest);
					}
				}

				return tempList;
			} else {
				return list;
			}
		}

		/**
		 * The value is in minutes: "45" keeps restaurants whose estimated delivery is at most
		 * 2,700,000 ms from now. The restaurant's time zone does not change the difference, since
		 * both calendars give epoch milliseconds.
		 */
		public List<Restaurant> FilterByEstimatedDelivery(List<Restaurant> list, String filter) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			float max = Float.parseFloat(filter);

			if (max > 0) {
				for (Restaurant rest : list) {

					Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(rest.time_zone));

					if (rest.getEstimatedDeliveryDate().getTimeInMillis() - currentTime.getTimeInMillis() <= getValueInMillis(max)) {
						tempList.add(rest);
					}
				}

				return tempList;
			} else {
				return list;
			}
		}

		/**
		 * With openNow false every restaurant is copied into a new list; with true only those
		 * passing isOpenNow stay.
		 */
		public List<Restaurant> FilterByOpenNow(List<Restaurant> list, boolean openNow) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			for (Restaurant rest : list) {

				if (openNow) {
					if (isOpenNow(rest)) {
						tempList.add(rest);
					}
				} else {
					tempList.add(rest);
				}
			}

			return tempList;
		}

		/**
		 * Passing false returns the input list unchanged.
		 */
		public List<Restaurant> FilterByFreeDelivery(List<Restaurant> list, boolean freeDelivery) {

			List<Restaurant> tempList = new ArrayList<Restaurant>();

			if (freeDelivery) {
				for (Restaurant rest : list) {
					if (rest.delivery_fee == null || rest.delivery_fee.fixed == 0) {
						tempList.add(rest);
					}
				}

				return tempList;
			} else {
				return list;
			}
		}

		// treated as open when the estimated delivery is less than 120 minutes away
		private boolean isOpenNow(Restaurant rest) {
			
			// The bound is strict: 120 minutes is 7,200,000 ms, so a delivery exactly two hours
			// out does not count.
			Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(rest.time_zone));

			if(rest.getEstimatedDeliveryDate().getTimeInMillis() - currentTime.getTimeInMillis() < getValueInMillis(120)){
				return true;
			}else{
				return false;
			}

		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults results) {

			// With no results the adapter is invalidated and items keeps its previous list;
			// otherwise items becomes the filtered list and observers are told to redraw.
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
				items = (List<Restaurant>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Converts minutes to milliseconds, truncating toward zero after the float multiply, e.g. 1.5
	 * gives 90,000.
	 */
	private long getValueInMillis(float value) {
		return (long) (value * 60 * 1000);
	}

	/**
	 * Counts, for each cuisine in the filter settings, how many restaurants list that exact name,
	 * using the given list or, when it is null, the last filter output. Unlike filterByCuisine
	 * this is an exact element match, not a substring one. A type with no matches keeps whatever
	 * count it had before, because count is written only when positive.
	 */
	public void setCuisineTypeCount(List<Restaurant> restaurants) {

		Filters mFilters = Filters.newInstance();

		List<Restaurant> tempList;
		int count = 0;

		if (restaurants != null)
			tempList = restaurants;
		else
			tempList = nAuxRestoList;

		// count results for every type
		for (CuisineType ct : mFilters.getCuisineFilter().getList()) {
			for (Restaurant rest : tempList) {

				if (rest.cuisine_types.contains(ct.name)) {
					count++;
				}

			}

			if (count > 0) {
				ct.count = count;
			}

			// Reset so the next cuisine type counts from zero.
			count = 0;

		}

	}

	/**
	 * Cached child views for one row, created in newView and stored as the row view's tag.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView desc;
		TextView reviews;
		TextView delivery;
		TextView distance;
		TextView arrival;
		ImageButton favorite;
		TextView delivery_price;
		ImageButton item_rating;
		TextView price_level;
		TextView min_price;
		TextView min_price_text;
	}
}
