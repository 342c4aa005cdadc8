/*
 * Displays menu items with name, price, optional description, a recommended badge, a thumbnail and
 * a favorite star. Stock comes from an inventory list set by the caller: items whose inventory
 * quantity is below one get an out-of-stock suffix. Star taps are passed to a MenuListListener,
 * and thumbnails are loaded by an ImageFetcher created in the constructor.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter<MenuItem> {
	private final String tag = getClass().getSimpleName();
	public ImageFetcher mImageWorker;
	private String baseUrl;
	private static class ViewHolder {
		TextView name;
		TextView desc;
		TextView price;
		ImageView recommended;
		ImageView image_item;
	}
	
	public interface MenuListListener {
        void onFavoriteChanged(MenuItem item, int position, boolean favorite);
    }
	private MenuListListener listener;
	
	public MenuAdapter(Context context, List<MenuItem> categories, MenuListListener listener) {
		super(context, 0, categories);
		this.listener = listener;
		getImageLogo();
		baseUrl = AppUtils.getBaseDomain(getContext());
	    // Prefixes the domain from AppUtils with the https scheme.
	    baseUrl = "https://" + baseUrl;
	}
	
    private View.OnClickListener mStarredsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // bindView stores the row position as the star's tag, so the click can look up the
            // item. The listener receives the toggled value, and the adapter does not change the
            // item itself.
            Integer tag = (Integer) v.getTag();
            MenuItem item = getItem(tag);
            if (item != null && listener != null) {
                listener.onFavoriteChanged(item, tag, !item.isFavorite());
            }
        }
    };
	
	@Override
	protected View newView(final int position, ViewGroup viewGroup, MenuItem item) {
		View v = mInflater.inflate(R.layout.lst_menu_item, viewGroup, false);

		// The holder is stored as the view's tag so bindView can reuse these lookups.
		ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.menu_item_name);
        holder.desc = (TextView) v.findViewById(R.id.menuItemDesc);
        holder.price = (TextView) v.findViewById(R.id.menuItemPrice);
        holder.image_item = (ImageView) v.findViewById(R.id.menu_item_image);
       holder.recommended = (ImageView) v.findViewById(R.id.recommended);
        if (calculateRecommended(item))//show this item if at least 70% of its 10+ ratings are positive
        {
        	holder.recommended.setVisibility(View.VISIBLE);
        } else {
        	holder.recommended.setVisibility(View.GONE);
        }
        
        if (item.getSmall_photo_url() != null) {
        	if (mImageWorker==null) {
    			Log.e(tag, "the image worker is null");
    			holder.image_item.setVisibility(View.GONE);
    		} else {
    			holder.image_item.setColorFilter(0);
    			mImageWorker.loadImage(item.getSmall_photo_url(), holder.image_item);
    		}
		} else {
			holder.image_item.setVisibility(View.GONE);
		}

		
		v.setTag(holder);
		return v;
	}

	/*
	 * Returns whether this item is recommended or not
	 */
	public boolean calculateRecommended(MenuItem item) 
	{
		// An item with fewer than ten notes, or with null notes, is never recommended. Otherwise
		// the share of ratings above zero is computed; for example, 7 of 10 gives 70.0 and passes,
		// while 13 of 20 gives 65.0 and fails.
		boolean range=false;
		if (item.getNotes()!=null && item.getNotes().size()>=10)
		{
			int numOfRatings=item.getNotes().size();
			int numOfRatingeBiggerThanZero=0;
			int leastPercentage=70;
			
			for (int i=0;i<item.getNotes().size();i++)
			{
				if(item.getNotes().get(i).getRating()>0)
				{
					numOfRatingeBiggerThanZero++;
				}
			}
			
			double percentageGiven=(double)(numOfRatingeBiggerThanZero * 100)/item.getNotes().size();
			if(numOfRatings>0 && numOfRatingeBiggerThanZero>0&& (percentageGiven >=leastPercentage))
			{
				range=true; // show this item as recommended
			}
		}
		
		return range;
	}

    @Override
    protected void bindView(View v, MenuItem item, int position) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        if (isAvailable(item.getId())) {
			holder.name.setText(item.getName());
		} else {
			holder.name.setText(item.getName() + " (TEMPORARILY OUT OF STOCK)");
		}
        String price=item.getFormatted_price();
      
        // A dollar sign is put in front of the formatted price.
        holder.price.setText("$"+price);
        View star = v.findViewById(R.id.starred_btn);
        star.setTag(position);
        star.setSelected(item.isFavorite());
        star.setOnClickListener(mStarredsListener);
        
        if(item.getDescription()!=null && item.getDescription().length()>0){
	        holder.desc.setText(item.getDescription());
	        holder.desc.setVisibility(View.VISIBLE);
        }else {
	        holder.desc.setVisibility(View.GONE);}
        if (calculateRecommended(item))//show this item if at least 70% of its 10+ ratings are positive
        {
        	holder.recommended.setVisibility(View.VISIBLE);
        } else {
        	holder.recommended.setVisibility(View.GONE);
        }
        if (item.getSmall_photo_url() != null) {
        	
        	if (mImageWorker==null) {
    			Log.e(tag, "the image worker is null");
    			holder.image_item.setVisibility(View.GONE);
    		} else {
    			// Visibility is set back to visible because a recycled view may have hidden the
    			// image for an earlier item.
    			holder.image_item.setVisibility(View.VISIBLE);
    			holder.image_item.setColorFilter(0);
    			mImageWorker.loadImage(item.getSmall_photo_url(), holder.image_item);
    		}
		} else {
			holder.image_item.setVisibility(View.GONE);
		}
    }
    
    private ArrayList<GetStoreInventoryResult.Inventory.Availability> availability;
	private ArrayList<GetStoreInventoryResult.Inventory> inventory;

	/**
	 * Looks only at the first inventory entry. An item counts as unavailable when any matching
	 * availability record has a quantity below one. It counts as available when there is no
	 * inventory or no matching record. Ids are compared as strings.
	 */
	public boolean isAvailable(String id) {
		if (inventory!=null && inventory.size()>0) {
			GetStoreInventoryResult.Inventory getInventory= inventory.get(0);
			availability= getInventory.availability;
			for (GetStoreInventoryResult.Inventory.Availability itemAvailability : availability) {
				if (String.valueOf(itemAvailability.menu_item_id).equals(id)) {
					if (itemAvailability.quantity<1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public void setInventory(ArrayList<GetStoreInventoryResult.Inventory> inventory) {
		this.inventory = inventory;
	}

	private void getImageLogo() {
		// Thumbnails are fetched at 50 by 50 and cached under the name "restoImage", with a
		// fade-in on load.
		mImageWorker = new ImageFetcher(getContext(), 50, 50);
		mImageWorker.setImageCache(new ImageCache(getContext(), "restoImage"));
		mImageWorker.setImageFadeIn(true);	
	
	}
}
