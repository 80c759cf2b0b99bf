/*
 * Pricing screen activity; the layout id given to the superclass constructor becomes its content
 * view.
 */
package com.zendatro.egazeti.tableview;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.egazeti.R;

public class PricingSelectionActivity extends AppCompatActivity {
    public PricingSelectionActivity(){
        super(R.layout.dt_table_pricing_activity);
    }
}
