/*
 * Shows each VcsInstance as a two-line row, with its label on top and a sentence about its cutoff
 * and delivery below; newView caches the two text views in a ViewHolder and bindView fills them.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.VcsInstance;

import java.util.List;

public class VcsInstanceAdapter extends BaseAdapter<VcsInstance> {

    private static class ViewHolder {

        TextView name;
        TextView desc;

    }

    public VcsInstanceAdapter(Context context, List<VcsInstance> vcsInstances) {
        super(context, 0, vcsInstances);
    }

    @Override
    protected View newView(int position, ViewGroup parent, VcsInstance vcsInstance) {
        View row = mInflater.inflate(R.layout.lst_view_two_line_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) row.findViewById(R.id.menu_item_name);
        holder.desc = (TextView) row.findViewById(R.id.menu_item_desc);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View row, VcsInstance vcsInstance, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.name.setText(vcsInstance.label);

        // A delivery range, when present, takes the place of the single delivery time: a cutoff of
        // "10:30 AM" with a range of "12-1 PM" reads "10:30 AM Cutoff for a 12-1 PM Delivery".
        if (vcsInstance.getRangeDelivery() != null) {
            holder.desc.setText(vcsInstance.getCutoffTime() + " Cutoff for a " +
                vcsInstance.getRangeDelivery() + " Delivery");
        } else {
            holder.desc.setText(vcsInstance.getCutoffTime() + " Cutoff for a " +
                vcsInstance.getDeliveryTime() + " Delivery");
        }
    }

}
