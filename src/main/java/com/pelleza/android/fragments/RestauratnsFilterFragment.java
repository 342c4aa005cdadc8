/*
 * Shows a multi-select list of cuisines backed by this fragment's own Filters, which
 * CuisinesAdapter displays. setCuisineTypes puts a "My Favorite Restaurants" entry with value -1
 * at the head of the given list and stores the list in that Filters. Reset swaps the cuisine
 * filter for an empty list, while Done and cancel both notify the listener and pass no data, so
 * results are read through getFilters.
 */
package com.pelleza.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelleza.android.R;
import com.pelleza.android.adapters.CuisinesAdapter;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuisine Filter Page
 */
public class RestauratnsFilterFragment extends DialogFragment implements
        View.OnClickListener,AdapterView.OnItemClickListener {

    protected static final String TAG = "CuisinesFiltersFragment";
    /**
     * Root View
     */
    private View vRoot;
    private ListView vList;
    /**
     * Comma-joined names of checked cuisines; onCreateView and Reset clear it.
     */
    private String selected="";
    CuisinesAdapter adapter;
    /**
     * Each fragment starts with its own Filters; setFilters must come before setCuisineTypes, or
     * the list stored there is lost.
     */
    private Filters mFilter=Filters.newInstance();
    private List<CuisineType> mCuisineTypes;
    private OnFilterSelected mOnFilterSelected;

    public static RestauratnsFilterFragment newInstance() {
        return new RestauratnsFilterFragment();
    }

    public Filters getFilters() {
        return mFilter;
    }
    public void setFilters(Filters filter) {
        mFilter = filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FilterDialog);

    }
    /**
     * For cuisines [Italian, Thai], the stored list is [My Favorite Restaurants (-1), Italian,
     * Thai], which gives three rows.
     */
    public void setCuisineTypes(List<CuisineType> cuisines,OnFilterSelected listener) {
        mOnFilterSelected=listener;
        mCuisineTypes = new ArrayList<>();
        mCuisineTypes.add(new CuisineType("My Favorite Restaurants", -1));
        mCuisineTypes.addAll(cuisines);
        mFilter.getCuisineFilter().setList(mCuisineTypes);
    }

    /**
     * Inflates the fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fgmt_restaurants_filter, container, false);
        adapter= new CuisinesAdapter(getActivity(),mFilter);
        vList = (ListView) vRoot.findViewById(R.id.filter_type);
        vList.setAdapter(adapter);
        vList.setOnItemClickListener(this);
        Button reset = (Button) vRoot.findViewById(R.id.ResetBnt);
        Button done = (Button) vRoot.findViewById(R.id.doneBnt);

        reset.setOnClickListener(this);
        done.setOnClickListener(this);

        ((TextView) vRoot.findViewById(R.id.actionbar_title))
                .setText("Cuisines");
        selected="";
        return vRoot;
    }


    /**
     * Appends to whatever selected already holds. A separator goes in only once selected is longer
     * than one character, so the checked names Thai then Italian give "Thai, Italian".
     */
    public void getOptionsSelected() {

        for (int i = 0; i < vList.getCount(); i++) {

            CuisineType cuisine= (CuisineType) vList.getItemAtPosition(i);

            if(cuisine.getChecked()){

                if (selected.toString().length() > 1) selected += ", ";
                selected +=cuisine.name;

            }

        }
    }
    /**
     * Replaces the whole cuisine filter with an empty list instead of unchecking each item.
     */
    public void resetOptionSelected() {

     ArrayList<CuisineType> cuisines=new ArrayList<CuisineType>();
       adapter.mFilter.setCuisineFilter(cuisines);
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();

        if (id==R.id.ResetBnt) {
            selected="";
            // Runs before notifyDataSetChanged, so the list redraws from the emptied filter.
            resetOptionSelected();
            adapter.notifyDataSetChanged();

        }else if(id== R.id.doneBnt){
            // A dialog recreated by the system has no listener from setCuisineTypes.
            if (mOnFilterSelected != null) mOnFilterSelected.onDoneSelected();
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel reports completion the same way Done does, so the caller refreshes either way.
        if (mOnFilterSelected != null) mOnFilterSelected.onDoneSelected();
        super.onCancel(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Callback for when the cuisine selection is done
     */
    public interface OnFilterSelected {
        /**
         * Carries no selection; the caller reads the result from its own Filters or from
         * getFilters.
         */
        void onDoneSelected();
    }
}
