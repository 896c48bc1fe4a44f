/*
 * Puts this service into the foreground state by posting a notification as soon as it is started.
 * On Android O and later it first registers a notification channel, because notifications there
 * need one, and that notification opens NewLocActivity when tapped. On older versions a plain
 * notification with id 1 and no tap action is used instead. The service cannot be bound and does
 * no other work of its own.
 */
package com.weltefen.digital.vwt.tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.route.NewLocActivity;

public class ForegroundService extends Service {

    public static final String CHANNEL_ID = "VWTForegroundServiceChannel";
    private static final int NOTIFICATION_ID = 1234298769;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();

            Intent notificationIntent = new Intent(this, NewLocActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("VWT is running in background...")
                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(NOTIFICATION_ID, notification);
        } else {
            startForeground(1, new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("VWT is running in background...")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build());
        }

        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Repeated calls on each start reuse the channel already registered under CHANNEL_ID.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

}
