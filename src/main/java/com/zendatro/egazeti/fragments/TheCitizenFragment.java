/*
 * Shows a grid of locally stored publications for one publication key and refreshes it when a
 * background service reports new data. Each resume registers a local-broadcast receiver and
 * enqueues TheCitizenService. When the service broadcasts, the adapter is rebuilt from the
 * database, a loading notification is posted and the receiver unregisters itself until the next
 * resume. The grid is first filled from the database in onCreateView, before any service result
 * arrives.
 */
package com.zendatro.egazeti.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.PublicationsGridViewAdapter;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.services.TheCitizenService;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.egazeti.utilities.MunLoader;
import com.google.android.gms.ads.MobileAds;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class TheCitizenFragment extends Fragment {
    GridViewWithHeaderAndFooter gridView;
    PublicationsGridViewAdapter publicationsGridViewAdapter;
    MUNDatabaseAdapter munDatabaseAdapter;
    MunLoader loader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        munDatabaseAdapter = new MUNDatabaseAdapter(getActivity());
        // Starts the Mobile Ads SDK with an empty completion callback.
        MobileAds.initialize(getContext(), initializationStatus -> {});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //populate list
        publicationsGridViewAdapter = new PublicationsGridViewAdapter(getContext(), "Magazeti", munDatabaseAdapter.getListOfPublications("publication_thecitizen",
                "1520", "dt_other_screens"), R.layout.grid_item_layout);

        View view = inflater.inflate(R.layout.gridview_activity, container, false);
         gridView = view.findViewById(R.id.gridView);
         loader = new MunLoader(getActivity());
        gridView.setAdapter(publicationsGridViewAdapter);
        publicationsGridViewAdapter.notifyDataSetChanged();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration and the service start need an attached activity and context, and both are
        // skipped when the fragment is detached.
        if (getActivity()!=null && getContext() !=null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(newspapersTracker, new IntentFilter("notificationTheCitizenNewspapers"));
            TheCitizenService.enqueueWork(getActivity(), new Intent());
        }
        // Redraws from the current adapter even when the guard above skipped the refresh work.
        publicationsGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers it again and starts the service again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newspapersTracker);
    }

    private BroadcastReceiver newspapersTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Null when the broadcast has no such extra; it is passed on unchanged to the
            // notification helper.
            String localNotification = intent.getStringExtra("localNotificationStatus");
            //refresh the list
            publicationsGridViewAdapter = new PublicationsGridViewAdapter(getContext(), "Magazeti", munDatabaseAdapter.getListOfPublications("publication_thecitizen",
                    "1520", "dt_other_screens"), R.layout.grid_item_layout);
            // A new adapter replaces the old one, so the grid shows a fresh database query instead
            // of the earlier list.
            gridView.setAdapter(publicationsGridViewAdapter);
            publicationsGridViewAdapter.notifyDataSetChanged();

            MUNUtilites.postMainScreenLoadingNotification(getContext(), localNotification);
            if (getActivity()!=null) {
                // Self-unregistering means only the first broadcast after each resume refreshes
                // the grid.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newspapersTracker);
            }

        }
    };
}
