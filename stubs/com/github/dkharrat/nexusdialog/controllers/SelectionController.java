// Stand-in for NexusDialog's SelectionController (com.github.dkharrat.nexusdialog, not served by any
// registry): a labelled drop-down list whose first entry is the prompt (no value); picking an item
// makes it the field's value (or its 0-based index when useItemsAsValues is false).
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner position p stands for item p-1, so refresh() selects the matching item's index plus one,
 * landing on the prompt when the value is null or unmatched.
 */
public class SelectionController extends LabeledFieldController {

    private final String prompt;
    private final List<String> items;
    private final boolean useItemsAsValues;
    private Spinner spinner;

    public SelectionController(Context context, String name, String labelText, boolean isRequired,
                               String prompt, List<String> items, boolean useItemsAsValues) {
        // The base stub drops isRequired, unlike NexusDialog, which keeps it to check required
        // fields.
        super(context, name, labelText, isRequired);
        this.prompt = prompt;
        this.items = items;
        this.useItemsAsValues = useItemsAsValues;
    }

    @Override
    protected View createFieldView() {
        List<String> entries = new ArrayList<>();
        entries.add(prompt);
        entries.addAll(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = new Spinner(getContext());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setModelValue(position == 0 ? null : valueAt(position - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setModelValue(null);
            }
        });
        return spinner;
    }

    private Object valueAt(int index) {
        return useItemsAsValues ? items.get(index) : Integer.valueOf(index);
    }

    @Override
    public void refresh() {
        getView();
        Object value = getModelValue();
        int index = -1;
        for (int i = 0; i < items.size() && value != null; i++) {
            if (value.equals(valueAt(i))) {
                index = i;
            }
        }
        spinner.setSelection(index + 1);
    }
}
