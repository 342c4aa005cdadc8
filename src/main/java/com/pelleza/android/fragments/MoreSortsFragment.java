/*
 * Presents a frameless dialog listing a fixed set of sort orders and hands the tapped one to a
 * listener before closing. The caller must call setSortsType, which builds the list and marks the
 * current sort, and may call setServiceType, both before the view is created, because onCreateView
 * builds the adapter from those fields. Neither value is kept in the fragment arguments, so both
 * live only on this instance.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.R;
import com.pelleza.android.adapters.SortsAdapter;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.SortType;

import java.util.ArrayList;
import java.util.List;

public class MoreSortsFragment extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    
    private View vRoot;
    private SortsAdapter sortAdapter;
    private List<SortType> mSortsType;
    private OnSortSelected mOnSortedSelected;
    protected final String tag = getClass().getSimpleName();
    private Service.ServiceType mServiceType;
    
    /**
     * Returns a bare instance; the sort list and listener come later from setSortsType.
     */
    public static MoreSortsFragment newIntance() {
        return new MoreSortsFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the FilterDialog theme without a dialog frame before any view is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
    }
    
    /**
     * Rebuilds the list on every call. A sort is checked only when its type string equals
     * sortSelected, so a null or unmatched value leaves every entry unchecked.
     */
    public void setSortsType(OnSortSelected listener, String sortSelected) {
        this.mOnSortedSelected = listener;
        mSortsType = new ArrayList<SortType>();
        mSortsType.add(new SortType("Standard Sort", "default", -1));
        mSortsType.add(new SortType("Newest", "newest", -1));
        mSortsType.add(new SortType("Delivery Fee", "delivery_fee", -1));
        mSortsType.add(new SortType("Alphabetical", "alphabetical", -1));
        mSortsType.add(new SortType("Delivery Estimate", "next_avaiable", -1));
        mSortsType.add(new SortType("Recent Orders", "recent_orders", -1));
        mSortsType.add(new SortType("Popular", "popular", -1));
        mSortsType.add(new SortType("Favorites", "favorites", -1));
        mSortsType.add(new SortType("Cuisine Type", "cuisine_type", -1));
        
        for (SortType sort : mSortsType)
        {
            if (sort.type.equals(sortSelected))
            {
                sort.setChecked(true);
            } else
            {
                sort.setChecked(false);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        vRoot = inflater.inflate(R.layout.fgmt_more_sort, container, false);
        
        ListView listView = (ListView) vRoot.findViewById(R.id.sorts_type);
        
        // The adapter takes whatever mSortsType holds now, which is null if setSortsType has not
        // been called yet.
        sortAdapter = new SortsAdapter(getActivity(), mSortsType);
        sortAdapter.setServiceType(mServiceType);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        ((TextView) vRoot.findViewById(R.id.actionbar_title)).setText("Sort By");
        
        return vRoot;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reports the sort at the tapped position, which matches the adapter's order. The checked
        // flags are not updated here, and the dialog is dismissed right after.
        mOnSortedSelected.onSelected(mSortsType.get(position));
        sortAdapter.notifyDataSetChanged();
        dismiss();
    }
    
    @Override
    public void onClick(View v)
    {
        // No view ids are handled, so every click is ignored.
        switch (v.getId())
        {
        default:
            break;
        }
    }
    
    public interface OnSortSelected {
        public void onSelected(SortType sort);
    }

    public void setServiceType(Service.ServiceType _serviceType) {
        mServiceType = _serviceType;
    }
}
