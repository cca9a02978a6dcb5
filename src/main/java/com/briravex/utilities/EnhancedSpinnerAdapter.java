/*
 * Adapts keyed strings to a spinner: each entry pairs an integer key, used as the item id, with
 * the text shown. Entries live in a SparseArray ordered by key, so positions follow key order, not
 * insertion order. Views are inflated on every call, with titles passed through
 * StringUtilities.reduce using a limit of 25 for the closed spinner and 40 for the drop-down list.
 * Adding an item notifies the registered observers so an attached spinner can refresh.
 */
package com.briravex.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.briravex.adbw.R;

import java.util.ArrayList;
import java.util.List;

public class EnhancedSpinnerAdapter implements SpinnerAdapter {
	private static final int MAX_DROP_DOWN_TITLE_LENGTH = 40;
	private static final int MAX_SHORT_TITLE_LENGTH = 25;
	/**
	 * Returned by both getItemIndex lookups when nothing matches.
	 */
	public static final int NO_ITEM = -1;

	private Context iContext;
	private SparseArray<String> iItems;									// The first: identifier of the item; second: item itself
	private List<DataSetObserver> iObservers;
	
	public EnhancedSpinnerAdapter(Context context, SparseArray<String> items) {
		iContext = context;
		iItems = new SparseArray<String>();
		// Entries are copied into a new array, so later puts or removals on the caller's array do
		// not reach the adapter.
		if (items != null) for (int i=0; i<items.size(); i++) iItems.put(items.keyAt(i), items.valueAt(i));
		iObservers = new ArrayList<DataSetObserver>(); 
	}

	public EnhancedSpinnerAdapter(Context context, List<String> items) {
		this(context);
		// List positions become keys, e.g. ["a", "b"] gives keys 0 and 1.
		if (items != null) for (int i=0; i<items.size(); i++) iItems.put(i, items.get(i));
	}

	public EnhancedSpinnerAdapter(Context context, String[] items) {
		this(context);
		if (items != null) for (int i=0; i<items.length; i++) iItems.put(i, items[i]);
	}

	EnhancedSpinnerAdapter(Context context) {
		// The cast selects the SparseArray constructor, since a bare null would match several
		// overloads.
		this(context, (SparseArray<String>)null);
	}

	public int addItem(int key, String item) {
		iItems.put(key, item);
		notifyDataSetChanged();
		// SparseArray keeps its keys sorted, so the position is the index of the key. Reusing an
		// existing key replaces that entry without growing the array.
		return iItems.indexOfKey(key);
	}

	public void addItem(String item) {
		// The key is one past the largest, so no entry is replaced when keys have gaps.
		addItem((iItems.size() == 0) ? 0 : iItems.keyAt(iItems.size() - 1) + 1, item);
	}

	@Override
	public int getCount() { return iItems.size(); }

	@Override
	public Object getItem(int position) { return iItems.valueAt(position); }

	/**
	 * Ids are the keys, so getItemIndex(long) maps an id back to its position.
	 */
	@Override
	public long getItemId(int position) { return iItems.keyAt(position); }

	public int getItemIndex(long id) {
		// The int key is widened to long for the comparison.
		for (int i=0; i<iItems.size(); i++) if (iItems.keyAt(i) == id) return i;
		return NO_ITEM;
	}

	public int getItemIndex(String name) {
		// Returns the first match, so duplicate texts resolve to the one with the lowest key.
		for (int i=0; i<iItems.size(); i++) if (iItems.valueAt(i).equals(name)) return i;
		return NO_ITEM;
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// convertView is not reused, so each call inflates a new view; the lint warning about this
    	// is suppressed above.
    	View view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(StringUtilities.reduce((String) getItem(position), MAX_SHORT_TITLE_LENGTH));
        return view;
	}

	@Override
	public int getItemViewType(int position) { return android.R.layout.simple_spinner_item; }

	@Override
	public int getViewTypeCount() { return 1; }

	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public boolean isEmpty() { return getCount() == 0; }

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		synchronized (iObservers) {
			// Null and repeated registrations are ignored, so each observer is called once per
			// change.
			if ((observer != null) && (!iObservers.contains(observer))) iObservers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		synchronized (iObservers) {
			if (observer != null) iObservers.remove(observer);
		}
	}

	public void notifyDataSetChanged() {
		// Runs after every addItem, whether it inserted or replaced an entry.
		synchronized (iObservers) { for (DataSetObserver observer : iObservers) observer.onChanged(); }
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Drop-down rows use the app's own layout but keep the platform text1 id for the label.
    	View view = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(StringUtilities.reduce((String) getItem(position), MAX_DROP_DOWN_TITLE_LENGTH));
        return view;
	}
	
	/**
	 * Keys come out ascending, index-aligned with positions and with getValues.
	 */
	public List<Integer> getIdentifiers() {
		List<Integer> l = new ArrayList<Integer>();
		for (int i=0; i<iItems.size(); i++) l.add(iItems.keyAt(i));
		return l;
	}
	
	public List<String> getValues() {
		List<String> l = new ArrayList<String>();
		for (int i=0; i<iItems.size(); i++) l.add(iItems.valueAt(i));
		return l;
	}
}
