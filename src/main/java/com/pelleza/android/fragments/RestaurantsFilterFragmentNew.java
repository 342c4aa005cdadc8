/*
 * Shows a full-screen dialog where the user switches between takeout and delivery and opens a
 * sub-dialog for each restaurant filter row, all backed by one static Filters object. The caller
 * must run newInstance, then setFilterTypes and optionally setRadius, before the view is built,
 * because onCreateView hands those values to the FiltersAdapter. A takeout or delivery switch
 * calls the listener at once and sets a new radius on the adapter. Done or cancel stores the
 * save-as-default flag in SessionStore, persists the filters to OptionFiltersEntity when that flag
 * is set, and then passes the shared Filters to the listener.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.HomeActivity;
import com.pelleza.android.R;
import com.pelleza.android.adapters.FiltersAdapter;
import com.pelleza.android.db.OptionFiltersController;
import com.pelleza.android.db.OptionFiltersEntity;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.Service;
import com.pelleza.android.utils.SessionStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Restaurant Filter Page
 */
public class RestaurantsFilterFragmentNew extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {


    private final String tag = this.getClass().getSimpleName();
    /**
     * Root View
     */
    private View vRoot;
    private ListView vList;
    private FiltersAdapter adapter;
    /**
     * Static, so every instance reads and writes the same Filters; each newInstance call replaces
     * it, so opening a new dialog drops the selections held here.
     */
    private static Filters mFilters;
    /**
     * Stays true unless setFilterTypes gets a non-null hour; onCreateView passes it to
     * adapter.setEnableOpenNow.
     */
    private boolean mAsapOrLater = true;
    private Button takeout;
    private Button delivery;
    /**
     * Null until setFilterTypes runs, which is why onCreateView can use null as its sign of a
     * recreated dialog; the takeout and delivery clicks overwrite it later.
     */
    private Service.ServiceType mServiceType;
    private Button done;
    private CheckBox isDefault;
    private List<CuisineType> mCuisineTypes;
    private OptionFiltersEntity filtersdb;
    /**
     * Holds 0 until setRadius is called; the takeout switch treats a value of 0 or below as unset.
     */
    private double mRadius;

    /**
     * Set only by setFilterTypes; onDonePressed and both service switches call it with no null
     * check.
     */
    private OnFilterSelected mOnFilterSelected;


    /**
     * Starts each dialog with fresh Filters. setFilterTypes() must run before the view is built,
     * or onCreateView() finds mServiceType null and closes the dialog.
     */
    public static RestaurantsFilterFragmentNew newInstance() {
        RestaurantsFilterFragmentNew mFilterFragment = new RestaurantsFilterFragmentNew();
        mFilters = Filters.newInstance();
        return mFilterFragment;
    }

    /**
     * Back or an outside tap counts as Done, so the listener still gets the filters and the
     * default is still saved.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        onDonePressed();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FilterDialog);

    }

    /**
     * The cuisines are copied into a new list, so later changes to the caller's list are not seen
     * here; hasCart is not read.
     */
    public void setFilterTypes(List<CuisineType> cuisines, Service.ServiceType serviceType, Calendar selectedHour, OnFilterSelected listener, boolean hasCart) {
        mOnFilterSelected = listener;
        mCuisineTypes = new ArrayList<>();
        mCuisineTypes.addAll(cuisines);
        mServiceType = serviceType;
        if (selectedHour != null) {
            mAsapOrLater = false;
        }
    }

    /**
     * Inflates the fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the system without setFilterTypes, it has neither its filters nor its
        // listener, so it closes.
        if (mServiceType == null) {
            dismiss();
            return null;
        }
        vRoot = inflater.inflate(R.layout.fgmt_restaurants_filter_new, container, false);
        vList = (ListView) vRoot.findViewById(R.id.filter_type);
        Button actionbar_right_btn = (Button) vRoot.findViewById(R.id.actionbar_right_btn);
        actionbar_right_btn.setText("  Reset  ");
        actionbar_right_btn.setVisibility(View.VISIBLE);
        actionbar_right_btn.setOnClickListener(this);
        // The adapter gets every setting before setAdapter, so the first layout already shows the
        // right rows and radius.
        adapter = new FiltersAdapter(getActivity());
        adapter.setEnableOpenNow(mAsapOrLater);
        adapter.setServiceType(mServiceType);
        adapter.setRadius(mRadius);
        vList.setAdapter(adapter);
        vList.setOnItemClickListener(this);

        ((TextView) vRoot.findViewById(R.id.actionbar_title)).setText("Filters");
        takeout = (Button) vRoot.findViewById(R.id.takeoutBtn);
        delivery = (Button) vRoot.findViewById(R.id.deliveryBtn);
        done = (Button) vRoot.findViewById(R.id.doneBnt);

        isDefault = (CheckBox) vRoot.findViewById(R.id.checkBox_saveAsDefault);
        // Reads back the flag that onDonePressed stored the last time this dialog closed.
        isDefault.setChecked(isFilterSaveByDefault());

        // Both buttons are cleared, then only the one for mServiceType is selected; only takeout
        // turns the free-delivery row off, and delivery keeps the adapter's default.
        resetButtonSelection();
        if (mServiceType.equals(Service.ServiceType.takeout)) {
            takeout.setSelected(true);
            adapter.setEnableFreeDelivery(false);
        } else {
            delivery.setSelected(true);
        }

        done.setOnClickListener(this);
        takeout.setOnClickListener(this);
        delivery.setOnClickListener(this);

        return vRoot;
    }


    private void resetButtonSelection() {
        takeout.setSelected(false);
        delivery.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.takeoutBtn) {
            mServiceType = Service.ServiceType.takeout;
            // Runs only on a real switch; tapping takeout again skips the listener and the radius
            // change.
            if (!takeout.isSelected()) {
                mOnFilterSelected.onSwitchServiceType(mServiceType);

                if (mFilters.getDistanceFilterSelected().toString().equals(DistanceFilter.options.any.toString())) {
                    mFilters.getDistanceFilterOptions().changed = false;
                }

                // The radius falls back to 5 only when the distance is "any" and no radius was
                // set. With mRadius 0 and "any", the adapter gets 5; with mRadius 3.2 it gets 3.2.
                if (mFilters.getDistanceFilterSelected().toString().equals(DistanceFilter.options.any.toString()) && mRadius <= 0) {
                    adapter.setServiceType(mServiceType);
                    adapter.setRadius(5);
                } else {
                    adapter.setServiceType(mServiceType);
                    adapter.setRadius(mRadius);
                }
            }
            delivery.setSelected(false);
            takeout.setSelected(true);
            adapter.setEnableFreeDelivery(false);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.deliveryBtn) {
            mServiceType = Service.ServiceType.delivery;
            // Unlike takeout, this branch leaves the distance filter's changed flag alone.
            if (!delivery.isSelected()) {
                mOnFilterSelected.onSwitchServiceType(mServiceType);

                adapter.setServiceType(mServiceType);
                adapter.setRadius(-1);
            }
            takeout.setSelected(false);
            delivery.setSelected(true);
            delivery.setText("  Delivery  ");
            adapter.setEnableFreeDelivery(true);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.doneBnt) {
            // dismiss does not trigger onCancel, so the listener is called once here.
            onDonePressed();
            dismiss();
        } else if (id == R.id.actionbar_right_btn) {
            // Reset writes the cleared values to the stored defaults right away and unchecks the
            // box, but the unchecked state reaches SessionStore only through onDonePressed.
            resetFilters();
            saveValuesByDefault();
            isDefault.setChecked(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the view to exist (isDefault) and setFilterTypes to have run (listener). The flag is
     * stored even when unchecked, so the next dialog opens unchecked.
     */
    public void onDonePressed() {
        SessionStore.setBoolPreferenceValue(getActivity(), "is_checked_by_default", isDefault.isChecked());
        if (isDefault.isChecked())
            saveValuesByDefault();

        mOnFilterSelected.onDoneSelected(mFilters);
    }

    private boolean isFilterSaveByDefault() {
        return SessionStore.getBoolPreferenceValue(getActivity(), "is_checked_by_default");
    }

    /**
     * Loads the stored defaults or starts a new entity, then writes one field per adapter row
     * index up to getFiltersCount. With a count of 6, cases 0 to 5 are written and the
     * delivery-minimum and estimated-delivery fields keep their old stored values.
     */
    private void saveValuesByDefault() {

        filtersdb = new OptionFiltersController().getOptionFilters();
        if (filtersdb == null) {
            filtersdb = new OptionFiltersEntity();
        }

        for (int i = 0; i < adapter.getFiltersCount(); i++) {
            switch (i) {
                case 0:
                    filtersdb.setOpenNow(mFilters.getOpenNow());
                    break;
                case 1:
                    filtersdb.setDeliveryFree(mFilters.getFreeDelivery());
                    break;
                case 2:
                    filtersdb.setCuisines(mFilters.getCuisineFilterSelected());
                    break;
                case 3:
                    filtersdb.setDistanceName(mFilters.getDistanceFilterSelected().label_option());
                    filtersdb.setDistance(mFilters.getDistanceFilterSelected().getValue());
                    break;
                case 4:
                    // The display string comes from the adapter, while the values come from
                    // mFilters.
                    filtersdb.setPriceName(adapter.transformPricesSelectedToString());
                    List<Integer> priceList = new ArrayList<>();
                    for (int j = 0; j < mFilters.getPricesFilterSelected().size(); j++) {
                        // Two selected prices store two integer values.
                        priceList.add(mFilters.getPricesFilterSelected().get(j).getValue());
                    }
                    filtersdb.setPrices(priceList);

                    break;
                case 5:
                    filtersdb.setRatingName(mFilters.getRatingOptionSelected().label_option());
                    filtersdb.setRating(mFilters.getRatingOptionSelected().getValue());
                    break;
                case 6:
                    filtersdb.setDeliveryMinimumName(mFilters.getDeliveryMinFilterSelected().label_option());
                    filtersdb.setDeliveryMinimum(mFilters.getDeliveryMinFilterSelected().getValue());
                    break;
                case 7:
                    filtersdb.setEstimatedDeliveryName(mFilters.getEstimatedDeliveryFilterSelected().label_option());
                    filtersdb.setEstimatedDelivery(mFilters.getEstimatedDeliveryFilterSelected().getValue());
                    break;
            }
        }
        filtersdb.save();
    }

    /**
     * After a reset, distance is marked as changed, while the takeout switch clears that flag when
     * distance is "any".
     */
    private void resetFilters() {
        mFilters.resetFilters();
        mFilters.getDistanceFilterOptions().changed = true;
    }

    public HomeActivity getHomeActivity() {
        // Throws ClassCastException if the host activity is not a HomeActivity.
        return (HomeActivity) getActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows 2 and 4 match cases 2 and 4 in saveValuesByDefault, cuisines and prices. Each
        // sub-dialog's callback only refreshes this list.
        if (position == 2) {
            RestauratnsFilterFragment restauratnsFilterFragment = RestauratnsFilterFragment.newInstance();
            restauratnsFilterFragment.setCuisineTypes(mCuisineTypes,
                    new RestauratnsFilterFragment.OnFilterSelected() {
                        @Override
                        public void onDoneSelected() {
                            adapter.notifyDataSetChanged();
                        }
                    });
            getHomeActivity().showDialog("cuisines",
                    restauratnsFilterFragment);
        } else if (position == 4) {
            PriceFilterFragment mPriceFilterFragment = PriceFilterFragment.newInstance();
            mPriceFilterFragment.getChoice(new PriceFilterFragment.OnPriceFilterSelected() {

                @Override
                public void onDoneSelected() {
                    adapter.notifyDataSetChanged();
                }
            });
            getHomeActivity().showDialog("Prices filter", mPriceFilterFragment);
        } else {
            // Every other row, 0, 1, 3 and 5 onward, goes to FilterOptionsFragment with its
            // position and the current service type.
            FilterOptionsFragment mOptionsFragment = FilterOptionsFragment.newInstance(position, mServiceType);
            mOptionsFragment.getChoice(new FilterOptionsFragment.OnFilterSelected() {
                @Override
                public void onSelected() {
                    adapter.notifyDataSetChanged();
                }
            });

            getHomeActivity().showDialog("Filter types", mOptionsFragment);

        }

    }


    /**
     * Callback for the chosen filters and service type switches
     */
    public interface OnFilterSelected {
        /**
         * Receives the static shared Filters itself.
         */
        void onDoneSelected(Filters mFilters);

        /**
         * Called at the moment of the switch, before Done.
         */
        void onSwitchServiceType(Service.ServiceType mServiceType);
    }

    /**
     * Takes effect on the adapter only when called before onCreateView; later calls reach only the
     * next takeout switch.
     */
    public void setRadius(double radius) {
        mRadius = radius;
    }


}
