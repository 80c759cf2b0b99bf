/*
 * A form field controller whose field view is the custom_form_button layout, which holds a submit
 * button.
 */
package com.zendatro.egazeti.activities.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zendatro.egazeti.R;
import com.github.dkharrat.nexusdialog.controllers.LabeledFieldController;

public class CustomElement extends LabeledFieldController{


    public CustomElement(Context context, String title, String hint) {
        super(context, title, hint, false);
    }

    @Override
    protected View createFieldView() {
        // The view is inflated without a parent.
        return LayoutInflater.from(getContext()).inflate(R.layout.custom_form_button,null);
    }

    @Override
    public void refresh() {

    }
    /**
     * Looks the button up in getView(), so call it only after the field view exists.
     */
    public Button getSubmitButton(){
       return getView().findViewById(R.id.submit_button);

    }
}
