package com.google.android.gms.gcm;

// Stands in for Google Play services' GcmListenerService (push messages can't be had here): a plain
// Service that hands a delivered message intent's sender and data to onMessageReceived.

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called off the main thread for each delivered message; data holds the message's payload.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
