// Stand-in for NexusDialog's FormWithAppCompatActivity (com.github.dkharrat.nexusdialog, not served
// by any registry): an activity showing one form. Its content is a scrolling vertical LinearLayout
// whose id is the app's R.id.form_elements_container (looked up by name, the app declares it);
// onCreate hands a new FormController to initForm, which builds the form into that container.
package com.github.dkharrat.nexusdialog;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class FormWithAppCompatActivity extends AppCompatActivity {

    private FormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        int containerId = getResources().getIdentifier("form_elements_container", "id", getPackageName());
        if (containerId != 0) {
            container.setId(containerId);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(container);
        setContentView(scrollView);

        formController = new FormController(this);
        initForm(formController);
    }

    public abstract void initForm(FormController formController);

    public FormController getFormController() {
        return formController;
    }

    public FormModel getModel() {
        return formController.getModel();
    }
}
