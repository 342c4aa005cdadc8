/*
 * Shows the delivery-minimum option labels as radio rows. The row whose options enum constant,
 * taken at the same position, equals the filter's selected value is checked. The label list and
 * the enum must share order, and the enum needs at least as many constants as there are labels.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.DeliveryMinimumFilter;
import com.pelleza.android.model.Filters;

public class DeliveryMinimumFilterAdapter extends BaseAdapter<String>{
	ViewHolder holder = new ViewHolder();
	/**
	 * bindView reads both the labels and the selection from this instance, not from the Filters
	 * passed to the constructor.
	 */
	private Filters mFilter = Filters.newInstance();

	public DeliveryMinimumFilterAdapter(Context context, Filters mFilter){
		super(context, 0, mFilter.getDeliveryMinFilter().getOptionLabels());
	}

	@Override
	protected View newView(int position, ViewGroup parent, String item) {
		View view = mInflater.inflate(R.layout.filter_option_item, parent, false);

		holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.filter_option_name);
		holder.radio = (RadioButton) view.findViewById(R.id.filter_option_radio_button);
		// A non-focusable radio button leaves taps to the list row instead of taking focus.
		holder.radio.setFocusable(false);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View convertView, final String options, final int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.name.setText((CharSequence) mFilter.getDeliveryMinFilter().getOptionLabels().get(position));

        // Row position doubles as the enum ordinal: row 0 is compared with values()[0], row 1 with
        // values()[1].
        if(DeliveryMinimumFilter.options.values()[position]
					== mFilter.getDeliveryMinFilterSelected()){
				holder.radio.setChecked(true);
			} else {
				holder.radio.setChecked(false);
        }
    }


	private static class ViewHolder {
		TextView name;
		RadioButton radio;
	}
}
