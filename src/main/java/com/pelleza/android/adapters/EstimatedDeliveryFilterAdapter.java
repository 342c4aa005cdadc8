package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.EstimatedDeliveryFilter;
import com.pelleza.android.model.Filters;

/**
 * Shows estimated-delivery options as radio rows. The option labels passed to the base adapter set
 * the row count. The text of each row comes from the enum constant at that position through
 * label_option(). A row is checked when its constant equals the filter's selected value.
 */
public class EstimatedDeliveryFilterAdapter extends BaseAdapter<String>{
	ViewHolder holder = new ViewHolder();
	private Filters mFilter;

	public EstimatedDeliveryFilterAdapter(Context context, Filters mFilter){
		super(context, 0, mFilter.getEstimatedDeliveryFilter().getOptionLabels());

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
	protected void bindView(View convertView, final String options, final int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		EstimatedDeliveryFilter.options[] options_array = EstimatedDeliveryFilter.options.values();
		// Row 2 shows values()[2].label_option(), so the list passed to the base adapter must not
		// be longer than the enum.
		holder.name.setText(options_array[position].label_option());

		if(options_array[position] == mFilter.getEstimatedDeliveryFilterSelected()) {
			holder.radio.setChecked(true);
		}else{
			holder.radio.setChecked(false);
		}
	}

	private static class ViewHolder {
		TextView name;
		RadioButton radio;
	}
}
