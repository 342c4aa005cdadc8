/*
 * Binds the four tab views under a root layout to indices 0 to 3, keeps the selected and
 * previously selected index, and reports changes to an optional TabListener along with each tab's
 * "tagN" string. A click maps the view id to its index and goes through select. When one tab
 * replaces another, select deselects the old one first, so onTabUnSelected fires before
 * onTabSelected. A click on the tab already selected fires onTabReselected instead.
 */
package com.pelleza.android.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelleza.android.R;
import com.pelleza.android.utils.SessionStore;

public class TabManager 
{

	private int mCurrentTab = -1;
	private int mPreviousTab = -1;

	private Context context;
	private View homeTab;
	private View profileTab;
	private View cartTab;
	private View vcsTab;

	private TabListener mTabListener;

	public TabManager(Context context, View root)
	{

		this.context = context;
		ViewGroup group = (ViewGroup) root;

		homeTab = group.findViewById(R.id.tab_home);
		profileTab = group.findViewById(R.id.tab_profile);
		cartTab = group.findViewById(R.id.tab_cart);
		vcsTab = group.findViewById(R.id.tabVcs);


		// The initial visibility of vcsTab follows the stored "vcs_enabled" flag, and enableVcsTab
		// can change it later. A hidden vcsTab still keeps its click listener and index 3.
		if (SessionStore.getBoolPreferenceValue(context,"vcs_enabled")== true)
		{
			vcsTab.setVisibility(View.VISIBLE);
		}
		else {
			vcsTab.setVisibility(View.GONE);
		}

		homeTab.setOnClickListener(mTabClickListener);
		profileTab.setOnClickListener(mTabClickListener);
		cartTab.setOnClickListener(mTabClickListener);
		vcsTab.setOnClickListener(mTabClickListener);
		homeTab.setTag("tag0");
		profileTab.setTag("tag1");
		cartTab.setTag("tag2");
		vcsTab.setTag("tag3");
	}

	/**
	 * Returns the tab view for the given index, the home tab by default
	 */
	private View getTab(int code)
	{
		View tab;
		switch (code)
		{
		case 0:
			tab = homeTab;
			break;
		case 1:
			tab = profileTab;
			break;
		case 2:
			tab = cartTab;
			break;
		case 3:
			tab = vcsTab;
			break;
		default:
			tab = homeTab;
			break;
		}
		return tab;
	}

	/**
	 * Returns the selected tab
	 */
	public int getSelectedTab()
	{
		return mCurrentTab;
	}

	/**
	 * Set the current tab
	 */
	public void setSelectedTab(int currentTab)
	{
		mCurrentTab = currentTab;
	}

	/**
	 * Select a tab given the tag code
	 */
	public void select(int code)
	{
		View tab = getTab(code);
		if (getSelectedTab() != code) //switch to another tab
		{
			// Skipped while nothing is selected yet (index -1), so the first selection fires no
			// onTabUnSelected.
			if (getSelectedTab() >= 0)
			{
				unSelectTab();
			}
			setSelectedTab(code);
			tab.setSelected(true);

			if(mTabListener != null)
			{
				String tag = (String)tab.getTag();
				mTabListener.onTabSelected(mCurrentTab, tag);
			}

		}
		else //The tab is the same as visible
		{
			if(mTabListener != null)
			{
				String tag = (String)tab.getTag();
				mTabListener.onTabReselected(mCurrentTab, tag );
			}
		}
	}

	/**
	 * Unselect the active Tab
	 */
	public void unSelectTab()
	{
		int prevTab = getSelectedTab();
		View tab = getTab(prevTab);
		tab.setSelected(false);
		if(mTabListener != null)
		{
			String tag = (String)tab.getTag();
			mTabListener.onTabUnSelected(getSelectedTab(), tag);
		}
		// mCurrentTab is left as it is here, and select overwrites it right after. goPrevious
		// later re-selects the index saved in mPreviousTab.
		mPreviousTab = prevTab;

	}

	public void goPrevious()
	{
		select(mPreviousTab);
	}

	public void setTabListener(TabListener listener)
	{
		mTabListener = listener;
	}

	public int getLastSelected()
	{
		return mPreviousTab;
	}

	/**
	 * Implementation of the {@link View.OnClickListener}, maps the clicked view to its tab index
	 */
	private android.view.View.OnClickListener mTabClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// An id matching none of the four tabs falls through to index 0, the home tab.
			int code = 0;
			int id = v.getId();
			if (id == R.id.tab_home)
			{
				code = 0;
			}
			else if (id == R.id.tab_profile)
			{
				code = 1;
			}
			else if (id == R.id.tab_cart)
			{
				code = 2;
			}
			else if(id == R.id.tabVcs)
			{
				code = 3;
			}
			select(code);
		}
	};

	public void enableVcsTab(boolean enable)
	{
		if(enable)
		{
			vcsTab.setVisibility(View.VISIBLE);
		}
		else
		{
			vcsTab.setVisibility(View.GONE);
		}
	}


}
