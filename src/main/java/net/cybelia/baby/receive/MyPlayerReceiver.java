/*
 * Maps four broadcast actions onto the shared XmPlayerManager player: close, a play/pause toggle,
 * previous and next; any other action does nothing.
 */
package net.cybelia.baby.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class MyPlayerReceiver extends BroadcastReceiver {
    private static final String TAG = "MyPlayerReceiver";
    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log("action:" + action);
        if ("net.cybelia.baby.android.ACTION_CLOSE".equals(action)) {
            XmPlayerManager.getInstance(context).pause();
            //关闭通知栏
            XmPlayerManager.getInstance(context).closeNotification();
            // After pausing and hiding the notification, close tells the rest of the app to exit
            // through a second broadcast, which this receiver does not handle itself.
            context.sendBroadcast(new Intent("net.cybelia.baby.android.ACTION_EXIT_APP"));
        } else if ("net.cybelia.baby.android.ACTION_START_OR_PAUSE".equals(action)) {
            //播放或者暂停
            if (XmPlayerManager.getInstance(context).isPlaying()) {
                XmPlayerManager.getInstance(context).pause();
            } else {
                XmPlayerManager.getInstance(context).play();
            }
        } else if ("net.cybelia.baby.android.ACTION_PLAY_PRE".equals(action)) {
            //播放上一首
            XmPlayerManager.getInstance(context).playPre();
        } else if ("net.cybelia.baby.android.ACTION_PLAY_NEXT".equals(action)) {
            XmPlayerManager.getInstance(context).playNext();
        }
    }

    private void log(String msg) {
    }
}
