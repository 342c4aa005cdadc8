/*
 * Shows the rating filter as radio rows, where row positions map to RatingFilter.options.values().
 * Row 0 uses an "Any" layout, and the other rows use a layout whose rating bar shows the option's
 * value as stars out of five. The radio state is set only in newView, compared against the option
 * selected in Filters; bindView leaves rows unchanged.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.RatingFilter;

public class RatingFilterAdapter extends BaseAdapter<String> {

	private static class ViewHolder {
		TextView name;
		RatingBar rating;
		RadioButton radio;
	}
	
	ViewHolder holder = new ViewHolder();
	
	private Filters mFilter;
	

	public RatingFilterAdapter(Context context, Filters filters) {
		super(context, 0, filters.getRatingFilter().getOptionLabels());
		mFilter = filters;
	}


	@Override
	protected View newView(int position, ViewGroup parent, String label) {
		RatingFilter.options[] rates = RatingFilter.options.values();
		View view;
			
		// getItemViewType returns 0 only for position 0, so only the first row gets the "Any"
		// layout.
		if (getItemViewType(position) == 0){
				
			view = mInflater.inflate(R.layout.filter_option_item, parent, false);
						
			holder.name = (TextView) view.findViewById(R.id.filter_option_name);
			holder.radio =	(RadioButton) view.findViewById(R.id.filter_option_radio_button);
						
			// A focusable child can keep the list row from receiving item clicks, so the radio is
			// made non-focusable.
			holder.radio.setFocusable(false);

			holder.name.setText("Any");
			holder.radio.setEnabled(true);

			// The radio is checked when this row's enum option equals the one selected in Filters.
			if(rates[position].equals(mFilter.getRatingOptionSelected())){		
				holder.radio.setChecked(true);
			}else{
				holder.radio.setChecked(false);
			}

		}
			
		else{
			
			view = mInflater.inflate(R.layout.filter_rating_item, parent, false);
			
			holder.rating = (RatingBar) view.findViewById(R.id.ratingBar_option);
			holder.radio =	(RadioButton) view.findViewById(R.id.filter_rating_option_radio_button);
			
			
			holder.radio.setFocusable(false);
			
			holder.rating.setNumStars(5);
		
			// The option's value is shown as filled stars; a value of 3 fills three of the five
			// stars.
			holder.rating.setRating(rates[position].getValue());
			holder.radio.setEnabled(true);
			
			if(rates[position].equals(mFilter.getRatingOptionSelected())){		
				holder.radio.setChecked(true);
			}else{
				holder.radio.setChecked(false);
			}
			
		}
			
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View v, String label, int position) {
	

	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gets type 0 and all other rows get type 1, matching the type count of 2.
		if(position == 0){
			return 0;
		}else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	

}
