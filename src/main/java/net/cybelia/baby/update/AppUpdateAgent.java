/*
 * Starts Bmob app update checks: a normal check, a cached check that skips the request when the
 * stored server version is not newer, or a forced check that first needs a network connection.
 * Before each Bmob call the code registers listeners: one toasts when no newer version exists, and
 * one reacts to dialog status 6 by requesting storage permissions through a PermissionAgent and
 * starting a silent update once they are granted. For that last step the caller's agent must
 * receive the permission result for PERMISSION_REQUEST_CODE.
 */
package net.cybelia.baby.update;

import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.permission.PermissionAgent;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PermissionUtils;

public class AppUpdateAgent {
    public static final String[] PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final int PERMISSION_REQUEST_CODE = 8000;

    public static void update(final Context context, final PermissionAgent permissionAgent) {
        // Registered before update so it is in place when the Bmob dialog is clicked.
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
            @Override
            public void onClick(int status) {
                if (6 == status) {
                    // checkMorePermissions is true when the check returns no permissions, so with
                    // both already granted this branch is skipped and nothing more happens here.
                    if (!checkMorePermissions(context, PERMISSIONS)) {
                        String reason = context.getString(R.string.reason_permission_read_write_external_storage);
                        permissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                                .onHasPermission(new PermissionAgent.Action() {
                                    @Override
                                    public void call() {
                                        BmobUpdateAgent.silentUpdate(context);
                                    }
                                });
                    }
                }
            }
        });
        BmobUpdateAgent.update(context);
    }

    public static void update(Context context) {
        // Passing false means the server is always queried.
        update(context, false);
    }

    public static void update(Context context, boolean cache) {
        int versionCodeThisDevice = NormalUtils.getAppVersionCode(context);
        int versionCodeInServer = NormalUtils.getConfigParams("app_version_code", -1);
        // With cache on, the request is skipped only when a stored server code exists and is not
        // above the installed one: device 12 and server 15 checks, device 15 and server 15 skips,
        // and a missing value read as -1 always checks.
        if (!cache || versionCodeInServer < 0 || versionCodeThisDevice < versionCodeInServer) {
            BmobUpdateAgent.update(context);
        }
    }

    public static void forceUpdate(final Context context, final PermissionAgent permissionAgent) {
        // Offline, no listener is set and the user only sees the no-network toast.
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                    // 1: no newer version available
                    if (status == 1) {
                        AppUpdateAgent.toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
                @Override
                public void onClick(int status) {
                    if (6 == status) {
                        if (!checkMorePermissions(context, PERMISSIONS)) {
                            String reason = context.getString(R.string.reason_permission_read_write_external_storage);
                            permissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                                    .onHasPermission(new PermissionAgent.Action() {
                                        @Override
                                        public void call() {
                                            BmobUpdateAgent.silentUpdate(context);
                                        }
                                    });
                        }
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    /**
     * Like the agent version, but registers no dialog listener of its own, so status 6 leads to no
     * permission request from here.
     */
    public static void forceUpdate(final Context context) {
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                    // 1: no newer version available
                    if (status == 1) {
                        AppUpdateAgent.toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    public static boolean checkMorePermissions(Context context, String[] permissions) {
        // Hands the PermissionUtils result to isEmpty, which treats null the same as an empty
        // list.
        List<String> permissionList = PermissionUtils.checkMorePermissions(context, permissions);
        return isEmpty(permissionList);
    }

    public static boolean isEmpty(final List<? extends Object> list) {
        if (null == list || 0 == list.size()) {
            return true;
        } else {
            return false;
        }
    }

    public static void toast(final Context context, final String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    public static void toast(final Context context, final int toastId) {
        Toast.makeText(context, toastId, Toast.LENGTH_LONG).show();
    }
}
