// Stand-in for the audio SDK's player notification builder (com.ximalaya opensdk, not served): a
// plain media notification that opens the given activity and carries the app's previous,
// play/pause, next and close buttons (a media style shows all four; the plain one shows three).
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class XmNotificationCreater {
    private static final String CHANNEL_ID = "xm_player";
    private static XmNotificationCreater sInstance;

    private PendingIntent mStartOrPausePendingIntent;
    private PendingIntent mPrePendingIntent;
    private PendingIntent mNextPendingIntent;
    private PendingIntent mClosePendingIntent;

    public static synchronized XmNotificationCreater getInstanse(Context context) {
        if (sInstance == null) {
            sInstance = new XmNotificationCreater();
        }
        return sInstance;
    }

    public void setStartOrPausePendingIntent(PendingIntent startOrPausePendingIntent) {
        mStartOrPausePendingIntent = startOrPausePendingIntent;
    }

    public void setPrePendingIntent(PendingIntent prePendingIntent) {
        mPrePendingIntent = prePendingIntent;
    }

    public void setNextPendingIntent(PendingIntent nextPendingIntent) {
        mNextPendingIntent = nextPendingIntent;
    }

    public void setClosePendingIntent(PendingIntent closePendingIntent) {
        mClosePendingIntent = closePendingIntent;
    }

    @SuppressWarnings("deprecation")
    public Notification createNotification(Context context, Class<?> activity) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activity),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(label)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setStyle(new Notification.MediaStyle());
        addAction(builder, android.R.drawable.ic_media_previous, "Previous", mPrePendingIntent);
        addAction(builder, android.R.drawable.ic_media_play, "Play/Pause", mStartOrPausePendingIntent);
        addAction(builder, android.R.drawable.ic_media_next, "Next", mNextPendingIntent);
        addAction(builder, android.R.drawable.ic_menu_close_clear_cancel, "Close", mClosePendingIntent);
        return builder.build();
    }

    @SuppressWarnings("deprecation")
    private static void addAction(Notification.Builder builder, int icon, String word, PendingIntent intent) {
        if (intent != null) {
            builder.addAction(icon, word, intent);
        }
    }
}
