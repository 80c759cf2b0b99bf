/*
 * Shows the home grid of publications read from the local database and refreshes it when a
 * background service reports back. onCreate opens the database adapter, and onCreateView fills the
 * first grid with rows already stored. Each onResume registers mainScreenTracker for the
 * "notificationsMainScreen" local broadcast and then starts HomeScreenPublicationsService. When
 * that broadcast arrives, the receiver queries again, swaps a new adapter into the grid, posts a
 * notification with the broadcast's status and unregisters itself.
 */
package com.zendatro.egazeti.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.PublicationsGridViewAdapter;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.services.HomeScreenPublicationsService;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class HomeFragment extends Fragment {

    /**
     * The receiver replaces this adapter on each broadcast, so onResume always notifies the
     * adapter the grid currently shows.
     */
    private PublicationsGridViewAdapter publicationsGridViewAdapter;
    private MUNDatabaseAdapter munDatabaseAdapter;

    /**
     * Kept so the receiver can set its new adapter on the grid made in onCreateView.
     */
    private GridViewWithHeaderAndFooter gridView;

    public static HomeFragment newInstance(String providerId) {


        // A Bundle is used because fragment arguments survive re-creation by the system, while
        // constructor parameters would not.
        Bundle arguments = new Bundle();
        arguments.putString("provider_id", providerId);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Created in onCreate so it exists before onCreateView's first query, and it is shared
        // with the receiver.
        munDatabaseAdapter = new MUNDatabaseAdapter(getActivity());

        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // This is the same query the receiver runs, so the grid first shows the stored rows and
        // then the rows the service writes.
        publicationsGridViewAdapter = new PublicationsGridViewAdapter(
                getContext(),
                "Magazeti",
                munDatabaseAdapter.getListOfPublications("main_screen_publications", "", "dt_from_home_page"),
                R.layout.grid_item_layout
        );


        View v = inflater.inflate(R.layout.gridview_activity, container, false);
        gridView = v.findViewById(R.id.gridView);

        gridView.setAdapter(publicationsGridViewAdapter);
        publicationsGridViewAdapter.notifyDataSetChanged();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both calls return null once the fragment is detached. Then neither the receiver nor the
        // service is started, but the adapter is still notified below.
        if (getActivity() != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mainScreenTracker,
                    new IntentFilter("notificationsMainScreen"));

            // From API 26 the service is queued through its enqueueWork. Older versions start it
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HomeScreenPublicationsService.enqueueWork(getActivity(), new Intent());

            } else {
                getActivity().startService(new Intent(getActivity(), HomeScreenPublicationsService.class));

            }
        }


        publicationsGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A broadcast that has not come yet is left to the next onResume, which registers the
        // receiver again and starts the service again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mainScreenTracker);
    }

    private BroadcastReceiver mainScreenTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This is null when the sender leaves out the extra, and it is passed on unchanged to
            // the notification helper.
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");

            // A new adapter replaces the old one rather than updating it, so the grid picks up the
            // rows the service stored.
            publicationsGridViewAdapter = new PublicationsGridViewAdapter(
                    getContext(),
                    "Magazeti",
                    munDatabaseAdapter.getListOfPublications("main_screen_publications", "", "dt_from_home_page"),
                    R.layout.grid_item_layout
            );

            gridView.setAdapter(publicationsGridViewAdapter);

            publicationsGridViewAdapter.notifyDataSetChanged();


            MUNUtilites.postMainScreenLoadingNotification(getContext(), localNotificationStatus);

            // The receiver is one-shot: the next onResume registers it again. onPause unregisters
            // it when no broadcast came, so it never runs on a detached fragment.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            }
        }
    };


}
