/*
 * Builds the rows of a filter settings list: two checkbox rows (open now, free delivery) and six
 * rows that show a filter name next to its current choice. Selections are kept in one Filters
 * object that bindView reads to fill each row and onCheckedChanged writes when a checkbox is
 * toggled. Callers must set the service type before rows are bound, because several branches read
 * it, and the two enable flags decide which rows are greyed or blocked. Row positions are fixed by
 * the static list, so isEnabled can test positions directly.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.FilterType;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FiltersAdapter extends BaseAdapter<FilterType> implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Controls the free-delivery row: when false, that checkbox is greyed, disabled and shown
	 * unchecked.
	 */
	boolean enable = true;
	/**
	 * Controls the open-now row and the "Estimated Delivery" row (position 7); when false, both
	 * are greyed and position 7 cannot be clicked.
	 */
	boolean ASAPOrLater=true;
	public boolean var=true;

	private Service.ServiceType mServiceType;
	private	double mRadius=-1;
	
	private static class ViewHolder {
		TextView name;
		TextView choice;
		CheckBox check;
	}
	/**
	 * Holds every selection shown by the rows; bindView reads it and onCheckedChanged and
	 * setRadius write into it.
	 */
	private Filters mFilter = Filters.newInstance();
	/**
	 * Distance label for takeout, such as "3.0 miles"; an empty string means bindView falls back
	 * to the selected distance option's label.
	 */
	private String mRadiusTakeOut="";
	
	/**
	 * List order is relied on by isEnabled: index 3 is "Distance" and index 7 is "Estimated
	 * Delivery". The count value picks the row layout in getItemViewType.
	 */
	private static final List<FilterType> filters = new ArrayList<FilterType>() {
		{
			add(new FilterType("Open now", 0));// 0 means that is a CheckBox option
			add(new FilterType("Free Delivery", 0));
			add(new FilterType("Cuisine", 1));
			add(new FilterType("Distance", 1));
			add(new FilterType("Prices",1));
			add(new FilterType("Rating review from yelp", 1));
			add(new FilterType("Delivery Minimum", 1));
			add(new FilterType("Estimated Delivery", 1));
		}
	};

	public FiltersAdapter(Context context) {
		// The shared static list is the adapter's data, and the resource id 0 is passed because
		// newView inflates its own layouts.
		super(context, 0, filters);
	}
	
	public void setEnableOpenNow(boolean openNow){
		ASAPOrLater=openNow;
	}
	public void setEnableFreeDelivery(boolean freeDelivery){
		enable=freeDelivery;
	}
	/**
	 * Stores the range in the distance options and builds a takeout label only when the range is
	 * positive, the service is takeout, the distance options are not marked changed and the
	 * selected distance is "any". For example, 2.5 gives "2.5 miles" and 1 gives "1.0 mile". In
	 * every other case the label is cleared. With a positive range, the service type must already
	 * be set, since it is dereferenced.
	 */
	public void setRadius(double range){
		this.mFilter.getDistanceFilterOptions().mRadius=range;
		if(this.mFilter.getDistanceFilterOptions().mRadius>0 && this.mServiceType.equals(Service.ServiceType.takeout) && !this.mFilter.getDistanceFilterOptions().changed) {
			if(this.mFilter.getDistanceFilterSelected().toString().equals(DistanceFilter.options.any.toString())) {
				this.toStringDistance(this.mFilter.getDistanceFilterOptions().mRadius);
			} else {
				mRadiusTakeOut = "";
			}
		} else {
			mRadiusTakeOut = "";
		}
	}
	public double getRadius(){
		return mRadius;
	}
	
	public void setServiceType(Service.ServiceType type){
		this.mServiceType=type;
	}
	
	@Override
	protected View newView(int position, ViewGroup parent, FilterType item) {
		View view;
		final int type = getItemViewType(position);
		// The new holder is kept in the shared holder field, which bindView and
		// enable/disableFilter then work through instead of the view's tag.
		holder = new ViewHolder();
		switch (type) {
		case 0:
			view = mInflater.inflate(R.layout.filter_row_checkbox, parent, false);
			holder.name = (TextView) view.findViewById(R.id.Filter_type_option);
			holder.check = (CheckBox) view.findViewById(R.id.Filter_checked);
			break;
		default:
			view = mInflater.inflate(R.layout.filter_row, parent, false);
			holder.name = (TextView) view.findViewById(R.id.Filter_type);
			holder.choice = (TextView) view.findViewById(R.id.Filter_choice);
			
				// A new "Estimated Delivery" row starts greyed when open-now is off, matching
				// isEnabled for position 7.
				if (item.name.toLowerCase(Locale.US).equals("estimated delivery")&& !ASAPOrLater) {
					disableFilter();
				} else {
					if (item.name.toLowerCase(Locale.US).equals("distance")) {
						this.mServiceType.toString().equals(Service.ServiceType.delivery.toString());
					}}
				
		}
		view.setTag(holder);
		return view;
	}
	
	/**
	 * Both enableFilter and disableFilter recolour whichever views the shared holder field points
	 * to at that moment, and only when both name and choice are set, so checkbox rows are never
	 * touched.
	 */
	public void enableFilter(){
		if(holder.name!=null && holder.choice!=null){
		holder.name.setTextColor(Color.BLACK);
		holder.choice.setTextColor(Color.BLACK);
		}
	}
	public void disableFilter(){
		if(holder.name!=null && holder.choice!=null){
			holder.name.setTextColor(Color.GRAY);
			holder.choice.setTextColor(Color.GRAY);
			}
	}

	public int getFiltersCount(){
		return filters.size();
	}
	ViewHolder holder;
	
	@Override
	public boolean isEnabled(int position) {
		// Position 7 is "Estimated Delivery" and position 3 is "Distance". Distance cannot be
		// clicked for delivery, where bindView forces it to "Any".
		if(position == 7 && !ASAPOrLater){
			disableFilter();
			return false;
		} else if(position==3 && this.mServiceType.toString().equals(Service.ServiceType.delivery.toString())) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void bindView(View v, FilterType item, int position) {
		final int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (filters.get(position).name.equals("Free Delivery")) {
				holder.check = (CheckBox) v.findViewById(R.id.Filter_checked);
				// The listener is attached before setChecked, so a state change made below is also
				// written into mFilter. On a disabled row, a box that was checked therefore clears
				// the stored flag.
				holder.check.setOnCheckedChangeListener(this);
				holder.check.setTag("delivery_free");
				holder.name = (TextView) v
						.findViewById(R.id.Filter_type_option);
				holder.name.setText(filters.get(position).getChoice());
				if (enable) {
					holder.name.setTextColor(Color.BLACK);
					holder.check.setEnabled(true);
					holder.check.setChecked(mFilter.getFreeDelivery());
				} else {
					holder.name.setTextColor(Color.GRAY);
					holder.check.setEnabled(false);
					holder.check.setChecked(false);
				}
			} else if (filters.get(position).name.equals("Open now")) {
				holder.check = (CheckBox) v.findViewById(R.id.Filter_checked);
				holder.check.setOnCheckedChangeListener(this);
				holder.check.setTag("open_now");
				holder.name = (TextView) v
						.findViewById(R.id.Filter_type_option);
				holder.name.setText(filters.get(position).getChoice());
				if (ASAPOrLater) {
					holder.name.setTextColor(Color.BLACK);
					holder.check.setEnabled(true);
					holder.check.setChecked(mFilter.getOpenNow());
				} else {
					holder.name.setTextColor(Color.GRAY);
					holder.check.setEnabled(false);
					holder.check.setChecked(false);
				}
			}
			break;
		case 1:
			holder.name = (TextView) v.findViewById(R.id.Filter_type);
			holder.name.setText(filters.get(position).getChoice());
			
			holder.choice = (TextView) v.findViewById(R.id.Filter_choice);
			
			// Each branch is chosen by comparing the row's getChoice() value with a filter label.
			// Only the matching branch sets the choice text.
			if(filters.get(position).getChoice().equals("Cuisine")){
				holder.name = (TextView) v.findViewById(R.id.Filter_type);
				holder.name.setText(filters.get(position).getChoice());
				enableFilter();
				// When the cuisine selection is null, the choice text is left as it was.
				if(mFilter.getCuisineFilterSelected()!=null){
					if(mFilter.getCuisineFilterSelected().size()>0){
						String tmp=this.transformCuisinesSelectedToString();
						if(tmp.length()>0){
						holder.choice.setText(tmp);
						}
						else
						holder.choice.setText("All");
					}
					else
					{
						holder.choice.setText("All");
					}
				}
				
			}
			if(filters.get(position).getChoice().equals("Distance")){
				
				// A takeout radius label takes priority over the selected option's label.
				if(this.mFilter.getDistanceFilterOptions().mRadius>0 && this.mRadiusTakeOut.toString().length()>0) {
						holder.choice.setText(mRadiusTakeOut);
				} else {
					if(this.mFilter.getDistanceFilterSelected()!=null){
						holder.choice.setText(this.mFilter.getDistanceFilterSelected().label_option());
					}
				}
				
				// Delivery always overrides the distance: the row is greyed, shows "Any", and the
				// stored filter is reset to any.
				if(this.mServiceType.toString().equals(Service.ServiceType.delivery.toString())){
					disableFilter();
					holder.choice.setText("Any");
					this.mFilter.setDistanceFilter(DistanceFilter.options.any);
				}
				else
					enableFilter();
			}
			if(filters.get(position).getChoice().equals("Rating review from yelp")){
				holder.name = (TextView) v.findViewById(R.id.Filter_type);
				enableFilter();
			holder.name.setText(filters.get(position).getChoice());
				if(this.mFilter.getRatingOptionSelected()!=null){
					holder.choice.setText(this.mFilter.getRatingOptionSelected().label_option());
					
				}
			else
			{
				holder.choice.setText("Any");
			}
			}
			if(filters.get(position).getChoice().equals("Delivery Minimum")){
				holder.name = (TextView) v.findViewById(R.id.Filter_type);
			enableFilter();
			holder.name.setText(filters.get(position).getChoice());
				if(this.mFilter.getDeliveryMinFilterSelected()!=null){
					holder.choice.setText(this.mFilter.getDeliveryMinFilterSelected().label_option());
				}
			else
			{
				holder.choice.setText("All");
			}
			}
			if(filters.get(position).getChoice().equals("Estimated Delivery")){
				holder.name = (TextView) v.findViewById(R.id.Filter_type);
			holder.name.setText(filters.get(position).getChoice());
				if(this.mFilter.getEstimatedDeliveryFilterSelected()!=null){
					holder.choice.setText(this.mFilter.getEstimatedDeliveryFilterSelected().label_option());
				}
				else
				{
					holder.choice.setText("Any");
				}
			}
			if(filters.get(position).getChoice().equals("Prices")){
				holder.name = (TextView) v.findViewById(R.id.Filter_type);
			holder.name.setText(filters.get(position).getChoice());
			enableFilter();
				
				// The prices selection is read without a null check, so it must be non-null here.
				if(mFilter.getPricesFilterSelected().size()>0){
					String tmp=this.transformPricesSelectedToString();
					if(tmp.length()>0){
					holder.choice.setText(tmp);
					}
					else
					holder.choice.setText("Any");
				}
				else
				{
					holder.choice.setText("Any");
				}
			}
			break;
		}

	}
	public String toStringDistance(double miles){
		// below one mile the previous text is kept
		if(miles>1)
			mRadiusTakeOut=String.valueOf(miles)+" miles";
		else if (miles==1)
			mRadiusTakeOut=String.valueOf(miles)+" mile";
		return mRadiusTakeOut;
	}
	/**
	 * Joins the labels of the selected prices with ", ", so labels A and B give "A, B". An empty
	 * selection gives "", which bindView shows as "Any".
	 */
	public String transformPricesSelectedToString(){
		String res="";
		for(int i=0;i<this.mFilter.getPricesFilterSelected().size();i++){
			res+=mFilter.getPricesFilterSelected().get(i).label_option();
			if((i+1)!=mFilter.getPricesFilterSelected().size())
				res+=", ";
		}
		return res;
	}
	/**
	 * Joins the selected cuisine names the same way. An empty result makes bindView show "All".
	 */
	public String transformCuisinesSelectedToString(){
		String res="";
		for(int i=0;i<this.mFilter.getCuisineFilterSelected().size();i++){
			res+=mFilter.getCuisineFilterSelected().get(i).name;
			if((i+1)!=mFilter.getCuisineFilterSelected().size())
				res+=", ";
		}
		return res;
	}
	@Override
	public int getItemViewType(int position) {
		// Rows with count 0 use the checkbox layout (type 0) and all others use the
		// name-and-choice layout (type 1), which matches the two types from getViewTypeCount.
		return (filters.get(position).count == 0) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
		
		// The tags set in bindView route each checkbox to its own flag in mFilter. An untagged
		// button is ignored.
		if(buttonView.getTag() !=null){
			if(buttonView.getTag().equals("open_now")){
				this.mFilter.setOpenNow(isChecked);
			}
			else if(buttonView.getTag().equals("delivery_free")){
				this.mFilter.setFreeDelivery(isChecked);
			}
		}
			
		
	}

	
	
}
