/*
 * Shows the price filter as checkbox rows, one per option label of the Filters price filter, where
 * row positions line up with PricesFilter.options.values(). Checking or unchecking a row adds or
 * removes that option in the selected list held by the Filters object, which is changed in place.
 * bindView sets each row's label from the enum, stores the position on the checkbox and sets the
 * checked state from the selected list.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.PricesFilter;


public class PricesFilterAdapter extends BaseAdapter<String> {

	private static class ViewHolder {
		TextView name;
		CheckBox check;
	}
	/**
	 * One holder instance is shared by this adapter, and every newView call overwrites its fields.
	 */
	ViewHolder holder = new ViewHolder();
	

	private Filters mFilter;

	public PricesFilterAdapter(Context context, Filters filters) {
		super(context, 0, filters.getPricesFilter().getOptionLabels());
		mFilter = filters;
	}


	@Override
	protected View newView(final int poson, ViewGroup parent, String label) {

		View view = mInflater.inflate(R.layout.filter_row_checkbox, parent, false);
		
		holder.name = (TextView) view.findViewById(R.id.Filter_type_option);
		holder.check =	(CheckBox) view.findViewById(R.id.Filter_checked);
		// The listener is created once per inflated row and reads the current position from the
		// checkbox tag, so it stays right after the row is recycled.
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				
				// The row's current position, which bindView keeps in the checkbox's tag.
				int position = (Integer) buttonView.getTag();
				PricesFilter.options[] prices = PricesFilter.options.values();
				if (isChecked){
					addToList(prices[position]);
				}
				else {
					removeToList(prices[position]);
				}
			}
		});
		
		view.setTag(holder);
		
		return view;
	}

	@Override
	protected void bindView(View v, String label, int pos) {
		PricesFilter.options[] prices = PricesFilter.options.values();
		((TextView) v.findViewById(R.id.Filter_type_option)).setText(prices[pos].label_option());
		CheckBox check = (CheckBox) v.findViewById(R.id.Filter_checked);
		// The tag has to be set before setChecked, because setChecked can fire the listener, which
		// reads the tag. The add or remove that follows leaves the list as it is, since the new
		// state already matches it.
		check.setTag(pos);
		// Checked only if the row's option is in the price filter's selected list.
		check.setChecked(mFilter.getPricesFilterSelected().contains(prices[pos]));
	}

	public void addToList(PricesFilter.options label) {
		// The flag becomes 1 if an option with the same value is already selected, so duplicates
		// are skipped.
		int flag = 0;
		for (int i=0; i< mFilter.getPricesFilterSelected().size(); i++){
			if(label.getValue() == mFilter.getPricesFilterSelected().get(i).getValue()){
				flag = 1;
			}
		}
		if(flag == 0){
			if(mFilter.getPricesFilterSelected().size() > 0){
				if (mFilter.getPricesFilterSelected().size() > 0){
					// A new option goes to the front only if its value is below the first entry;
					// otherwise it is appended. With [1, 3] selected, adding 2 gives [1, 3, 2].
					if( label.getValue() < mFilter.getPricesFilterSelected().get(0).getValue()){
						mFilter.getPricesFilterSelected().add(0, label);
					}
					else{
						mFilter.getPricesFilterSelected().add(label);
					}
				}
			}
			else{
				mFilter.getPricesFilterSelected().add(label);
			}
		}
	}

	public void removeToList(PricesFilter.options label) {
		for (int i=0; i< mFilter.getPricesFilterSelected().size(); i++){
			if(label.getValue() == mFilter.getPricesFilterSelected().get(i).getValue()){
				// remove(Object) drops the first entry equal to label, and the size check on each
				// pass keeps the index loop in bounds after the removal.
				mFilter.getPricesFilterSelected().remove(label);
			}
		}
	}	
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 gets its own view type; every other row shares type 1, matching the count of
		// 2 below.
		if(position == 0 ) {
			return 0;
		}
		else { 
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}	
}
