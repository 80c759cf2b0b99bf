// Stand-in for NexusDialog's EditTextController (com.github.dkharrat.nexusdialog, not served by any
// registry): a labelled one-line text field; its text is the field's value (null when empty).
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class EditTextController extends LabeledFieldController {

    private EditText editText;

    public EditTextController(Context context, String name, String labelText) {
        super(context, name, labelText, false);
    }

    @Override
    protected View createFieldView() {
        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setModelValue(s.length() == 0 ? null : s.toString());
            }
        });
        return editText;
    }

    @Override
    public void refresh() {
        getView();
        Object value = getModelValue();
        String text = value == null ? "" : value.toString();
        if (!text.equals(editText.getText().toString())) {
            editText.setText(text);
        }
    }
}
