package com.belrotia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrotia.android.service.IncidentAutoSynService;
import com.belrotia.android.service.ResultAutoSynService;
import com.belrotia.android.util.InternetDetect;

/**
 * When the network comes back, starts the two sync services so that drafts queued as ready are sent.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (InternetDetect.isConnected(context)) {
            context.startService(new Intent(context, ResultAutoSynService.class));
            context.startService(new Intent(context, IncidentAutoSynService.class));
        }
    }
}
