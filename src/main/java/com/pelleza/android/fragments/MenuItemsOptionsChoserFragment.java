/*
 * Shows the choices of one menu option as tappable rows and keeps each choice's selected flag in
 * step with an arrow icon on its row. The option, item, section and restaurant come from the
 * arguments, and doFillOptions builds one row per choice once the activity is created. Each row is
 * tagged with its choice object, so clicks and findViewWithTag can map back to the model. A click
 * toggles the choice under the option's exclusive or multi-select rule, then reports the whole
 * choice list to the callback given to newInstance, if there is one.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.fragments.base.ItemOptionChoserCallback;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.OptionChoices;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.widgets.MenuButtonsPanel;

public class MenuItemsOptionsChoserFragment extends BaseFragment implements View.OnClickListener {
    private MenuButtonsPanel vOptionsPanel;
    /**
     * Set by newInstance for this instance alone. It is not restored from the arguments, so a
     * recreated instance has none.
     */
    private ItemOptionChoserCallback callback;

    private static final String RESTO = "resto";
    private static final String MENU_SECTION = "menuSection";
    private static final String MENU_ITEM = "menuItem";
    private static final String MENU_ITEM_OPTION = "menuItemOption";
    private String tag = getClass().getSimpleName();

    /**
     * Every model object goes into the arguments under the constants above, and the tab under a
     * literal key.
     */
    public static MenuItemsOptionsChoserFragment newInstance(int tab, Restaurant resto,
            MenuSection section, MenuItem item, MenuOption option, ItemOptionChoserCallback cb) {
        Bundle args = new Bundle();
        args.putSerializable(RESTO, resto);
        args.putSerializable(MENU_SECTION, section);
        args.putSerializable(MENU_ITEM, item);
        args.putSerializable(MENU_ITEM_OPTION, option);
        args.putInt("tab", tab);
        MenuItemsOptionsChoserFragment frg = new MenuItemsOptionsChoserFragment();
        frg.setArguments(args);
        frg.callback = cb;
        return frg;
    }

    @Override
    public Restaurant getRestaurant() {
        return (Restaurant) getArguments().get(RESTO);
    }

    @Override
    public MenuSection getMenuSection() {
        return (MenuSection) getArguments().get(MENU_SECTION);
    }

    @Override
    public MenuItem getMenuItem() {
        return (MenuItem) getArguments().get(MENU_ITEM);
    }

    public MenuOption getMenuItemOption() {
        return (MenuOption) getArguments().get(MENU_ITEM_OPTION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fgmt_menu_item_option_choser, container, false);
        this.vOptionsPanel = (MenuButtonsPanel) v
                .findViewById(R.id.menuItemOptionsContainer);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doFillOptions();
    }

    private void doFillOptions() {
        LayoutInflater inflator = getActivity().getLayoutInflater();
        MenuOption option = getMenuItemOption();

        // The first pass only checks whether any choice is already selected, so the dash default
        // below applies only to an option nobody has touched yet.
        boolean itemAlreadySelected = false;
        for (OptionChoices item : option.getChoices()){
            if (item.isSelected()) {
                itemAlreadySelected = true;
            }
        }
        Log.i(tag, "Item already selected "+itemAlreadySelected);

        for (OptionChoices item : option.getChoices()) {
            View v = inflator.inflate(R.layout.lst_menu_option_item, null);

            TextView name = (TextView) v.findViewById(R.id.menu_item_name);

            // A choice with prices shows its first price in parentheses after the name; a null or
            // empty price list shows the name alone.
            if ( item.getPrices() != null && item.getPrices().size() > 0 ) {
                name.setText(item.getName() + " ($" + formatPrice(item.getPrices().get(0).getPrice()) + ")");
            } else {
                name.setText(item.getName());
            }

			// Select the "-" choice by default when nothing is selected yet
            if ("-".equals(item.getName()) && !itemAlreadySelected) {
				Log.v(tag,"Setting default item as selected");
            	item.setSelected(true);
            }

			// The tag is the choice object itself: onClick reads it back, and selectItemChoice
			// finds sibling rows by passing it to findViewWithTag.
			v.setTag(item);
			v.setOnClickListener(this);

			ImageView arrow = (ImageView) v.findViewById(R.id.menu_item_arrow);
            // The arrow keeps its layout visibility for unselected choices and is made visible for
            // selected ones, including a dash choice that was just defaulted.
            if (item.isSelected()) {
                arrow.setVisibility(View.VISIBLE);
            }
            
            vOptionsPanel.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Rows are recognised by the resto_item id; once the toggle is applied, the callback
        // receives the option together with its full choice list.
        case R.id.resto_item:
            OptionChoices item = (OptionChoices) v.getTag();
            selectItemChoice(item, v);
            if (callback != null) {
                callback.onItemOptionSelectionChanged(getMenuItemOption(), getMenuItemOption().getChoices());
            }
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    private void selectItemChoice(OptionChoices item, View v) {
        MenuOption option = getMenuItemOption();
        // For exclusive options, tapping the selected choice clears it and leaves none selected,
        // while tapping another choice clears every row first and then selects it. Non-exclusive
        // options toggle only the tapped choice.
        if (option.isExclusive()) {
            if (item.isSelected()) {
                deselectOptionChoice(item, v);

            } else {
                for (OptionChoices choice : option.getChoices()) {
                    deselectOptionChoice(choice, vOptionsPanel.findViewWithTag(choice));
                }

                selectOptionChoice(item, v);
            }
        } else {
            if (item.isSelected()) {
                deselectOptionChoice(item, v);

            } else {
                selectOptionChoice(item, v);
            }
        }
    }

    /**
     * The model flag and the row's arrow change together, so the panel mirrors the selection.
     */
    private void selectOptionChoice(OptionChoices item, View v) {
        item.setSelected(true);
        ImageView arr = (ImageView) v.findViewById(R.id.menu_item_arrow);
        arr.setVisibility(View.VISIBLE);
    }

    private void deselectOptionChoice(OptionChoices item, View v) {
        item.setSelected(false);
        ImageView arr = (ImageView) v.findViewById(R.id.menu_item_arrow);
        arr.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return getMenuItem().getName();
    }
}
