package com.pelleza.android.navigation;

/**
 * Told by TabManager as its tabs are selected; each call gets the tab's index and tag.
 */
public interface TabListener {

	void onTabSelected(int selected, String fragmentTag);

	void onTabUnSelected(int selected, String fragmentTag);

	void onTabReselected(int selected, String fragmentTag);

	int getSelectedTab();
}
