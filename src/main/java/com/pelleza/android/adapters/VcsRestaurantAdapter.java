/*
 * Lists restaurants as two-line rows with an arrow. An open restaurant shows its address; one
 * closed to ordering shows its name struck through, a warning line in a red tone and no arrow.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.Restaurant;

import java.util.List;

public class VcsRestaurantAdapter extends BaseAdapter<Restaurant> {

    public VcsRestaurantAdapter(Context context, List<Restaurant> vcsRestaurants) {
        super(context, 0, vcsRestaurants);
    }

    @Override
    protected View newView(int position, ViewGroup parent, Restaurant restaurant) {
        View row = mInflater.inflate(R.layout.lst_view_two_line_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) row.findViewById(R.id.menu_item_name);
        holder.desc = (TextView) row.findViewById(R.id.menu_item_desc);
        holder.item_arrow = (ImageView) row.findViewById(R.id.menu_item_arrow);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View row, Restaurant restaurant, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();

        // A restaurant counts as closed when capped equals exactly 0.01 or isCheckout is set. Both
        // branches set every styled property because rows are recycled and would otherwise keep
        // the previous restaurant's strike-through, color or hidden arrow.
        if (restaurant.capped == 0.01 || restaurant.isCheckout) {
           holder.name.setText(restaurant.name);
           holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
           holder.desc.setText("Ordering closed: restaurant limit reached");
           holder.desc.setTextColor(Color.rgb(255, 86, 48));
           holder.item_arrow.setVisibility(View.GONE);
        } else {
            holder.name.setText(restaurant.name);
            // Clearing only the strike-through bit leaves the text view's other paint flags as
            // they were.
            holder.name.setPaintFlags(holder.name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            holder.desc.setText(restaurant.address);
            holder.desc.setTextColor(Color.GRAY);
            holder.item_arrow.setVisibility(View.VISIBLE);
        }
    }

    private static class ViewHolder {

        TextView name;
        TextView desc;
        ImageView item_arrow;

    }

}
