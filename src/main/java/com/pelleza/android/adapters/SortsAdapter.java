/*
 * Lists sort options as rows with a radio button and the option's name, taking the checked state
 * from each SortType. For takeout, rows at positions 2 and 4 are drawn in gray and reported as
 * disabled through isEnabled.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.SortType;

import java.util.List;

public class SortsAdapter extends BaseAdapter<SortType> {

	ViewHolder holder = new ViewHolder();
	private Service.ServiceType mServiceType;
	
	public SortsAdapter(Context context, List<SortType> types) {
		super(context, 0, types);
	}

	@Override
	protected View newView(int i, ViewGroup vg, SortType item) {

		View v = mInflater.inflate(R.layout.sort_item, vg, false);

		holder.name = (TextView) v.findViewById(R.id.sort_type);
		holder.radio = (RadioButton) v.findViewById(R.id.radio_button_option);
		// Not focusable, so taps go to the list row rather than the radio button.
		holder.radio.setFocusable(false);
		holder.item = item;
		// The row's look is set here from the item, once per inflated view.
		holder.radio.setChecked(item.checked);
		holder.name.setText(item.name);

		// positions 2 and 4 do not apply to takeout
		if (mServiceType.equals(Service.ServiceType.takeout) && (i == 2 || i == 4 )) {
			holder.name.setTextColor(Color.GRAY);
			holder.radio.setSelected(false);
		}

		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindView(View v, SortType data, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
	}

	/**
	 * Must be called before the list draws or asks isEnabled, since both call equals on this
	 * field.
	 */
	public void setServiceType(Service.ServiceType serviceType) {
		this.mServiceType = serviceType;
	}

	@Override
	public boolean isEnabled(int position) {
		
		// Matches the gray rows drawn in newView; a ListView delivers no item clicks for disabled
		// positions.
		if(mServiceType.equals(Service.ServiceType.takeout)  && (position == 2 || position == 4 )){
			return false;
		}
		
		return true;
	}

	
	private static class ViewHolder {
		TextView name;
		RadioButton radio;
		SortType item;
	}
}
