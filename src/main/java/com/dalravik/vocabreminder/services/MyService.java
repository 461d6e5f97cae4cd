package com.dalravik.vocabreminder.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalravik.vocabreminder.classes.Speaker;

/**
 * Keeps the process-wide Speaker, and with it the minute reminder timer, alive in the background.
 */
public class MyService extends Service {

    public static Speaker speaker = null;

    @Override
    public void onCreate() {
        super.onCreate();
        speaker = Speaker.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
