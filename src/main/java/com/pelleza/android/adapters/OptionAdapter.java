/*
 * Adapts a list of option strings to rows of the platform's single-line list layout, creating each
 * row in newView and setting its text in bindView.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The options of an OptionChooserFragment, one text row each.
 */
public class OptionAdapter extends BaseAdapter<String> {

	public OptionAdapter(Context context, List<String> options) {
		super(context, 0, options);
	}

	@Override
	protected View newView(int position, ViewGroup parent, String item) {
		// The built-in layout holds one TextView with id text1, which bindView fills with the
		// option string.
		return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	protected void bindView(View convertView, String item, int position) {
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item);
	}
}
