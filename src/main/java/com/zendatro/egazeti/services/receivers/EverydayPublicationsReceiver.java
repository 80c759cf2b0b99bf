/*
 * Starts the background loaders for the everyday publication lists whenever any broadcast reaches
 * this receiver, since the received intent is never read. From API 26 each of ten services is
 * queued through its own enqueueWork; on older versions the same ten are started directly with
 * startService.
 */
package com.zendatro.egazeti.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendatro.egazeti.services.AudioBookService;
import com.zendatro.egazeti.services.FeaturedSimgazetiBooksService;
import com.zendatro.egazeti.services.HomeScreenPublicationsService;
import com.zendatro.egazeti.services.MwananchiService;
import com.zendatro.egazeti.services.MwanaspotiService;
import com.zendatro.egazeti.services.PromotionTypesService;
import com.zendatro.egazeti.services.SpecialReportService;
import com.zendatro.egazeti.services.TheCitizenService;
import com.zendatro.egazeti.services.TopSimgazetiBooksService;
import com.zendatro.egazeti.services.UwaridiBooksService;

/**
 * Receiver that starts the background services which load the everyday publications
 */
public class EverydayPublicationsReceiver extends BroadcastReceiver {

    /**
     * Both branches start the same ten services in the same order, each with an empty intent. A
     * loader therefore gets no extras; UwaridiBooksService, for example, reads the phone number
     * and code from the database itself.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //This is the part you need to run all the services
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Each enqueueWork passes its service's own job ID, such as 17030 for
            // UwaridiBooksService, so one queued job does not stand in for another.
            HomeScreenPublicationsService.enqueueWork(context,new Intent());
            MwananchiService.enqueueWork(context,new Intent());
            TheCitizenService.enqueueWork(context,new Intent());
            MwanaspotiService.enqueueWork(context,new Intent());
            SpecialReportService.enqueueWork(context,new Intent());
            TopSimgazetiBooksService.enqueueWork(context,new Intent());
            FeaturedSimgazetiBooksService.enqueueWork(context,new Intent());
            UwaridiBooksService.enqueueWork(context,new Intent());
            AudioBookService.enqueueWork(context,new Intent());
            PromotionTypesService.enqueueWork(context,new Intent());
        }else{
            // Below API 26, UwaridiBooksService still calls startForeground in onCreate, using a
            // blank Notification on these versions.
            context.startService(new Intent(context, HomeScreenPublicationsService.class));
            context.startService(new Intent(context, MwananchiService.class));
            context.startService(new Intent(context, TheCitizenService.class));
            context.startService(new Intent(context, MwanaspotiService.class));
            context.startService(new Intent(context, SpecialReportService.class));
            context.startService(new Intent(context, TopSimgazetiBooksService.class));
            context.startService(new Intent(context, FeaturedSimgazetiBooksService.class));
            context.startService(new Intent(context, UwaridiBooksService.class));
            context.startService(new Intent(context, AudioBookService.class));
            context.startService(new Intent(context, PromotionTypesService.class));
        }
    }

}
