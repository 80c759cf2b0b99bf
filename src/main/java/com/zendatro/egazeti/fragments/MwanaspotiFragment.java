/*
 * Shows a grid of one publication's issues, read from the local database with the
 * "publication_mwanaspoti" query, and refreshes it when MwanaspotiService reports back. onCreate
 * opens the database adapter, and onCreateView fills the grid from rows already stored and builds
 * a MunLoader. Each onResume registers newspapersTracker for "notificationMwanaspotiNewspapers"
 * before queueing the service, so its broadcast finds the receiver. The receiver rebuilds the
 * adapter from a new query, posts a notification with the broadcast's status and unregisters
 * itself until the next onResume.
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
import com.zendatro.egazeti.services.MwanaspotiService;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.egazeti.utilities.MunLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class MwanaspotiFragment extends Fragment {

    /**
     * The receiver replaces this adapter on each broadcast, so onResume notifies the current one.
     */
    PublicationsGridViewAdapter publicationsGridViewAdapter;
    MUNDatabaseAdapter munDatabaseAdapter;

    GridViewWithHeaderAndFooter gridView;

    /**
     * Built from the hosting activity each time the view is created.
     */
    MunLoader loader;

    /**
     * An empty public constructor lets the system re-create the fragment after it has been
     * destroyed.
     */
    public MwanaspotiFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView, which needs it for the first query.
        munDatabaseAdapter = new MUNDatabaseAdapter(getActivity());

        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Fills the grid from rows already stored, using the same arguments the receiver uses
        // later.
        publicationsGridViewAdapter = new PublicationsGridViewAdapter(
                getContext(),
                "Magazeti",
                munDatabaseAdapter.getListOfPublications("publication_mwanaspoti", "1521", "dt_other_screens"),
                R.layout.grid_item_layout
        );

        View v = inflater.inflate(R.layout.gridview_activity, container, false);
        gridView = v.findViewById(R.id.gridView);
        loader = new MunLoader(getActivity());

        gridView.setAdapter(publicationsGridViewAdapter);
        publicationsGridViewAdapter.notifyDataSetChanged();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the fragment is detached, the receiver and the service are skipped, but the adapter
        // is still notified below.
        if (getActivity() != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(newspapersTracker,
                    new IntentFilter("notificationMwanaspotiNewspapers"));


            // The service is queued through enqueueWork whatever the API level. Registering first
            // means its broadcast cannot arrive before the receiver is listening.
            MwanaspotiService.enqueueWork(getActivity(), new Intent());

        }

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

            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");


            // A new adapter from a fresh query replaces the old one, picking up what the service
            // stored.
            publicationsGridViewAdapter = new PublicationsGridViewAdapter(
                    getContext(),
                    "Magazeti",
                    munDatabaseAdapter.getListOfPublications("publication_mwanaspoti", "1521", "dt_other_screens"),
                    R.layout.grid_item_layout
            );
            gridView.setAdapter(publicationsGridViewAdapter);
            publicationsGridViewAdapter.notifyDataSetChanged();

            // The status extra goes to the helper as read, so it is null if the broadcast did not
            // carry it.
            MUNUtilites.postMainScreenLoadingNotification(getContext(), localNotificationStatus);


            // Unregistering makes the receiver fire once per onResume. The next onResume registers
            // it again.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            }
        }
    };

}
