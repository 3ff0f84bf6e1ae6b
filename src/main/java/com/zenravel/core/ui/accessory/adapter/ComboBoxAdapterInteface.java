package com.zenravel.core.ui.accessory.adapter;

import android.widget.ListAdapter;

import java.util.Map;

/**
 * A list adapter of referentiel items that knows which item uids are selected.
 */
public interface ComboBoxAdapterInteface extends ListAdapter {

	Map<String, Boolean> getSelectedValues();
}
