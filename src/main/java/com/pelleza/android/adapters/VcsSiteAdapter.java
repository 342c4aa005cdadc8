/*
 * Lists VcsSite objects in rows built from lst_vcs_site_item, with newView caching the two text
 * views in a ViewHolder and bindView filling them.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.VcsSite;

import java.util.List;

public class VcsSiteAdapter extends BaseAdapter<VcsSite> {

    private static class ViewHolder {

        TextView name;
        TextView desc;

    }

    public VcsSiteAdapter(Context context, List<VcsSite> vcsSites) {
        super(context, 0, vcsSites);
    }

    @Override
    protected View newView(int position, ViewGroup parent, VcsSite siteVcs) {
        View row = mInflater.inflate(R.layout.lst_vcs_site_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) row.findViewById(R.id.menu_item_name);
        holder.desc = (TextView) row.findViewById(R.id.menu_item_desc);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View row, VcsSite siteVcs, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        // The site's address label goes on the main line and the site name on the second one, so
        // each site needs a non-null address.
        holder.name.setText(siteVcs.address.label);
        holder.desc.setText(siteVcs.name);
    }

}
