/*
 * Reads a plan list and a language from the launching intent, titles the screen in Swahili or
 * English, and shows each plan's name over its formatted price. A tap sends the chosen plan out as
 * a local broadcast and closes the screen; nothing is returned to the caller as a result, so the
 * broadcast is the only output.
 */
package com.zendatro.paymentplans.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.zendatro.paymentplans.utils.DtSubscriptionConstant;

import java.util.ArrayList;

/**
 * Lists the subscription types passed in "subscriptionTypesData" (the rows of sub_type_tb) with
 * their prices. A tap hands the chosen item on the way the pricing table does: the broadcast
 * "selectedSubcriptionTypeNotification", which MainActivity turns into MNOSelector.
 */
public class SubscriptionPlansActivity extends AppCompatActivity {

    private ArrayList<SubscriptionItem> subscriptionItems;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_plans);

        // The extra must be present: the list goes to the adapter as is and is read by position on
        // a tap with no null check.
        subscriptionItems = (ArrayList<SubscriptionItem>) getIntent()
                .getSerializableExtra(DtSubscriptionConstant.TZ_ONLY_SUB_TYPES_DATA);
        String userLanguage = getIntent().getStringExtra(DtSubscriptionConstant.USER_LANGUAGE_SELECTED);

        TextView titleView = findViewById(R.id.subscription_plans_title);
        // Comparing from the literal keeps a missing language extra (null) from throwing; it falls
        // to the English title.
        if ("swahili".equals(userLanguage)) {
            titleView.setText(R.string.subscription_plans_title_sw);
        } else {
            titleView.setText(R.string.subscription_plans_title_en);
        }

        ListView plansList = findViewById(R.id.subscription_plans_list);
        plansList.setAdapter(new ArrayAdapter<SubscriptionItem>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, subscriptionItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class inflates or reuses the two-line row and puts toString() into
                // text1; both lines are then overwritten with the name and the formatted price.
                View row = super.getView(position, convertView, parent);
                SubscriptionItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(MUNUtilites.moneyFormat(item.getPrice()));
                return row;
            }
        });
        // The position indexes the same list the adapter shows, so the tapped row and the sent
        // item agree.
        plansList.setOnItemClickListener((parent, view, position, id) ->
                selectPlan(subscriptionItems.get(position)));
    }

    private void selectPlan(SubscriptionItem chosenItem) {
        Intent selectedPlanBroadcast = new Intent(DtSubscriptionConstant.DT_SELECTED_SUBSCRIPTION_TYPE_NOTIFICATION);

        selectedPlanBroadcast.putExtra(DtSubscriptionConstant.SELECTED_SUB_ITEM, chosenItem);
        selectedPlanBroadcast.putExtra(DtSubscriptionConstant.SELECTED_SUBSCRIPTION_PLAN, chosenItem.getName());
        // On this path the vendor type is always DT_OTHER_VENDORS; the chosen item travels whole
        // and its name again as a plain string.
        selectedPlanBroadcast.putExtra(DtSubscriptionConstant.DT_SELECTED_VENDOR_TYPE, DtSubscriptionConstant.DT_OTHER_VENDORS);

        LocalBroadcastManager.getInstance(this).sendBroadcast(selectedPlanBroadcast);

        // Finishing right after the send takes the list off the back stack.
        finish();
    }
}
