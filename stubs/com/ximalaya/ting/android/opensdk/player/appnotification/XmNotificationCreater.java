// Stand-in for the audio SDK's player notification builder (com.ximalaya opensdk, not served): a
// plain notification that opens the given activity and carries the app's close button.
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class XmNotificationCreater {
    private static final String CHANNEL_ID = "xm_player";
    private static XmNotificationCreater sInstance;

    private PendingIntent mClosePendingIntent;

    public static synchronized XmNotificationCreater getInstanse(Context context) {
        if (sInstance == null) {
            sInstance = new XmNotificationCreater();
        }
        return sInstance;
    }

    public void setClosePendingIntent(PendingIntent closePendingIntent) {
        mClosePendingIntent = closePendingIntent;
    }

    public Notification createNotification(Context context, Class<?> activity) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activity),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(label)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        if (mClosePendingIntent != null) {
            builder.addAction(0, "Close", mClosePendingIntent);
        }
        return builder.build();
    }
}
