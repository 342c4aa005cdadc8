/*
 * Lists the cuisines from the filter's cuisine list, each row with a checkbox tied to the filter's
 * selected-cuisine list. Checking a box adds the cuisine and unchecking removes it. All three list
 * operations match entries by name, not by object identity, so two distinct objects with the same
 * name count as one selection.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;

import java.util.List;

public class CuisinesAdapter extends BaseAdapter<CuisineType> {

	public Filters mFilter;

	public CuisinesAdapter(Context context, Filters mFilter) {
		super(context, 0, mFilter.getCuisineFilter().getList());

		this.mFilter = mFilter;
	}

	@Override
	protected View newView(int position, ViewGroup parent, CuisineType item) {
		View view = mInflater.inflate(R.layout.filter_cuisine_row, parent,
				false);
		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) view.findViewById(R.id.cuisine_type);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View convertView, final CuisineType cuisine,
			int position) {
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.check = ((CheckBox) convertView
				.findViewById(R.id.cuisine_checkBox));

		// The new listener is attached before setChecked. On a recycled row, setChecked therefore
		// fires this row's listener, which acts on the current cuisine and not on the row's
		// previous one.
		holder.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							addToList(cuisine);
						} else {
							removeToList(cuisine);
						}
					}
				});

		holder.check.setChecked(findInSelected(cuisine));

		// A count of -1 shows the name alone; any other count is appended, as in "Thai (12)".
		if (cuisine.count == -1) {
			holder.name.setText(cuisine.name);
		} else {
			holder.name.setText(cuisine.name + " (" + cuisine.count + ")");
		}

	}

	/**
	 * The cuisine is added, and flagged checked, only when no selected entry has the same name, so
	 * checking a box twice leaves a single entry.
	 */
	public void addToList(CuisineType cuisine) {
		boolean existe = false;
		for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++) {
			if (cuisine.name.equals(mFilter.getCuisineFilterSelected().get(i).name)) {
				existe = true;
			}
		}
		if (existe != true) {
			cuisine.setChecked(true);
			mFilter.getCuisineFilterSelected().add(cuisine);
		}
	}

	/**
	 * Every selected entry with the same name is removed, and the cuisine's checked flag is
	 * cleared.
	 */
	public void removeToList(CuisineType cuisine) {
		for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++) {

			if (cuisine.name.equals(mFilter.getCuisineFilterSelected().get(i).name)) {
				cuisine.setChecked(false);
				mFilter.getCuisineFilterSelected().remove(i);
			}
		}
	}

	public boolean findInSelected(CuisineType cuisine) {
		boolean selected = false;

		List<CuisineType> selectedCuisines = mFilter.getCuisineFilterSelected();

		// A null selected list means nothing is selected.
		if (selectedCuisines != null) {
			for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++) {
				// Matches by name, as addToList and removeToList do.
				if (cuisine.name.equals(mFilter.getCuisineFilterSelected().get(i).name)) {
					selected = true;
				}
			}
		}

		return selected;
	}

	private static class ViewHolder {
		TextView name;
		CheckBox check;
	}
}
