// Stand-in for NexusDialog's DatePickerController (com.github.dkharrat.nexusdialog, not served by
// any registry): a labelled date field; a tap opens a date picker and the picked date becomes the
// field's value as "yyyy-MM-dd".
package com.github.dkharrat.nexusdialog.controllers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerController extends LabeledFieldController {

    private EditText dateView;

    public DatePickerController(Context context, String name, String labelText) {
        super(context, name, labelText, false);
    }

    @Override
    protected View createFieldView() {
        dateView = new EditText(getContext());
        dateView.setFocusable(false);
        dateView.setOnClickListener(v -> showDatePicker());
        return dateView;
    }

    private void showDatePicker() {
        Calendar shown = Calendar.getInstance();
        Object value = getModelValue();
        if (value != null) {
            String[] parts = value.toString().split("-");
            if (parts.length == 3) {
                shown.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                        Integer.parseInt(parts[2]));
            }
        }
        // This stub stores the picked date as a "yyyy-MM-dd" string and reads it back by splitting
        // on '-'. NexusDialog's controller stores a java.util.Date as the field's value instead.
        new DatePickerDialog(getContext(), (picker, year, month, day) ->
                setModelValue(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                shown.get(Calendar.YEAR), shown.get(Calendar.MONTH),
                shown.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void refresh() {
        getView();
        Object value = getModelValue();
        dateView.setText(value == null ? "" : value.toString());
    }
}
