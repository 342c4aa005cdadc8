/*
 * Lists the meal periods (VCS instances) that belong to one VCS site and sends the user onward
 * when one is picked. Each of the two factory methods leads to its own screen. With a restaurant
 * list, a tap opens the store list with only the restaurants available for that period and date.
 * Without one, a tap opens day selection and passes along the instance and cart responses. The
 * list is filled in onActivityCreated from the instances in the arguments.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alteria.utils.ToastUtils;
import com.pelleza.android.utils.CartResto;
import com.pelleza.android.R;
import com.pelleza.android.adapters.VcsInstanceAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;

import java.util.ArrayList;
import java.util.Calendar;

public class MealPeriodFragment extends BaseFragment implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    private ListView menuList;
    private VcsInstanceAdapter mAdapter;

    /**
     * Factory for the store route: it stores the restaurants and the chosen date alongside the
     * site, instances and carts, and the item-click handler uses all of them.
     */
    public static MealPeriodFragment newInstance(int tab, VcsSite vcsSite, Calendar cal, ArrayList<VcsInstance> instances, GetCartsResponse cartsResponse, ArrayList<Restaurant> restos) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("vcsSite", vcsSite);
        args.putSerializable("vcsInstances", instances);
        args.putSerializable("restos", restos);
        args.putSerializable("cartsResponse", cartsResponse);
        args.putSerializable("date", cal);
        MealPeriodFragment frag = new MealPeriodFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Factory for the day-selection route: it stores the full instance response but no restaurant
     * list or date, so a tap here leads to day selection.
     */
    public static MealPeriodFragment newInstance(int tab, VcsSite site, ArrayList<VcsInstance> instances, VcsInstanceResponse instanceResponse, GetCartsResponse cartsResponse) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("vcsSite", site);
        args.putSerializable("vcsInstances", instances);
        args.putSerializable("vcsInstanceResponse", instanceResponse);
        args.putSerializable("cartsResponse", cartsResponse);
        MealPeriodFragment frag = new MealPeriodFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_meal_period, container, false);
        menuList = (ListView) view.findViewById(R.id.menuListView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The view is inflated by now, so menuList exists when the adapter is attached.
        initList(getVcsInstances());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // No button of this screen is handled here, so every click goes to the base class.
        switch (id) {
            default:
                super.onClick(v);
                break;
        }
    }

    private void initList(ArrayList<VcsInstance> instances) {
        // For a null or empty list, a toast is shown and the ListView gets no adapter or click
        // listener.
        if (instances == null || instances.size() == 0) {
            ToastUtils.showToast(getActivity(), "There aren't any items");
            return;
        }
        VcsSite site = getVcsSite();
        // Only instances matching the current site are shown. Tap positions index into this
        // filtered list, because the adapter was built from it.
        ArrayList<VcsInstance> instancesForSite = getVcsInstancesForVcsSite(instances, site);
        this.mAdapter = new VcsInstanceAdapter(getActivity(), instancesForSite);
        menuList.setAdapter(this.mAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                VcsInstance instance = mAdapter.getItem(index);
                if (getRestos() != null) {
                    // Picks the restaurants for the tapped period on the selected date from the
                    // updated carts. The site from the list's setup is passed along with the date.
                    ArrayList<CartResto> selectableRestos = findRestos(getSelectedDate(), instance.id, getCartsResponse().updated.carts, getRestos());
                    goToVcsStores(3, site, instance, selectableRestos, getSelectedDate());
                } else
                    goToSelectDay(0, getVcsSite(), instance, getVcsInstanceResponse(), getCartsResponse());
            }
        });

    }

    @Override
    protected String getActionBarTitle() {
        return "Select a Meal Period";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
}
