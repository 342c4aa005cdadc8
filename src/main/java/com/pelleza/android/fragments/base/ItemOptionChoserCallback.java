package com.pelleza.android.fragments.base;

import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.OptionChoices;

import java.util.ArrayList;

/**
 * Told by MenuItemsOptionsChoserFragment when the user changes an option's choices.
 */
public interface ItemOptionChoserCallback {

	void onItemOptionSelectionChanged(MenuOption menuOption, ArrayList<OptionChoices> choices);
}
