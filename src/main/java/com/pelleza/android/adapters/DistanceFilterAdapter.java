package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.Filters;

/**
 * Shows the distance option labels as radio rows. The row whose DistanceFilter.options constant,
 * taken at the same position, equals the filter's selected distance is checked. Until the distance
 * options' changed flag is set, bindView leaves each radio button's checked state as it was.
 */
public class DistanceFilterAdapter extends BaseAdapter<String> {

	ViewHolder holder = new ViewHolder();
	private Filters mFilter;

	public DistanceFilterAdapter(Context context, Filters mFilter) {
		super(context, 0, mFilter.getDistanceFilterOptions().getOptionLabels());

		this.mFilter = mFilter;
	}

	@Override
	protected View newView(int position, ViewGroup parent, String item) {

		View view = mInflater.inflate(R.layout.filter_option_item, parent, false);

		holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.filter_option_name);
		holder.radio = (RadioButton) view.findViewById(R.id.filter_option_radio_button);
		// A non-focusable radio button leaves taps to the list row.
		holder.radio.setFocusable(false);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View convertView, final String options, int position) {

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.name.setText((CharSequence) mFilter.getDistanceFilterOptions().getOptionLabels().get(
				position));

		// Positions map to enum ordinals, so the option labels and options.values() must be in the
		// same order.
		final DistanceFilter.options[] options_array = DistanceFilter.options.values();


		if(mFilter.getDistanceFilterOptions().changed) {
			if (options_array[position] == mFilter.getDistanceFilterSelected()) {
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
			}
		}
	}

	private static class ViewHolder {
		TextView name;
		RadioButton radio;
	}
}
