/*
 * Wraps a list adapter whose items are SectionListItems and inserts a header row wherever the
 * section differs from the item before. findSections maps each header's list position to its
 * section name. linkedPosition turns a list position back into the wrapped position by skipping
 * the headers above it. An observer rebuilds the map and notifies the list whenever the wrapped
 * data changes. Headers take view type 0 and are not enabled; wrapped view types shift up by one.
 */
package com.pelleza.android.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelleza.android.widgets.SectionListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the SectionListItems of the wrapped adapter with a header above each new section. An
 * item keeps its id from the wrapped adapter, so a click's id indexes the wrapped list.
 */
public class SectionListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private final LayoutInflater mInflater;
	private final ListAdapter mLinkedAdapter;
	/** List position of each header, with its section's name. */
	private final Map<Integer, String> mSections = new HashMap<Integer, String>();

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
		mInflater = inflater;
		mLinkedAdapter = linkedAdapter;
		findSections();
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				findSections();
				notifyDataSetChanged();
			}
		});
	}

	private void findSections() {
		mSections.clear();
		String current = null;
		for (int i = 0; i < mLinkedAdapter.getCount(); i++) {
			String section = ((SectionListItem) mLinkedAdapter.getItem(i)).section;
			// Only a change from the previous item starts a section, so items must arrive grouped;
			// a section name that comes back later gets a second header.
			if (current == null || !current.equals(section)) {
				// Each earlier header pushes later rows down by one; sections A, A, B give headers
				// at 0 and 3, with items at 1, 2 and 4.
				mSections.put(i + mSections.size(), section);
				current = section;
			}
		}
	}

	/** The wrapped adapter's position for a list position, -1 for a header. */
	private int linkedPosition(int position) {
		if (mSections.containsKey(position)) {
			return -1;
		}
		// Counts the headers above the position; with headers at 0 and 3, position 4 maps to 4 - 2
		// = 2.
		int headers = 0;
		for (int header : mSections.keySet()) {
			if (header < position) {
				headers++;
			}
		}
		return position - headers;
	}

	@Override
	public int getCount() {
		return mLinkedAdapter.getCount() + mSections.size();
	}

	@Override
	public Object getItem(int position) {
		int linked = linkedPosition(position);
		return linked < 0 ? mSections.get(position) : mLinkedAdapter.getItem(linked);
	}

	@Override
	public long getItemId(int position) {
		int linked = linkedPosition(position);
		return linked < 0 ? -1 : mLinkedAdapter.getItemId(linked);
	}

	@Override
	public int getViewTypeCount() {
		// One extra type for headers; getItemViewType adds one to each wrapped type so that 0
		// stays free for headers.
		return mLinkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int linked = linkedPosition(position);
		return linked < 0 ? TYPE_HEADER : mLinkedAdapter.getItemViewType(linked) + 1;
	}

	@Override
	public boolean isEnabled(int position) {
		int linked = linkedPosition(position);
		return linked >= 0 && mLinkedAdapter.isEnabled(linked);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int linked = linkedPosition(position);
		if (linked >= 0) {
			return mLinkedAdapter.getView(linked, convertView, parent);
		}
		// A recycled view here is a header, since the list recycles views by type and headers have
		// their own type.
		View header = convertView != null ? convertView
				: mInflater.inflate(android.R.layout.preference_category, parent, false);
		((TextView) header).setText(mSections.get(position));
		return header;
	}
}
