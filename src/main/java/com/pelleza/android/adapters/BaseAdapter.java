/*
 * An ArrayAdapter base that splits row work into two steps: newView builds a row only when there
 * is no recycled view, and bindView fills a row with its item on every getView call. items,
 * sourceItems and the superclass all start with the same list reference. As a result, addFirst
 * inserts into the list the ArrayAdapter holds and then refreshes the list.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseAdapter<T> extends ArrayAdapter<T> {
  protected LayoutInflater mInflater;
  protected List<T> items;
  protected List<T> sourceItems;

  public BaseAdapter(Context context, int textViewResourceId, List<T> items) {
    super(context, textViewResourceId, items);
    this.items = items;
    this.sourceItems = items;
    this.mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() {
    // A null list is reported as zero rows rather than throwing.
    return (items != null) ? items.size() : 0;
  }

  @Override
  public final View getView(int position, View convertView, final ViewGroup parent) {
    final T item = items.get(position);
    View view = convertView;
    // A recycled row skips newView, so bindView has to reset every piece of row state it depends
    // on.
    if (view == null)
      view = newView(position, parent, item);
    bindView(view, item, position);
    return view;
  }
  
  public void addFirst(T item) {
	  items.add(0, item);
	  this.notifyDataSetChanged();
  }

  protected abstract View newView(int position, ViewGroup parent, T item);

  protected abstract void bindView(View convertView, T item, int position);
}
