/*
 * onHandleWork runs on the JobIntentService worker thread. It empties the index, adds provider
 * rows from PROVIDER_TABLES, then adds publication rows from PUBLICATION_TABLES, and finally
 * broadcasts "Finished". Both passes share one set of texts already indexed. Provider names
 * therefore claim their text before any publication title equal to them. A title found in two
 * tables keeps the id from the table that comes earlier in PUBLICATION_TABLES. The broadcast is
 * sent at the end of each run, even when no row was added.
 */
package com.zendatro.egazeti.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.SearchItem;
import com.zendatro.egazeti.utilities.Constants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Background job that rebuilds the quick-search index "search_contents" from the publications
 * already stored: one "user_id" row per provider table that holds publications (its item_id is the
 * provider id) and one "content_id" row per publication (its item_id is the publication id).
 * MunSearch finds a row by its text, so a text already indexed is not added again. The outcome is
 * sent on the "notificatinGeneralSearch" local broadcast.
 */
public class GeneralSearcherService extends JobIntentService {

    /**
     * Job id for JobIntentService; enqueueWork must always pass this same id for this class.
     */
    public static final int GENERAL_SEARCH_JOB_ID = 1100;

    /**
     * The provider tables with the name the search list shows for their provider.
     */
    private static final String[][] PROVIDER_TABLES = {
            {"publication_mwananchi", "Mwananchi"},
            {"publication_thecitizen", "The Citizen"},
            {"publication_mwanaspoti", "Mwanaspoti"},
            {"special_report", "Special Report"}};

    /**
     * Scanned in this order, so a title present in both main_screen_publications and
     * publication_mwananchi is indexed with the id from main_screen_publications.
     */
    private static final String[] PUBLICATION_TABLES = {"main_screen_publications", "publication_mwananchi",
            "publication_thecitizen", "publication_mwanaspoti", "special_report", "publication_books",
            "featured_books_tb", "uwaridi_books_tb"};

    MUNDatabaseAdapter databaseAdapter;

    /**
     * Entry point for callers. The intent is queued and later handed to onHandleWork on a
     * background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GeneralSearcherService.class, GENERAL_SEARCH_JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startMyOwnForeground();
        } else {
            startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, new Notification());
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = GeneralSearcherService.class.getName();
        String channelName = GeneralSearcherService.class.getName();
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setShowBadge(false);
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(Constants.EGAZETI_SERVICES_NOTIFICATION_ID, notification);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        databaseAdapter = new MUNDatabaseAdapter(getBaseContext());
        // Rows from the previous run are dropped before anything is added, so each run rebuilds
        // the index from scratch.
        databaseAdapter.deleteAllSearchItems();
        // HashSet.add returns false for a text already present, and that return value is the
        // duplicate check in both loops.
        Set<String> indexedTexts = new HashSet<>();

        for (String[] providerTable : PROVIDER_TABLES) {
            List<CategoryItem> publications = databaseAdapter.getListOfPublications(providerTable[0], "", "dt_other_screens");
            // A provider table with no publications gets no row, because its id is taken from its
            // first publication. For example, an empty special_report adds no "Special Report"
            // entry.
            if (!publications.isEmpty() && indexedTexts.add(providerTable[1])) {
                SearchItem providerItem = new SearchItem();
                // setProviderType receives the provider id read from the first stored publication
                // of that table.
                providerItem.setProviderType(publications.get(0).getProviderId());
                providerItem.setTitle(providerTable[1]);
                providerItem.setMetaData("user_id");
                databaseAdapter.insertSearchItemIntoDB(providerItem, "by_provider", "search_contents");
            }
        }

        for (String table : PUBLICATION_TABLES) {
            for (CategoryItem publication : databaseAdapter.getListOfPublications(table, "", "dt_other_screens")) {
                // Null titles are skipped before add, so they never enter the set or the index. A
                // title equal to a provider name such as "Mwananchi" is skipped as well, because
                // the name was added first.
                if (publication.getTitle() != null && indexedTexts.add(publication.getTitle())) {
                    SearchItem contentItem = new SearchItem();
                    contentItem.setPublicationId(publication.getItemId());
                    contentItem.setTitle(publication.getTitle());
                    contentItem.setMetaData("content_id");
                    databaseAdapter.insertSearchItemIntoDB(contentItem, "by_publication", "search_contents");
                }
            }
        }

        Intent broadcastIntent = new Intent("notificatinGeneralSearch");
        broadcastIntent.putExtra("localNotificationStatus", "Finished");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
    }
}
