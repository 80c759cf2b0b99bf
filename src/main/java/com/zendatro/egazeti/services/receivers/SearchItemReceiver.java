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
     * Starts the search service with startService on every API level. The intent carries no
     * extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //Start the search service
        context.startService(new Intent(context, GeneralSearcherService.class));
    }

}
