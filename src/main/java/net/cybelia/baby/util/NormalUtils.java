/*
 * Static Android helpers shared across the app for asset and file reading, number and day
 * formatting, package and manifest lookups, storage sizes and paths, and process detection. Some
 * methods wire up other parts of the app: config reads go to OnlineConfigAgent, web pages open
 * through BrowserActivity, and the Ximalaya player gets its download manager and notification
 * buttons from here. Most failures are caught, printed and turned into a default or null result
 * instead of being thrown. initPieWebView and initXmNotificationCreator check which process they
 * run in before they touch WebView data or player notifications.
 */
package net.cybelia.baby.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.http.RequestParams;
import com.ximalaya.ting.android.sdkdownloader.http.app.RequestTracker;
import com.ximalaya.ting.android.sdkdownloader.http.request.UriRequest;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.BrowserActivity;
import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.receive.MyPlayerReceiver;

public class NormalUtils {

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
    /**
     * Also the folder name under DCIM used by getImageRoot and getImageRelativePath, and the log
     * tag for download events.
     */
    private static final String TAG = "baby_training";
    private static final String MARKET_URI_FORMAT = "market://details?id=%s";
    /**
     * Filled with the package name in fromFile to form the FileProvider authority, which
     * FileProvider requires to match a provider declared for the app.
     */
    private static final String MY_FILE_PROVIDER_FORMAT = "%s.my_file_provider";
    public static final int NUMBER_10_THOUSAND = 10000;
    public static final int NUMBER_100_MILLION = 100000000;

    /**
     * startActivity throws when no installed app handles market: links; the exception is caught
     * and printed, so the call then does nothing.
     */
    public static void installAppOnMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(MARKET_URI_FORMAT, packageName)));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readAsset(Context context, String asset) {
        String content = null;
        // A null or empty asset name skips reading and returns null.
        if (!TextUtils.isEmpty(asset)) {
            if (asset.startsWith("file:///android_asset/")) {
                asset = asset.substring("file:///android_asset/".length());
            }
            try (InputStream is = context.getAssets().open(asset)) {
                // The buffer is sized from available(), and readFully either fills it completely
                // or throws EOFException, an IOException that leaves content null.
                int size = is.available();
                byte[] buffer = new byte[size];
                new DataInputStream(is).readFully(buffer);

                content = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public static boolean isAsset(String s) {
        return !TextUtils.isEmpty(s) && s.startsWith("file:///android_asset/");
    }

    /**
     * Each overload forwards to the OnlineConfigAgent singleton; the type of the default value
     * picks which lookup runs.
     */
    public static int getConfigParams(String key, int defaultValue) {
        return OnlineConfigAgent.getInstance().getConfigParams(key, defaultValue);
    }

    public static String getConfigParams(String key, String defaultValue) {
        return OnlineConfigAgent.getInstance().getConfigParams(key, defaultValue);
    }

    public static boolean getConfigParams(String key, boolean defaultValue) {
        return OnlineConfigAgent.getInstance().getConfigParams(key, defaultValue);
    }

    public static List<String> getConfigParams(String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(key);
    }

    /**
     * The division truncates to one decimal place, with no rounding. 19999 gives 199990 / 10000 =
     * 19, then 1.9 in ten_thousand_format, and 150000000 gives 15, then 1.5 in
     * hundred_million_format. Values below 10000, negatives included, are printed as they are.
     */
    public static String formatNumber(Context context, long originNumber) {
        String formatNumber;
        if (originNumber < NUMBER_10_THOUSAND) {
            formatNumber = String.valueOf(originNumber);
        } else if (originNumber >= NUMBER_10_THOUSAND && originNumber < NUMBER_100_MILLION) {
            formatNumber = context.getString(R.string.ten_thousand_format, String.valueOf((originNumber * 10 / NUMBER_10_THOUSAND) / 10.0f));
        } else {
            formatNumber = context.getString(R.string.hundred_million_format, String.valueOf((originNumber * 10 / NUMBER_100_MILLION) / 10.0f));
        }
        return formatNumber;
    }

    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Falls back to the not_available string when the package lookup fails.
        String versionName = context.getString(R.string.not_available);
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Defaults to 1 when the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and returns
     * false.
     */
    public static boolean existSDCard() {
        if (android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    public static long getSDCardFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());

        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();

        // Free bytes are divided twice by 1024 into whole megabytes, truncating: 1000 free blocks
        // of 4096 bytes give 4096000 bytes, which is 3 MB.
        long free = availCount * blockSize / 1024 / 1024;
        return free;
    }

    /**
     * Position 3 resolves the drawable named story_icon3; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static int getIcon(Context context, int position) {
        String icon_name = "story_icon" + position;
        return context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
    }

    /**
     * Sums file lengths below the directory recursively. listFiles returns null for a
     * non-directory or unreadable path; the resulting exception is caught, and that level returns
     * what it had counted so far.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File afile = fileList[i];
                if (afile.isDirectory()) {
                    size += getFolderSize(afile);
                } else {
                    size += afile.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getChannel(Context context) {
        // Reads the channel entry from the manifest meta-data through getMetaData.
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * Returns null when the key is absent or its value is null; any other value, such as an
     * integer, is turned into text with toString.
     */
    public static String getMetaData(Context context, String key) {
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    if (bundle.containsKey(key)) {
                        Object value = bundle.get(key);
                        if (value != null) {
                            result = value.toString();
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean displayImage(Context context) {
        // Images show unless the no-image-without-Wi-Fi setting is on and Wi-Fi is not connected.
        return !Configuration.getInstance(context).getNoImageWhereNoWifi() || NetworkUtils.isWifiConnected(context);
    }

    public static boolean isEmpty(List<? extends Object> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Both times are moved to local midnight, but MILLISECOND is not reset, so each keeps its own
     * milliseconds. The same day gives (0 - 1000) / 86400000 = 0, plus 1, so 1; the next day gives
     * (86400000 - 1000) / 86400000 = 0, so also 1; two days apart gives 172799000 / 86400000 = 1,
     * so 2.
     */
    public static int getDay(long startTime, long endTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startTime = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        endTime = calendar.getTimeInMillis();

        return (int) ((endTime - startTime - 1000) / (24 * 60 * 60 * 1000)) + 1;
    }

    /**
     * Creates DCIM/baby_training on external storage if it is missing; the mkdirs result is not
     * checked, so the returned File may still not exist.
     */
    public static File getImageRoot() {
        File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        File root = new File(path, TAG);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * The same location as getImageRoot, given relative to the storage root instead of as an
     * absolute File.
     */
    public static String getImageRelativePath() {
        return Environment.DIRECTORY_DCIM + File.separator + TAG;
    }

    /**
     * The content type is looked up by file extension in the JDK's file-name map, and unknown
     * names fall back to the generic binary type.
     */
    public static String guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Returns url unchanged, null included.
     */
    public static String processSSL(String url) {
        // A secure address keeps its scheme: https is never turned into cleartext http.
        return url;
    }

    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = String.format(MY_FILE_PROVIDER_FORMAT, "net.cybelia.baby");
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Every tracker callback only logs its arguments under TAG.
     */
    public static void initXmDownloadManager(Activity activity) {
        RequestTracker requestTracker = new RequestTracker() {
            @Override
            public void onWaiting(RequestParams params) {
                LogUtils.i(TAG, "onWaiting " + params);
            }

            @Override
            public void onStart(RequestParams params) {
                LogUtils.i(TAG, "onStart " + params);
            }

            @Override
            public void onRequestCreated(UriRequest request) {
                LogUtils.i(TAG, "onRequestCreated " + request);
            }

            @Override
            public void onSuccess(UriRequest request, Object result) {
                LogUtils.i(TAG, "onSuccess " + request + " result = " + result);
            }

            @Override
            public void onRemoved(UriRequest request) {
                LogUtils.i(TAG, "onRemoved " + request);
            }

            @Override
            public void onCancelled(UriRequest request) {
                LogUtils.i(TAG, "onCancelled " + request);
            }

            @Override
            public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
                LogUtils.i(TAG, "onError " + request + " ex = " + ex + " isCallbackError = " + isCallbackError);
            }

            @Override
            public void onFinished(UriRequest request) {
                LogUtils.i(TAG, "onFinished " + request);
            }
        };
        // getExternalFilesDir returns null when external storage is unavailable, and
        // getAbsolutePath would then throw.
        String downloadPath = activity.getExternalFilesDir("download").getAbsolutePath();
        XmDownloadManager downloadManager = XmDownloadManager.Builder(activity.getApplication())
                .maxDownloadThread(1) // 最多同时下载个数
                .maxSpaceSize(Long.MAX_VALUE) // 允许的最大存储空间
                .connectionTimeOut(15000) // 连接超时时间，单位毫秒
                .readTimeOut(15000) // 读取超时时间，单位毫秒
                .fifo(false) // 等待队列的是否优先执行先加入的任务
                .maxRetryCount(3) // 出错时重试次数
                .progressCallBackMaxTimeSpan(1000)  // 进度条回调的频率
                .requestTracker(requestTracker) // 下载状态监听
                .savePath(downloadPath) // 保存路径
                .create();
        // Hands the configured download manager to the player singleton for this context.
        XmPlayerManager.getInstance(activity).setCommonBusinessHandle(downloadManager);
    }

    /**
     * Both openWeb overloads pass true as the fourth argument and false for the last three; the
     * two differ only in the fullscreen flag.
     */
    public static void openWeb(Context context, String title, String url) {
        BrowserActivity.open(context, title, url, true, false, false, false, false);
    }

    public static void openWeb(Context context, String title, String url, boolean fullscreen) {
        BrowserActivity.open(context, title, url, true, fullscreen, false, false, false);
    }

    public static void feedback(Context context) {
        openWeb(context, context.getString(R.string.feedback), "https://feedback.example/survey.aspx");
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    /**
     * From Android P, WebView does not allow several processes to share one data directory, so
     * each non-main process gets its own suffix. setDataDirectorySuffix takes effect only before
     * the first WebView in the process is created.
     */
    public static void initPieWebView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = getProcessName(context);
            if (!context.getPackageName().equals(process)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(process);
            }
        }
    }

    /**
     * Runs only in the player process. Each button gets a broadcast PendingIntent aimed at
     * MyPlayerReceiver; the four intents share request code 0 and flags 0 but stay distinct
     * because their actions differ.
     */
    public static void initXmNotificationCreator(Context context) {
        if (!BaseUtil.isPlayerProcess(context)) {
            return;
        }
        //获取实例
        XmNotificationCreater instanse = XmNotificationCreater.getInstanse(context);

        //点击播放/暂停广播按钮时发送广播的Intent
        Intent startOrPauseIntent = new Intent("net.cybelia.baby.android.ACTION_START_OR_PAUSE");
        startOrPauseIntent.setClass(context, MyPlayerReceiver.class);
        instanse.setStartOrPausePendingIntent(PendingIntent.getBroadcast(context, 0, startOrPauseIntent, 0));

        //点击播放前一首广播按钮时发送广播的Intent
        Intent playPreIntent = new Intent("net.cybelia.baby.android.ACTION_PLAY_PRE");
        playPreIntent.setClass(context, MyPlayerReceiver.class);
        instanse.setPrePendingIntent(PendingIntent.getBroadcast(context, 0, playPreIntent, 0));

        //点击播放下一首广播按钮时发送广播的Intent
        Intent playNextIntent = new Intent("net.cybelia.baby.android.ACTION_PLAY_NEXT");
        playNextIntent.setClass(context, MyPlayerReceiver.class);
        instanse.setNextPendingIntent(PendingIntent.getBroadcast(context, 0, playNextIntent, 0));

        //点击关闭广播按钮时发送广播的Intent
        Intent closeIntent = new Intent("net.cybelia.baby.android.ACTION_CLOSE");
        closeIntent.setClass(context, MyPlayerReceiver.class);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0, closeIntent, 0);
        //设置外挂通知栏点击关闭按钮效果
        instanse.setClosePendingIntent(closePendingIntent);
    }

    /**
     * Matches this process's pid against the running app processes and returns that name; a null
     * context, or no match, returns null.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        if (!TextUtils.isEmpty(processName)) {
            // The main process is the one named exactly after the package; other processes of the
            // app carry a colon suffix.
            if (processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayerProcess(Context context) {
        String processName = getProcessName(context);
        if (!TextUtils.isEmpty(processName)) {
            // Any process name containing ":player" counts, such as the package name followed by
            // :player.
            return processName.contains(":player");
        }
        return false;
    }

    public static boolean isSaveImage() {
        // Always true from Android Q on; before that, Constants.DEFAULT_USE_WRITE_EXTERNAL_STORAGE
        // decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Constants.DEFAULT_USE_WRITE_EXTERNAL_STORAGE;
    }

}
