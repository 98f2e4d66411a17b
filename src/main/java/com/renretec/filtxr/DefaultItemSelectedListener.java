/*
 * Writes the selected item's id to "filterType" on every selection; an empty selection leaves the
 * stored value alone.
 */
package com.renretec.filtxr;

import android.view.View;
import android.widget.AdapterView;

/**
 * Syncs the spinner selection state into preferences.
 */
public class DefaultItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos,
                               long id) {
        // Stores the adapter's item id, not the position.
        PreferenceStore.putLong(parent.getContext(), "filterType", parent.getItemIdAtPosition(pos));
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

}
