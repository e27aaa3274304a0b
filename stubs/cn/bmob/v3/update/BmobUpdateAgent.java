// Replacement for the Bmob cloud SDK's update agent: reads the published versions from
// AppVersion.json in the bmob.data folder and offers the newest one above the app's versionCode.
package cn.bmob.v3.update;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;

public class BmobUpdateAgent {

    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_ERROR = -1;
    private static final int BUTTON_UPDATE = 6;
    private static final int BUTTON_NOT_NOW = 7;

    private static BmobUpdateListener sUpdateListener;
    private static BmobDialogButtonListener sDialogListener;

    public static void setUpdateListener(BmobUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(BmobDialogButtonListener listener) {
        sDialogListener = listener;
    }

    // nothing is ever ignored here, so update and forceUpdate check alike
    public static void update(Context context) {
        check(context, false);
    }

    public static void forceUpdate(Context context) {
        check(context, false);
    }

    /** Downloads a newer version without asking. */
    public static void silentUpdate(Context context) {
        check(context, true);
    }

    private static void check(final Context context, final boolean silent) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateResponse newest = null;
                int status;
                try {
                    newest = readNewest();
                    int versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    status = newest != null && newest.versionCode > versionCode ? STATUS_YES : STATUS_NO;
                } catch (Exception e) {
                    status = STATUS_ERROR;
                }
                final int result = status;
                final UpdateResponse response = newest;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sUpdateListener != null) {
                            sUpdateListener.onUpdateReturned(result, response);
                        }
                        if (result == STATUS_YES) {
                            if (silent) {
                                download(context, response);
                            } else {
                                showDialog(context, response);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static UpdateResponse readNewest() throws Exception {
        File table = new File(System.getProperty("bmob.data", "stubs/data/bmob"), "AppVersion.json");
        UpdateResponse[] rows;
        try (Reader reader = new InputStreamReader(new FileInputStream(table), StandardCharsets.UTF_8)) {
            rows = new Gson().fromJson(reader, UpdateResponse[].class);
        }
        UpdateResponse newest = null;
        for (UpdateResponse row : rows) {
            if (newest == null || row.versionCode > newest.versionCode) {
                newest = row;
            }
        }
        return newest;
    }

    private static void showDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.versionName)
                .setMessage(response.notes)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sDialogListener != null) {
                            sDialogListener.onClick(BUTTON_UPDATE);
                        }
                        // without the storage permission the dialog listener asks for it first
                        // and then calls silentUpdate
                        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            download(context, response);
                        }
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sDialogListener != null) {
                            sDialogListener.onClick(BUTTON_NOT_NOW);
                        }
                    }
                })
                .show();
    }

    private static void download(Context context, UpdateResponse response) {
        Uri uri = Uri.parse(response.url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
