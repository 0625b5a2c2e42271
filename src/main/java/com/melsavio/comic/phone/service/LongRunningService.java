/*
 * Started service that turns a "vipEndTime" extra into one notification. onStartCommand reads the
 * day count, and showReminder sets up the channel, the text and a tap intent that opens
 * PayActivity. It offers no binding and keeps no state between starts.
 */
package com.melsavio.comic.phone.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;

/**
 * VIP-expiry reminder. MainActivity starts it with "vipEndTime" (whole days left, 0..7) when the
 * setting "vip_expired_reminder" is on; it shows one notification that opens the VIP page.
 */
public class LongRunningService extends Service {
    private static final String CHANNEL_ID = "vip_expired_reminder";
    private static final int NOTIFICATION_ID = 0x5649;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra shows nothing; the default 0 is never used, because the
        // extra is known to exist at this point.
        if (intent != null && intent.hasExtra("vipEndTime")) {
            showReminder(intent.getIntExtra("vipEndTime", 0));
        }
        // With START_NOT_STICKY, a killed process does not get the service recreated, so a missed
        // reminder is not shown again.
        return START_NOT_STICKY;
    }

    private void showReminder(int daysLeft) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // From Android O on, a notification needs a channel. Creating an existing channel again is
        // allowed, so this runs on every reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VIP到期提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // For example, 3 days left gives the "VIP expires in 3 days" text, while 0 or a negative
        // value gives the "expires today" text.
        String text = daysLeft > 0 ? "您的VIP还有" + daysLeft + "天到期，记得续费哦" : "您的VIP今天到期，记得续费哦";
        Intent payIntent = new Intent(this, PayActivity.class);
        // Starting an Activity from a Service context requires a new task.
        payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder and
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, payIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("VIP到期提醒")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id makes a newer reminder replace the earlier one instead of stacking beside
        // it.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
