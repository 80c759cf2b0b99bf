/*
 * Shows a grid of publications for one provider, chosen by the provider_id argument that
 * newInstance stores. onCreate loads the list from the local database, picking a table by id, and
 * onCreateView builds the grid and the toolbar. Each onResume registers three local broadcast
 * receivers and enqueues one background service for each. When a service broadcasts, the matching
 * receiver reloads from the database, installs a new adapter and passes the loading status to
 * MUNUtilites. The gridView, adapter and publications fields are shared between the lifecycle
 * methods and the receivers, so a receiver relies on onCreateView having set gridView.
 */
package com.zendatro.egazeti.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.PublicationsGridViewAdapter;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.services.MwananchiService;
import com.zendatro.egazeti.services.MwanaspotiService;
import com.zendatro.egazeti.services.TheCitizenService;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.google.android.gms.ads.MobileAds;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;
import java.util.Objects;

public class ByProviderFragment extends Fragment {
    private GridViewWithHeaderAndFooter gridView;
    private PublicationsGridViewAdapter publicationsGridViewAdapter;
    private MUNDatabaseAdapter munDatabaseAdapter;
    private List<CategoryItem> publications;
    /**
     * Each receiver unregisters itself after its first broadcast, so it handles one update per
     * onResume registration; onPause unregisters those that got none.
     */
    private BroadcastReceiver mwananchiNewspapersTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mainScreenLoadingNotificationStatus = intent.getStringExtra("localNotificationStatus");

            // getArguments is non-null because newInstance always sets it, and requireNonNull
            // throws if provider_id is missing. This receiver reloads only for "1519" or
            // "dt_from_home_page"; for any other id the switch matches nothing, and the previous
            // list is wrapped in a new adapter.
            String providerId = Objects.requireNonNull(getArguments().getString("provider_id"));
            // This receiver makes a fresh database adapter, while the other two reuse the one
            // stored by onCreate.
            munDatabaseAdapter = new MUNDatabaseAdapter(getActivity());
            switch (providerId) {
                case "1519":
                    publications = munDatabaseAdapter.getListOfPublications("publication_mwananchi", "1519", "dt_other_screens");
                    break;
                case "dt_from_home_page":
                    publications = munDatabaseAdapter.getListOfPublications("publication_mwananchi", "1519", "dt_from_home_page");
                    break;
            }

            publicationsGridViewAdapter = new PublicationsGridViewAdapter(getContext(), "Magazeti", publications, R.layout.grid_item_layout);
            gridView.setAdapter(publicationsGridViewAdapter);
            publicationsGridViewAdapter.notifyDataSetChanged();

            // The status extra is passed on as received and is null when the broadcast lacks it.
            MUNUtilites.postMainScreenLoadingNotification(getContext(), mainScreenLoadingNotificationStatus);

            if (getActivity() != null) {
                // Removing itself means any later broadcast before the next onResume is ignored.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mwananchiNewspapersTracker);
            }
        }
    };

    private BroadcastReceiver theCitizenNewspapersTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mainScreenLoadingNotificationStatus = intent.getStringExtra("localNotificationStatus");

            // Uses the same selection as mwananchiNewspapersTracker, with id "1520". For
            // "dt_from_home_page" all three receivers reload, each from its own table, and
            // whichever broadcast arrives last decides what the grid shows.
            switch (Objects.requireNonNull(getArguments().getString("provider_id"))) {
                case "1520":
                    publications = munDatabaseAdapter.getListOfPublications("publication_thecitizen", "1520", "dt_other_screens");
                    break;
                case "dt_from_home_page":
                    publications = munDatabaseAdapter.getListOfPublications("publication_thecitizen", "1520", "dt_from_home_page");
                    break;
            }

            publicationsGridViewAdapter = new PublicationsGridViewAdapter(getContext(), "Magazeti", publications, R.layout.grid_item_layout);
            gridView.setAdapter(publicationsGridViewAdapter);
            publicationsGridViewAdapter.notifyDataSetChanged();

            MUNUtilites.postMainScreenLoadingNotification(getContext(), mainScreenLoadingNotificationStatus);

            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(theCitizenNewspapersTracker);
            }
        }
    };

    private BroadcastReceiver mwanaspotiNewspapersTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mainScreenLoadingNotificationStatus = intent.getStringExtra("localNotificationStatus");

            // Reloads only for "1521" or "dt_from_home_page"; other ids keep the current list.
            switch (Objects.requireNonNull(getArguments().getString("provider_id"))) {
                case "1521":
                    publications = munDatabaseAdapter.getListOfPublications("publication_mwanaspoti", "1521", "dt_other_screens");
                    break;
                case "dt_from_home_page":
                    publications = munDatabaseAdapter.getListOfPublications("publication_mwanaspoti", "1521", "dt_from_home_page");
                    break;
            }

            publicationsGridViewAdapter = new PublicationsGridViewAdapter(getContext(), "Magazeti", publications, R.layout.grid_item_layout);
            gridView.setAdapter(publicationsGridViewAdapter);
            publicationsGridViewAdapter.notifyDataSetChanged();

            MUNUtilites.postMainScreenLoadingNotification(getContext(), mainScreenLoadingNotificationStatus);

            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mwanaspotiNewspapersTracker);
            }
        }
    };

    /**
     * The id lives in the arguments bundle, so it survives the system recreating the fragment.
     * onCreate and every receiver read it from there.
     */
    public static ByProviderFragment newInstance(String providerID) {
        Bundle args = new Bundle();
        args.putString("provider_id", providerID);

        ByProviderFragment fragment = new ByProviderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ids "1519", "1520", "1521" and "2733" each map to their own table. Any other id,
        // including "dt_from_home_page", is looked up in main_screen_publications with that id as
        // the key. For example, "5000" gives getListOfPublications("main_screen_publications",
        // "5000", "dt_other_screens").
        String providerId = Objects.requireNonNull(getArguments().getString("provider_id"));
        munDatabaseAdapter = new MUNDatabaseAdapter(getActivity());
        switch (providerId) {
            case "1519":
                publications = munDatabaseAdapter.getListOfPublications("publication_mwananchi", "1519", "dt_other_screens");
                break;
            case "1520":
                publications = munDatabaseAdapter.getListOfPublications("publication_thecitizen", "1520", "dt_other_screens");
                break;
            case "1521":
                publications = munDatabaseAdapter.getListOfPublications("publication_mwanaspoti", "1521", "dt_other_screens");
                break;
            case "2733":
                publications = munDatabaseAdapter.getListOfPublications("special_report", "2733", "dt_other_screens");
                break;
            default:
                publications = munDatabaseAdapter.getListOfPublications("main_screen_publications", providerId, "dt_other_screens");
                break;
        }

        // The initialization callback is empty, so its status is ignored.
        MobileAds.initialize(getContext(), initializationStatus -> { });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter wraps the list loaded in onCreate; the receivers later replace it with a new
        // adapter.
        publicationsGridViewAdapter = new PublicationsGridViewAdapter(getContext(), "Magazeti", publications, R.layout.grid_item_layout);
        View rootView = inflater.inflate(R.layout.gridview_by_provider, container, false);

        gridView = rootView.findViewById(R.id.gridView);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setLogo(R.drawable.egazeti_logo_2);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //Attaches the adapter to the gridview
        gridView.setAdapter(publicationsGridViewAdapter);
        publicationsGridViewAdapter.notifyDataSetChanged();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each receiver is registered before its service is enqueued, so a broadcast sent quickly
        // by that service is not missed.
        if (getActivity() != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).
                    registerReceiver(
                            mwananchiNewspapersTracker,
                            new IntentFilter("notificationMwananchiNewspapers"));
            MwananchiService.enqueueWork(getActivity(), new Intent());

            LocalBroadcastManager.getInstance(getContext()).
                    registerReceiver(
                            theCitizenNewspapersTracker,
                            new IntentFilter("notificationTheCitizenNewspapers"));
            TheCitizenService.enqueueWork(getActivity(), new Intent());

            LocalBroadcastManager.getInstance(getContext()).
                    registerReceiver(
                            mwanaspotiNewspapersTracker,
                            new IntentFilter("notificationMwanaspotiNewspapers"));
            MwanaspotiService.enqueueWork(getActivity(), new Intent());
         }

        // Redraws whichever adapter is current, whether from onCreateView or from a receiver.
        publicationsGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // LocalBroadcastManager ignores unregistering a receiver that is not registered, so
        // receivers that already removed themselves in onReceive cause no error.
        super.onPause();

        // onResume registers them again and starts the services again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mwananchiNewspapersTracker);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(theCitizenNewspapersTracker);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mwanaspotiNewspapersTracker);
    }
}
