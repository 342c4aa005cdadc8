/*
 * Shows menu sections as rows holding the section name and an arrow. The arrow is visible only for
 * sections that contain items, and it is made INVISIBLE rather than GONE so that every row keeps
 * the same layout width.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.MenuSection;

import java.util.List;

public class MenuSectionAdapter extends BaseAdapter<MenuSection> {
	
	private static class ViewHolder {
		TextView name;
		ImageView arrow;
	}

	public MenuSectionAdapter(Context context, List<MenuSection> categories) {
		super(context, 0, categories);
	}
	
	
	
	@Override
	protected View newView(int position, ViewGroup viewGroup, MenuSection item) {
		View v = mInflater.inflate(R.layout.lst_section_item, viewGroup, false);

		ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.menu_item_name);
        holder.arrow = (ImageView) v.findViewById(R.id.menu_item_arrow);

		v.setTag(holder);
		return v;
	}
	

    @Override
    protected void bindView(View v, MenuSection item, int position) {
        // Reads back the holder that newView stored in the view's tag.
        final ViewHolder holder = (ViewHolder) v.getTag();
        
        holder.name.setText(item.getName());
        if (item.getItems() != null && item.getItems().size() > 0) {
        	holder.arrow.setVisibility(View.VISIBLE);
		} else {
        	holder.arrow.setVisibility(View.INVISIBLE);
		}
        
    }

}
