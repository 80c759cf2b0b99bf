// Stand-in for NexusDialog's FormSectionController (com.github.dkharrat.nexusdialog, not served by
// any registry): a titled group of form fields.
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FormSectionController {

    private final Context context;
    private final String title;
    private final List<LabeledFieldController> elements = new ArrayList<>();
    private View view;

    public FormSectionController(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void addElement(LabeledFieldController element) {
        elements.add(element);
    }

    public List<LabeledFieldController> getElements() {
        return elements;
    }

    /** The section title. */
    public View getView() {
        if (view == null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            view = titleView;
        }
        return view;
    }
}
