/*
 * Spinner selection handler that stores the chosen item's key, or for value type keyvalue a JSON
 * object of key and label. It stores the empty string when nothing is selected.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final SelectInput owner;

    SpinnerSelectListener(SelectInput owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String[] listItems = owner.getValidator().getAttributes().getListItems();
        // Position n maps to the key at items[2n]. Example: position 1 of [a, Apple, b, Banana]
        // gives b, or for keyvalue an object with key b and value Banana.
        String key = listItems[pos * 2];

        if (owner.getValidator().getAttributes().getValueType().equalsIgnoreCase("keyvalue")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("key", listItems[pos * 2]);
                obj.put("value", listItems[pos * 2 + 1]);
                key = obj.toString();
            } catch (JSONException e) {
                // just go with the key
            }
        }

        owner.getValidator().setValue(key);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        owner.getValidator().setValue("");
    }
}
