/*
 * Lists the items of an order receipt, each row showing a photo, name, price, quantity and thumbs
 * up/down controls used to rate the item. newView inflates a row and caches its views in a holder,
 * and bindView fills in the text, tags every clickable control with the row position and attaches
 * one listener shared by all rows. On a click, that listener looks up the item by the tag in the
 * list given at construction. It picks a rating from which control was clicked and reports the
 * item and rating to CartItemListener. The rating is kept in a single field shared by all rows and
 * overwritten on each click.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageWorker;
import com.pelleza.android.R;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.utils.AppUtils;

import java.util.List;

public class OrderReceiptReviewAdapter extends BaseAdapter<CartItem> {
	
	private final String tag = this.getClass().getSimpleName();

	private String baseUrl;
	private List<CartItem> list;

	private int rating;
		
	private int position;
	
	private CartItemListener listener;
	private ImageWorker mImageWorker;
	
	public interface CartItemListener {
		
		public void onCommentsChanged(CartItem item, int rating);
	}

	/**
	 * Only passes through to the base adapter; the image worker, listener and list that rows rely
	 * on are set by the other constructor.
	 */
	public OrderReceiptReviewAdapter(Context context, int off,
			List<CartItem> items) {
		super(context, off, items);
	}

	public OrderReceiptReviewAdapter(Context context, List<CartItem> list, ImageWorker imageWorker, CartItemListener listener) {
		super(context, 0, list);
		
		mImageWorker = imageWorker;
		this.listener = listener; 
		
		String host = AppUtils.getBaseDomain(context);
		// baseUrl is the site's base domain prefixed with the http scheme.
		this.baseUrl = "http://" + host;
		
		// The same list is handed to the base adapter; it is kept here so the click listener can
		// look items up by the position stored in each view's tag.
		this.list = list;
	}



	private View.OnClickListener mAddComment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// bindView stores the row position as an Integer tag on each clickable control, so the
			// tag indexes straight into the list.
			CartItem cartItem = list.get((Integer) v.getTag());
			Log.d(tag,"Add a comment");
			switch(v.getId()){
				// A photo click reuses the item's existing rating if it has a note, and otherwise
				// defaults to 1, so a rated item (for example, one rated -1) reports that rating
				// again.
				case R.id.resto_item_img:
					if(list.get((Integer) v.getTag()).getNote() != null){
						rating = list.get((Integer) v.getTag()).getNote().getRating();
					}
					else{
						rating = 1;
					}
					
					break;
				// The down controls always report -1 and the up controls always report 1, whatever
				// rating the note already holds.
				case R.id.thumbsDown_btn:
					rating = -1;
					break;
				case R.id.thumbsUp_btn:
					rating = 1;
					break;
				case R.id.thumbsDownRate:
					rating = -1;
					break;
				case R.id.thumbsUpRate:
					rating = 1;
					break;
			
			}
			
	    	Log.d(tag,"The position is "+position);
	    	// The adapter does not store the rating on the item; the listener gets the item and
	    	// the value and decides what to do with them.
	    	listener.onCommentsChanged(cartItem, rating);
		}
	};
	
	/**
	 * Caches the row's views so bindView can reach them through the row's tag without looking each
	 * one up again.
	 */
	private static class viewHolder {
		ImageButton item_image;
		ImageButton thumbsUp_btn;
		ImageButton thumbsDown_btn;
		ImageButton thumbsUp_rate;
		ImageButton thumbsDown_rate;
		TextView item_name;
		TextView item_price;
		TextView item_quantity;
		TextView item_removed;
	}
	
	@Override
	protected View newView(int position, ViewGroup parent, CartItem item) {
		viewHolder holder = new viewHolder();
		View view = mInflater.inflate(R.layout.receipt_order_item, parent, false);
		
		holder.item_image = (ImageButton) view.findViewById(R.id.resto_item_img);
		holder.thumbsUp_btn = (ImageButton) view.findViewById(R.id.thumbsUp_btn);
		holder.thumbsDown_btn = (ImageButton) view.findViewById(R.id.thumbsDown_btn);
		holder.thumbsUp_rate = (ImageButton) view.findViewById(R.id.thumbsUpRate);
		holder.thumbsDown_rate = (ImageButton) view.findViewById(R.id.thumbsDownRate);
		holder.item_name = (TextView) view.findViewById(R.id.order_name_textView);
		holder.item_price = (TextView) view.findViewById(R.id.order_price);
		holder.item_quantity = (TextView) view.findViewById(R.id.quant_order_textView);
		holder.item_removed = (TextView) view.findViewById(R.id.item_removed);
		

		// bindView repeats these two calls, so a recycled row also gets the visibility and photo
		// of its new item.
		showThumbs(item, holder);
		showPhoto(item, holder);
		
		view.setTag(holder);
		return view;
	}
	
	
	/**
	 * menu_item_id below 1 marks an item removed from the menu: all controls and the photo are
	 * hidden and the removed label is shown; any other item shows the photo and hides the label. A positive rating shows only the up marker, a
	 * negative one only the down marker. No note shows both buttons.
	 */
	private void showThumbs(CartItem item, viewHolder holder){
		//removed from menu, show "unavailable" graphic
		if(item.menu_item_id  < 1){
			holder.thumbsDown_btn.setVisibility(View.INVISIBLE);
			holder.thumbsUp_btn.setVisibility(View.INVISIBLE);
			holder.thumbsUp_rate.setVisibility(View.INVISIBLE);
			holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
			holder.item_image.setVisibility(View.INVISIBLE);
			holder.item_removed.setVisibility(View.VISIBLE);
		}else{
			holder.item_image.setVisibility(View.VISIBLE);
			// GONE lets the layout drop the label's space, while the controls above use INVISIBLE
			// and keep theirs.
			holder.item_removed.setVisibility(View.GONE);
			if(item.getNote()!= null){
				if(item.getNote().getRating()>0){
					holder.thumbsDown_btn.setVisibility(View.INVISIBLE);
					holder.thumbsUp_btn.setVisibility(View.INVISIBLE);
					holder.thumbsUp_rate.setVisibility(View.VISIBLE);
					holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
				}else if(item.getNote().getRating() < 0){
					holder.thumbsDown_btn.setVisibility(View.INVISIBLE);
					holder.thumbsUp_btn.setVisibility(View.INVISIBLE);
					holder.thumbsDown_rate.setVisibility(View.VISIBLE);
					holder.thumbsUp_rate.setVisibility(View.INVISIBLE);
				}else{
					// A note with rating 0 shows both buttons together with the up marker.
					holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
					holder.thumbsUp_rate.setVisibility(View.VISIBLE);
					holder.thumbsDown_btn.setVisibility(View.VISIBLE);
					holder.thumbsUp_btn.setVisibility(View.VISIBLE);
				}
			}
			else{
				holder.thumbsDown_btn.setVisibility(View.VISIBLE);
				holder.thumbsDown_rate.setVisibility(View.INVISIBLE); 
				holder.thumbsUp_btn.setVisibility(View.VISIBLE); 
				holder.thumbsUp_rate.setVisibility(View.INVISIBLE); 
			}
			
		}
	}
	
	private void showPhoto(CartItem item, viewHolder holder){
		// With a photo, the ImageWorker loads the small photo URL into the image button; without
		// one, the add-photo drawable is shown instead.
		if(item.getPhoto()!=null){
			mImageWorker.loadImage(item.getPhoto().getSmall_photo_url(), holder.item_image);
		}else{
			holder.item_image.setImageResource(R.drawable.addphoto);
		}
	}
	
	
	

	@Override
	protected void bindView(View v, CartItem item, int pos) {
		viewHolder holder = (viewHolder) v.getTag();
		
		// When the name is null, the description is shown instead.
		if(item.name!= null)
			holder.item_name.setText(item.name);
		else
			holder.item_name.setText(item.description);
		
		// A price of 4.5 is shown as "$4.50"; String.format uses the default locale, so the
		// decimal separator can vary.
		holder.item_price.setText(String.format("$%.2f", item.price));
		holder.item_quantity.setText("(" + item.quantity + ")");

		// Reattaching the same shared listener on every bind is harmless, since it replaces the
		// previous one.
		setListener(holder);
		
		// Tags are rewritten on every bind because a recycled row can show a different position,
		// and the click listener reads the item index from them.
		v.findViewById(R.id.resto_item_img).setTag(pos);
		v.findViewById(R.id.thumbsDown_btn).setTag(pos);
		v.findViewById(R.id.thumbsUp_btn).setTag(pos);
		v.findViewById(R.id.thumbsDownRate).setTag(pos);
		v.findViewById(R.id.thumbsUpRate).setTag(pos);

		showThumbs(item, holder);
		showPhoto(item, holder);
	}

    private void setListener(viewHolder holder) {
    	
    	holder.item_image.setOnClickListener(mAddComment);
    	holder.thumbsUp_btn.setOnClickListener(mAddComment);
    	holder.thumbsDown_btn.setOnClickListener(mAddComment);
    	holder.thumbsUp_rate.setOnClickListener(mAddComment);
    	holder.thumbsDown_rate.setOnClickListener(mAddComment);
    }

    
    
}
