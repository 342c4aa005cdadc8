/*
 * Lists past orders (carts), each row showing the restaurant name, the requested delivery time or
 * "ASAP", the total labelled as delivery or takeout, a favorite star and the restaurant logo.
 * newView inflates the row and caches its views in a holder, and bindView fills them in and tags
 * the star with the row position. A star click looks up the Cart through getItem and asks
 * CartListListener to set favorite to the negation of the cart's own flag. The star's selected
 * state, though, is drawn from the restaurant's favorite flag.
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
import com.pelleza.android.model.Service;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.Consts;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrdersAdapter extends BaseAdapter<Cart> {

	private String tag = this.getClass().getSimpleName();
	
	private ImageWorker mImageWorker;
	private CartListListener listener;
	
	public interface CartListListener {
		
		public void onFavoriteChanged(Cart cart, int position, boolean favorite);
	}
	
	/**
	 * Without a listener, star clicks are ignored by the null check in the click handler; without
	 * an image worker, bindView logs an error and loads no logo.
	 */
	public OrdersAdapter(Context context, List<Cart> list) {
		super(context, 0, list);
	}
	
	public OrdersAdapter(Context context, List<Cart> list, ImageWorker imageWorker, 
			CartListListener listener) {
		super(context, 0, list);
		mImageWorker = imageWorker;
		this.listener = listener; 
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView desc;
		TextView deliveryTotal;
		ImageButton favorite;
	}

	private View.OnClickListener mStarredsListener = new View.OnClickListener() {

	    	@Override
	    	public void onClick(View v) {
	    		
	    		// The position was stored on the star by bindView.
	    		Integer pos = (Integer) v.getTag();
	    		Cart cart = getItem(pos);
	    		if(cart != null && listener != null) {
	    			
	    			// The adapter never changes cart.favorite itself; the listener gets the
	    			// proposed new value and must update the data.
	    			listener.onFavoriteChanged(cart, pos, !cart.favorite);
	    		}
	    	}
		};

	@Override
	protected View newView(int position, ViewGroup parent, Cart cart) {
		View view = mInflater.inflate(R.layout.resto_item_replay, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.resto_item_img);
		holder.name = (TextView) view.findViewById(R.id.resto_item_name);
		holder.desc = (TextView) view.findViewById(R.id.resto_item_asapOrLater);
		holder.deliveryTotal = (TextView) view.findViewById(R.id.resto_item_delivery_total);
		holder.favorite = (ImageButton) view.findViewById(R.id.resto_item_favorite);
		
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View v, Cart cart, int pos) {
		ViewHolder holder = (ViewHolder) v.getTag();
		
		// A row whose tag is not a holder, or a null item, is left as it is.
		if(holder == null || cart == null) {
			
			Log.e(tag, "bindView could not finish because either the holder or the item is null");
			return;
		}
		
		if(cart.getResto()!=null) {
			holder.name.setText(cart.getResto().name);
		}
		// A requested time of 0 means no time was chosen, so "ASAP" is shown; otherwise the Unix
		// timestamp is turned into a Calendar and formatted with Consts.deliveryTimeFormat.
		if(cart.delivery_requested_at != 0){
			try {

				Calendar gc = AppUtils.convertUnixTimeStampToCalendar(cart.delivery_requested_at);
				Date date = gc.getTime();
				String formatterDate = Consts.deliveryTimeFormat.format(date);

				holder.desc.setText(formatterDate);
			}catch (Exception e){
				// If the conversion fails, the description text is left unchanged.
				Log.w(tag, "Could not parse format time");
			}

		}

		else{
			holder.desc.setText("ASAP");
		}

			
		// Service type is compared with the enum name. Any other value, including null or no
		// restaurant, is labelled as takeout.
		if(cart.getResto() != null && Service.ServiceType.delivery.toString().equals(cart.getResto().service_type))
			holder.deliveryTotal.setText("Delivery Total: $" + AppUtils.formatPrice(cart.total));
		else
			holder.deliveryTotal.setText("Takeout Total: $" + AppUtils.formatPrice(cart.total));
		
		if(cart.favorite) {
			
			Log.i(tag, "Favorite order...");
		}
		
		// Without a restaurant, the star shows as not selected.
		holder.favorite.setSelected(cart.getResto() != null && cart.getResto().favorite);
		holder.favorite.setTag(pos);
		holder.favorite.setOnClickListener(mStarredsListener);
		
		// With no restaurant or no logo URL, no image is loaded and the image view keeps its
		// current drawable.
		if(cart == null || cart.getResto() == null || cart.getResto().logo_url == null) {
			return;
		}		
		
		if(mImageWorker == null) {			

			Log.e(tag, "the image worker is null");
			return;    		
		}
		
		mImageWorker.loadImage(cart.getResto().logo_url, holder.image);
	}
}
