package com.pelleza.android.widgets;

/**
 * An item of a list that SectionListAdapter shows under section headers.
 */
public class SectionListItem {

	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}
}
