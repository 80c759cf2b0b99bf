package com.zendatro.egazeti.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendatro.egazeti.services.GeneralSearcherService;

/**
 * Receiver that starts the background search service
 */
public class SearchItemReceiver extends BroadcastReceiver {

    /**
     * Queues the search job (a plain startService from a receiver is refused in the background
     * from API 26). The intent carries no extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //Start the search service
        GeneralSearcherService.enqueueWork(context, new Intent());
    }

}
