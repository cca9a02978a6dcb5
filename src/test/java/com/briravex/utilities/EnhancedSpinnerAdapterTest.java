/*
 * Checks EnhancedSpinnerAdapter's bookkeeping of values and integer identifiers, including gaps
 * and insertions. It also checks that each data set observer is notified once per change, and that
 * labels are shortened differently in the closed and drop-down views.
 */
package com.briravex.utilities;

import static org.junit.Assert.*;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EnhancedSpinnerAdapterTest {
	/**
	 * Keys 0 and 2 leave a gap at 1, which the first test later fills.
	 */
	private EnhancedSpinnerAdapter adapterWithGap() {
		SparseArray<String> items = new SparseArray<String>();
		items.put(0, "a");
		items.put(2, "c");
		return new EnhancedSpinnerAdapter(RuntimeEnvironment.getApplication(), items);
	}

	@Test
	public void addingKeepsEveryEntryAndAnswersPositions() {
		EnhancedSpinnerAdapter adapter = adapterWithGap();
		// With no identifier given, "d" gets 3, one past the highest key 2.
		adapter.addItem("d");
		assertEquals(Arrays.asList("a", "c", "d"), adapter.getValues());
		assertEquals(Arrays.asList(0, 2, 3), adapter.getIdentifiers());
		// Inserting key 1 returns position 1, because positions follow key order 0, 1, 2, 3.
		assertEquals(1, adapter.addItem(1, "b"));
		assertEquals(1, adapter.getItemIndex(1L));
		assertEquals(3, adapter.getItemIndex("d"));
		assertEquals(EnhancedSpinnerAdapter.NO_ITEM, adapter.getItemIndex(7L));
		assertEquals(2L, adapter.getItemId(2));
	}

	@Test
	public void observersAreToldOncePerChange() {
		EnhancedSpinnerAdapter adapter = adapterWithGap();
		final int[] changes = {0};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() { changes[0]++; }
		};
		adapter.registerDataSetObserver(observer);
		// Registering the same observer twice must still yield one notification per change.
		adapter.registerDataSetObserver(observer);
		adapter.addItem("d");
		assertEquals(1, changes[0]);
		// A single unregister removes the observer entirely, so the next add leaves the count at
		// 1.
		adapter.unregisterDataSetObserver(observer);
		adapter.addItem("e");
		assertEquals(1, changes[0]);
	}

	@Test
	public void labelsAreReduced() {
		EnhancedSpinnerAdapter adapter = new EnhancedSpinnerAdapter(RuntimeEnvironment.getApplication(), new String[]{"an-account-name-longer-than-forty-characters@example.com"});
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		String closed = ((TextView) adapter.getView(0, null, parent)).getText().toString(), open = ((TextView) adapter.getDropDownView(0, null, parent)).getText().toString();
		// The closed view keeps 24 characters and adds an ellipsis, 25 in all; the drop-down keeps
		// 40.
		assertEquals(25, closed.length());
		assertTrue(closed.startsWith("an-account-name-longer-t") && closed.endsWith("\u2026"));
		assertEquals(40, open.length());
	}
}
