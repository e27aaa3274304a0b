/*
 * Places a launcher shortcut on the home screen. The overloads narrow to the five-argument form: a
 * resource pair is decoded into a name and a Bitmap, an Activity gets an intent that relaunches
 * itself, and a missing IntentSender becomes null. Below Android O the shortcut is requested with
 * the launcher's install broadcast; from O on ShortcutManager is asked to pin it.
 */
package net.cybelia.baby.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

public class ShortcutUtils {
    private static String TAG = "ShortcutUtils";

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private static final String EXTRA_DUPLICATE = "duplicate";

    private static boolean LOG;

    /**
     * 创建快捷方式
     *
     * @param activity 当前Activity
     * @param name     快捷方式名称
     * @param icon     快捷方式图标
     */
    public static void addShortcut(Activity activity, int name, int icon) {
        // name is a string resource id and icon a drawable resource id that BitmapFactory can
        // decode.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), icon, null);
        String appName = activity.getResources().getString(name);
        addShortcut(activity, appName, bitmap);
    }

    public static void addShortcut(Activity activity, String name, Bitmap bitmap) {
        Intent shortcut = new Intent(Intent.ACTION_MAIN);
        // The shortcut intent targets the calling Activity's own class.
        shortcut.setClassName(activity, activity.getClass().getName());
        // setFlags replaces any earlier flags, then addFlags adds the second, so the intent
        // carries exactly these two.
        shortcut.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
        addShortcut(activity, name, bitmap, shortcut);
    }

    public static void addShortcut(Context context, String name, Bitmap bitmap, Intent intent) {
        addShortcut(context, name, bitmap, intent, null);
    }

    public static void addShortcut(Context context, String name, Bitmap bitmap, Intent intent, IntentSender intentSender) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 添加快捷方式Action
            Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            //快捷方式是否允许重复创建
            shortcut.putExtra(EXTRA_DUPLICATE, false);
            // 快捷图标图像
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            // 设置快捷方式启动时，所要启动的程序Intent
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcut);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // Without a ShortcutManager the request is dropped; the only trace is the log message.
            if (null == shortcutManager) {
                log("Create shortcut failed,ShortcutManager is null!");
                return;
            }

            // From O the given intent's action is overwritten with ACTION_VIEW, which changes the
            // caller's Intent object too, replacing ACTION_MAIN in the Activity overload.
            intent.setAction(Intent.ACTION_VIEW);
            // The name serves as the shortcut id and as both labels, so requests with the same
            // name share one id.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, name)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithBitmap(bitmap))
                    .setIntent(intent)
                    .setLongLabel(name)
                    .build();

            // The IntentSender, when not null, is fired once the shortcut is pinned; the boolean
            // result of the request isn't checked.
            shortcutManager.requestPinShortcut(shortcut, intentSender);
        }
    }

    /**
     * Writes an info log only while LOG is true.
     */
    private static void log(String msg) {
        if (LOG) {
            Log.i(TAG, msg);
        }
    }
}
