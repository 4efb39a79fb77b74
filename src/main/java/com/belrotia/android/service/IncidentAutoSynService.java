package com.belrotia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// TODO shell, filled in by its job
public class IncidentAutoSynService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
