// Stand-in for NexusDialog's FormController (com.github.dkharrat.nexusdialog, not served by any
// registry): holds a form's sections, its model, and puts the sections' views into a container.
package com.github.dkharrat.nexusdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.LabeledFieldController;

import java.util.ArrayList;
import java.util.List;

public class FormController {

    private final Context context;
    private final FormModel model = new FormModel();
    private final List<FormSectionController> sections = new ArrayList<>();

    public FormController(Context context) {
        this.context = context;
    }

    public void addSection(FormSectionController section) {
        sections.add(section);
        for (LabeledFieldController element : section.getElements()) {
            element.setModel(model);
        }
    }

    public FormModel getModel() {
        return model;
    }

    /** The field with this name, or null. */
    public LabeledFieldController getElement(String name) {
        for (FormSectionController section : sections) {
            for (LabeledFieldController element : section.getElements()) {
                if (element.getName().equals(name)) {
                    return element;
                }
            }
        }
        return null;
    }

    /** Empties the container and adds each section title followed by its fields. */
    public void recreateViews(ViewGroup container) {
        container.removeAllViews();
        for (FormSectionController section : sections) {
            addDetached(container, section.getView());
            for (LabeledFieldController element : section.getElements()) {
                addDetached(container, element.getView());
                element.refresh();
            }
        }
    }

    private static void addDetached(ViewGroup container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
