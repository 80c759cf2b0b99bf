// Stand-in for NexusDialog's LabeledFieldController (com.github.dkharrat.nexusdialog, not served by
// any registry): one named form field, shown as its label above the view that createFieldView makes.
// refresh() shows the model's value for the field; it runs when the form's views are (re)created and
// whenever that value is set in the model. The form's own code checks which fields are required.
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dkharrat.nexusdialog.FormModel;

public abstract class LabeledFieldController {

    private final Context context;
    private final String name;
    private final String labelText;
    private FormModel model;
    private View view;

    public LabeledFieldController(Context context, String name, String labelText, boolean isRequired) {
        this.context = context;
        this.name = name;
        this.labelText = labelText;
    }

    /** The view that edits or shows the field's value. */
    protected abstract View createFieldView();

    public abstract void refresh();

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public FormModel getModel() {
        return model;
    }

    /** Called by FormController.addSection. */
    public void setModel(FormModel model) {
        this.model = model;
        model.addPropertyChangeListener(event -> {
            if (name.equals(event.getPropertyName())) {
                refresh();
            }
        });
    }

    /** The label and the field view, made on the first call. */
    public View getView() {
        if (view == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (labelText != null && !labelText.isEmpty()) {
                TextView label = new TextView(context);
                label.setText(labelText);
                layout.addView(label);
            }
            layout.addView(createFieldView());
            view = layout;
        }
        return view;
    }

    /** Puts a value entered in the field into the model, if it differs. */
    protected void setModelValue(Object value) {
        if (model != null && !java.util.Objects.equals(model.getValue(name), value)) {
            model.setValue(name, value);
        }
    }

    protected Object getModelValue() {
        return model == null ? null : model.getValue(name);
    }
}
