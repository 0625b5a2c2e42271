package com.melsavio.comic.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Welcome-music service of the splash screen (setting "welcome_music"). Nothing starts or binds it
 * and the app ships no welcome music, so it plays nothing.
 */
public class MusiceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
