/*
 * A frameless dialog that lists the options for one filter category, chosen by an int code: 3
 * distance, 5 rating, 6 delivery minimum, 7 estimated delivery. onCreateView builds the matching
 * adapter over the shared Filters and sets the title. A row tap maps its position to the
 * category's enum constant, stores it in the filter, records its value and label, then calls the
 * registered OnFilterSelected callback and dismisses. mFilter and mServiceType are static, so each
 * newInstance call replaces them for every instance.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.R;
import com.pelleza.android.adapters.DeliveryMinimumFilterAdapter;
import com.pelleza.android.adapters.DistanceFilterAdapter;
import com.pelleza.android.adapters.EstimatedDeliveryFilterAdapter;
import com.pelleza.android.adapters.RatingFilterAdapter;
import com.pelleza.android.model.DeliveryMinimumFilter;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.EstimatedDeliveryFilter;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.RatingFilter;
import com.pelleza.android.model.Service;

public class FilterOptionsFragment extends DialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    protected final String tag = FilterOptionsFragment.class.getSimpleName();

    private RatingFilterAdapter adapterf;
    private DistanceFilterAdapter adapterd;
    private DeliveryMinimumFilterAdapter adapterdm;
    private EstimatedDeliveryFilterAdapter adaptere;
    
    /**
     * Set to -1 in onCreateView, then set to the chosen option's value when a row is tapped.
     */
    private float type;
    private String choiceSelected;
    /**
     * Static, so newInstance resets it to a fresh Filters for every open instance.
     */
    private static Filters mFilter;
    private int filterType;
    private View vRoot;
    private ListView vList;
    private static Service.ServiceType mServiceType;

    public FilterOptionsFragment() {

    }

    public static FilterOptionsFragment newInstance(int x, Service.ServiceType serviceType) {

        FilterOptionsFragment fragment = new FilterOptionsFragment();
        // The category code is set on the instance directly instead of through fragment arguments.
        fragment.setFilterType(x);
        mFilter = Filters.newInstance();
        mServiceType = serviceType;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        setStyle(style, R.style.FilterDialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        vRoot = inflater.inflate(R.layout.fgmt_filter_types, container, false);
        vList = (ListView) vRoot.findViewById(R.id.Filter_options);
        vList.setOnItemClickListener(this);
        type = -1;
        
        TextView vActionbarTitle = (TextView) vRoot
                .findViewById(R.id.actionbar_title);

        // Any other code leaves the list without an adapter and the title as laid out.
        switch (filterType) {
            case 3:
                adapterd = new DistanceFilterAdapter(getActivity().getApplicationContext(), mFilter);
                vActionbarTitle.setText("Distance to Restaurant");
                vList.setAdapter(adapterd);
                break;
            case 5:
                adapterf = new RatingFilterAdapter(getActivity().getApplicationContext(), mFilter);
                vActionbarTitle.setText("Restaurant Rating");
                vList.setAdapter(adapterf);
                break;
            case 6:
                adapterdm = new DeliveryMinimumFilterAdapter(getActivity().getApplicationContext(), mFilter);
                vActionbarTitle.setText("Delivery Minimum");
                vList.setAdapter(adapterdm);
                break;
            case 7:
                adaptere = new EstimatedDeliveryFilterAdapter(getActivity().getApplicationContext(), mFilter);
                vActionbarTitle.setText("Estimated Delivery");
                vList.setAdapter(adaptere);
                break;
        }

        return vRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // At most one adapter is non-null per instance, so this chain selects the category that
        // onCreateView built.
        if (adapterd != null) {
            DistanceFilter.options options[] = DistanceFilter.options.values();
            // The position indexes the enum constants in declaration order, so the adapter rows
            // must follow that order; e.g. position 2 selects the third constant.
            mFilter.setDistanceFilter(options[position]);
            mFilter.getDistanceFilterOptions().changed = true;
            // Only a distance choice also marks the options as changed and resets mRadius to 0.0.
            mFilter.getDistanceFilterOptions().mRadius = 0.0;
            type = mFilter.getDistanceFilterOptions().getSelectedOption().getValue();
            choiceSelected = mFilter.getDistanceFilterOptions().getSelectedOption().label_option();
        } else if (adapterf != null) {
            RatingFilter.options options[] = RatingFilter.options.values();
            mFilter.setRatingFilter(options[position]);
            type = mFilter.getRatingFilter().getSelectedOption().getValue();
            choiceSelected = mFilter.getRatingFilter().getSelectedOption().label_option();
        } else if (adapterdm != null) {
            DeliveryMinimumFilter.options options[] = DeliveryMinimumFilter.options.values();
            mFilter.setDeliveryMinFilter(options[position]);
            type = mFilter.getDeliveryMinFilter().getSelectedOption().getValue();
            choiceSelected = mFilter.getDeliveryMinFilter().getSelectedOption().label_option();
        } else if (adaptere != null) {
            EstimatedDeliveryFilter.options options[] = EstimatedDeliveryFilter.options.values();
            mFilter.setEstimatedDeliveryFilter(options[position]);
            type = mFilter.getEstimatedDeliveryFilter().getSelectedOption().getValue();
            choiceSelected = mFilter.getEstimatedDeliveryFilter().getSelectedOption().label_option();
        }

        // The callback runs before dismiss; getChoice must have been called first, or this call
        // throws a NullPointerException.
        mFilterSelected.onSelected();
        dismiss();
    }

    /**
     * Signals only that a choice was made; listeners read the choice from the shared filter
     * themselves.
     */
    public interface OnFilterSelected {
        public void onSelected();
    }

    OnFilterSelected mFilterSelected;

    /**
     * Registers the single callback that is notified when a row is tapped; a later call replaces
     * the earlier one.
     */
    public void getChoice(OnFilterSelected callback) {
        mFilterSelected = callback;
    }

    public void setFilterType(int x) {
        filterType = x;
    }
}
