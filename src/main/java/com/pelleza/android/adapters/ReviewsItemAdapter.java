/*
 * Shows previous orders, each a Cart, as rows with the restaurant logo, restaurant name, order
 * total, formatted estimated delivery date and a favorite star. Star taps become a call on
 * CartListListener carrying the inverted favorite value, and the cart itself is left unchanged.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageWorker;
import com.pelleza.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.utils.AppUtils;

import java.util.List;

public class ReviewsItemAdapter extends BaseAdapter<Cart> {
	
	public interface CartListListener {
		void onFavoriteChanged(Cart cart, int tag, boolean favorite);
	}
	
	private ImageWorker mImageWorker;
	
	private String tag = getClass().getSimpleName();
	
	private CartListListener listener;

	/**
	 * This constructor sets no image worker or listener, so logos are skipped with an error log
	 * and star taps report nothing.
	 */
	public ReviewsItemAdapter(Context context, int resource, List<Cart> items) {
		super(context, resource, items);
	}
	
	public ReviewsItemAdapter(Context context, List<Cart> items, ImageWorker worker, CartListListener listener) {
		super(context, 0, items);
		this.mImageWorker = worker;
		this.listener = listener;
	}

	@Override
	protected View newView(int i, ViewGroup vg, Cart item) {

		View v = mInflater.inflate(R.layout.previous_order_item, vg, false);
		ViewHolder holder = new ViewHolder();

		holder.date = (TextView) v.findViewById(R.id.resto_item_date);
		holder.image = (ImageView) v.findViewById(R.id.resto_item_img);
		holder.name = (TextView) v.findViewById(R.id.resto_item_name);
		holder.price = (TextView) v.findViewById(R.id.resto_item_price);
		holder.favorite = (ImageButton) v.findViewById(R.id.resto_item_favorite);
		v.setTag(holder);
		return v;
	}

	@Override
	protected void bindView(View v, Cart data, int position) {

		ViewHolder holder = (ViewHolder) v.getTag();

		// A logo needs a cart, its restaurant and a logo URL; otherwise the image view keeps what
		// it showed before.
		if (data != null && data.getResto() != null && data.getResto().logo_url != null) {

			if (mImageWorker == null) {
				Log.e(tag, "the image worker is null");

			} else {
				mImageWorker.loadImage(data.getResto().logo_url, holder.image);
			}

		}
		
		holder.favorite.setSelected(data.favorite);
		// The position tag lets the shared click listener fetch this row's cart.
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(mFavouriteClicked);
		
		if (data.getResto() != null) {
			holder.name.setText(data.getResto().name);
		}
		// Two decimals, e.g. a total of 12.5 shows as "$12.50".
		holder.price.setText(String.format("$%.2f", data.total));
		holder.date.setText(AppUtils.getFormatedDate(data.getEstimatedDeliveryDate()));
	}
	
	private View.OnClickListener mFavouriteClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Integer position = (Integer) v.getTag();
			// Nothing is reported when the position yields no cart or no listener was given.
			Cart cart = getItem(position);
			
			if(cart != null && listener != null) {
				listener.onFavoriteChanged(cart, position, !cart.favorite);
			}
		}
	};

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView date;
		ImageButton favorite;
	}
}
