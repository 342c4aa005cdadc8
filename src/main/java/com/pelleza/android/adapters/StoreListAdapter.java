/*
 * Adapts a list of Location objects to rows built from the bar_list_item layout. getView reuses a
 * recycled row when the list offers one; otherwise newView inflates a new row. newView looks up
 * the row's child views once and keeps them in a ViewHolder stored as the row's tag. Every row,
 * new or reused, is then passed to bindView with the item at its position.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.R;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<Location> {

    private ImageFetcher mWorker;
    private LayoutInflater mInflater;

    private View.OnClickListener mStarredsListener;
    private BarsListener mBarsListener;

    public StoreListAdapter(Context context, List<Location> bars) {
        // getView is overridden and inflates its own layout, so the -1 resource id is not used for
        // list rows.
        super(context, -1, bars);
        mInflater = LayoutInflater.from(context);

        mStarredsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };

    }

    public static interface BarsListener {
        public void onMarkAsFavorite(Location bar, boolean isFavorite);
    }

    /**
     * Holds one row's child views, found once in newView and kept as the row's tag so later binds
     * need no findViewById calls.
     */
    protected static class ViewHolder {
        TextView name;
        TextView desc;

        TextView estDelivery;
        TextView foodCategory;
        ImageView picture;
        ProgressBar progress;
        ImageView starred;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        // A non-null convertView may still show another position's data, so both paths go through
        // bindView.
        if (convertView == null) {
            v = newView(position, parent, getItem(position));
        } else {
            v = convertView;
        }
        bindView(v, getItem(position), position);
        return v;

    }

    private View newView(int position, ViewGroup parent, Location l) {
        // Inflating with a null parent means the root element's layout_ attributes from
        // bar_list_item are not applied.
        View row = mInflater.inflate(R.layout.bar_list_item, null);
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) row.findViewById(R.id.barListName);
        holder.desc = (TextView) row.findViewById(R.id.barListAddress);
        holder.picture = (ImageView) row.findViewById(R.id.barPic);
        holder.progress = (ProgressBar) row.findViewById(R.id.barProgress);
        holder.estDelivery = (TextView) row.findViewById(R.id.barListEstimatedDelivery);
        holder.foodCategory = (TextView) row.findViewById(R.id.barListFoodType);
        holder.starred = (ImageView) row.findViewById(R.id.starred_btn);

        row.setTag(holder);
        return row;
    }

    private void bindView(View row, Location l, int position) {
    }

    public void setBarListener(BarsListener bl) {
        mBarsListener = bl;
    }
}
