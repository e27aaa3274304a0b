/*
 * Checks, requests and classifies Android runtime permissions for an Activity or a Fragment, and
 * builds messages naming the permission groups still missing. checkPermission and
 * checkMorePermissions return the grant state or the denied subset. The request helpers pass that
 * subset to ActivityCompat or Fragment.requestPermissions, and the answer comes back to the
 * caller's onRequestPermissionsResult under the same request code. The callback variants sort each
 * case into granted, denied but askable, or denied with no rationale, using judgePermission. The
 * onRequest...Result methods do the same after a request ends. The message builders map denied
 * permissions to group names through a static table that is filled once at class load.
 */
package net.cybelia.baby.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;

/**
 * 权限检测工具类
 */

public class PermissionUtils {

    /**
     * Maps a permission string to the string resource of its group's display name. Several
     * permissions share one group, so getPermission removes duplicates by resource id. Permissions
     * not listed here are ignored when messages are built.
     */
    private static Map<String, Integer> mMapOfPermission = new HashMap<>();

    static {
        // Filled once when the class loads and only read afterwards; nine distinct groups are
        // registered, from contacts through SMS.
        mMapOfPermission.put("android.permission.WRITE_CONTACTS", R.string.permission_group_contacts);
        mMapOfPermission.put("android.permission.GET_ACCOUNTS", R.string.permission_group_contacts);
        mMapOfPermission.put("android.permission.READ_CONTACTS", R.string.permission_group_contacts);

        mMapOfPermission.put("android.permission.READ_CALL_LOG", R.string.permission_group_phone);
        mMapOfPermission.put("android.permission.READ_PHONE_STATE", R.string.permission_group_phone);
        mMapOfPermission.put("android.permission.CALL_PHONE", R.string.permission_group_phone);
        mMapOfPermission.put("android.permission.WRITE_CALL_LOG", R.string.permission_group_phone);
        mMapOfPermission.put("android.permission.USE_SIP", R.string.permission_group_phone);
        mMapOfPermission.put("android.permission.PROCESS_OUTGOING_CALLS", R.string.permission_group_phone);
        mMapOfPermission.put("com.android.voicemail.permission.ADD_VOICEMAIL", R.string.permission_group_phone);

        mMapOfPermission.put("android.permission.READ_CALENDAR", R.string.permission_group_calendar);
        mMapOfPermission.put("android.permission.WRITE_CALENDAR", R.string.permission_group_calendar);

        mMapOfPermission.put("android.permission.CAMERA", R.string.permission_group_camera);

        mMapOfPermission.put("android.permission.BODY_SENSORS", R.string.permission_group_sensors);

        mMapOfPermission.put("android.permission.ACCESS_FINE_LOCATION", R.string.permission_group_location);
        mMapOfPermission.put("android.permission.ACCESS_COARSE_LOCATION", R.string.permission_group_location);

        mMapOfPermission.put("android.permission.READ_EXTERNAL_STORAGE", R.string.permission_group_storage);
        mMapOfPermission.put("android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_group_storage);

        mMapOfPermission.put("android.permission.RECORD_AUDIO", R.string.permission_group_microphone);

        mMapOfPermission.put("android.permission.READ_SMS", R.string.permission_group_sms);
        mMapOfPermission.put("android.permission.RECEIVE_WAP_PUSH", R.string.permission_group_sms);
        mMapOfPermission.put("android.permission.RECEIVE_MMS", R.string.permission_group_sms);
        mMapOfPermission.put("android.permission.RECEIVE_SMS", R.string.permission_group_sms);
        mMapOfPermission.put("android.permission.SEND_SMS", R.string.permission_group_sms);
    }

    /**
     * 检测单个权限是否已经同意
     */
    public static boolean checkPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED; any other result counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测多个权限是否已经同意
     *
     * @param context     环境(Activity,Fragment,Application)
     * @param permissions 权限列表
     * @return 未同意的权限列表
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        // Keeps input order, so the result is the denied permissions in the order given. An empty
        // list means all were granted, and a permission repeated in the input appears twice if it
        // is denied.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean has_permission = checkPermission(context, permissions[i]);
            if (!has_permission) {
                list.add(permissions[i]);
            }
        }
        return list;
    }

    /**
     * 权限检测(请求)
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // The system dialog is shown asynchronously. The outcome arrives in the activity's
        // onRequestPermissionsResult with this requestCode, not as a return value.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 权限检测(请求)
     */
    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // Requesting through the fragment routes the result to the fragment's own
        // onRequestPermissionsResult instead of the host activity's.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * 多个权限检测
     *
     * @param list list
     */
    public static void requestMorePermissions(Activity activity, List list, int requestCode) {
        // Every element must be a String, or toArray into a String[] throws ArrayStoreException.
        requestMorePermissions(activity, (String[]) list.toArray(new String[list.size()]), requestCode);
    }

    /**
     * 多个权限检测
     *
     * @param list list
     */
    public static void requestMorePermissions(Fragment fragment, List list, int requestCode) {
        requestMorePermissions(fragment, (String[]) list.toArray(new String[list.size()]), requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void requestMorePermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 判定是否应向用户说明请求该权限的理由
     *
     * @param permission permission
     * @return 是否应显示权限说明
     */
    public static boolean judgePermission(Activity activity, String permission) {
        // False covers both the never-requested case and the do-not-ask-again case, so callers
        // cannot tell those two apart from this result alone.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission)) {
            return true;   //表示请求过了没有询问不再提示
        }
        return false;        //已经询问不再提示 或是还没请求过
    }

    /**
     * 判定是否应向用户说明请求该权限的理由
     *
     * @param permission permission
     * @return 是否应显示权限说明
     */
    public static boolean judgePermission(Fragment fragment, String permission) {
        // Same rule as the Activity overload, asked through the fragment.
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            return true;   //表示请求过了没有询问不再提示
        }
        return false;        //已经询问不再提示 或是还没请求过
    }

    /**
     * 检测并申请权限
     *
     * @param permission 权限名称
     * @param requestCode 请求码
     */
    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        // Does nothing when the permission is already granted, so the caller gets no signal in
        // that case and must check separately if it needs to go on.
        if (!checkPermission(activity, permission)) {
            requestPermission(activity, permission, requestCode);
        }
    }

    /**
     * 检测并申请权限
     *
     * @param permission 权限名称
     * @param requestCode 请求码
     */
    public static void checkAndRequestPermission(Fragment fragment, String permission, int requestCode) {
        // The grant check uses the host activity, so the fragment must be attached; the request
        // itself still goes through the fragment.
        if (!checkPermission(fragment.getActivity(), permission)) {
            requestPermission(fragment, permission, requestCode);
        }
    }

    /**
     * 检测并申请权限
     *
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        // Only the denied subset is requested, so permissions already granted are not shown to the
        // user again.
        requestMorePermissions(activity, checkMorePermissions(activity, permissions), requestCode);
    }

    /**
     * 检测并申请权限
     *
     * @param permissions 权限列表
     * @param requestCode 请求码
     */
    public static void checkAndRequestMorePermissions(Fragment fragment, String[] permissions, int requestCode) {
        requestMorePermissions(fragment, checkMorePermissions(fragment.getActivity(), permissions), requestCode);
    }

    /**
     * Reports the current state without requesting anything. If granted, onHasPermission is
     * called; otherwise judgePermission picks one of the two denial callbacks.
     */
    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack callBack) {
        if (checkPermission(activity, permission)) {       //已有该权限
            callBack.onHasPermission();
        } else {      //没有该权限
            if (judgePermission(activity, permission)) {
                callBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                // A permission that was never requested also lands here, because its rationale
                // flag is false too.
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * Same decision as the Activity overload; the grant check reads the host activity.
     */
    public static void checkPermission(Fragment fragment, String permission, PermissionCheckCallBack callBack) {
        if (checkPermission(fragment.getActivity(), permission)) {       //已有该权限
            callBack.onHasPermission();
        } else {      //没有该权限
            if (judgePermission(fragment, permission)) {
                callBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        // A one-element array used as a mutable flag. It stays true unless some denied permission
        // still warrants a rationale.
        final boolean[] flag = {true};
        List permis = checkMorePermissions(activity, permissions);
        // The do-not-ask path needs every denied permission to lack a rationale. Example: denied
        // [CAMERA blocked, READ_SMS askable]: CAMERA leaves the flag true, READ_SMS clears it, and
        // onUserHasAlreadyTurnedDown receives both.
        if (permis.size() != 0) {
            for (int i = 0; i < permis.size(); i++) {
                boolean shouldShowRationale = judgePermission(activity, (String) permis.get(i));
                if (shouldShowRationale) {
                    flag[0] = false; //只要有一个需要说明理由,就不算全部不再提示
                    break;
                }
            }

            // Only the denied permissions are passed to the callback, not the full input.
            String[] denyedPermission = (String[]) permis.toArray(new String[permis.size()]);
            if (flag[0]/*全部已经询问不再提示 或是还没请求过*/) {
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(denyedPermission);
            } else {
                callBack.onUserHasAlreadyTurnedDown(denyedPermission);
            }
        } else {
            callBack.onHasPermission();
        }
    }

    /**
     * Fragment counterpart of the method above, with the same all-must-lack-rationale rule.
     */
    public static void checkMorePermissions(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {
        final boolean[] flag = {true};
        List permis = checkMorePermissions(fragment.getActivity(), permissions);
        if (permis.size() != 0) {
            for (int i = 0; i < permis.size(); i++) {
                boolean shouldShowRationale = judgePermission(fragment, (String) permis.get(i));
                if (shouldShowRationale) {
                    flag[0] = false; //只要有一个需要说明理由,就不算全部不再提示
                    break;
                }
            }

            String[] denyedPermission = (String[]) permis.toArray(new String[permis.size()]);
            if (flag[0]/*全部已经询问不再提示 或是还没请求过*/) {
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(denyedPermission);
            } else {
                callBack.onUserHasAlreadyTurnedDown(denyedPermission);
            }
        } else {
            callBack.onHasPermission();
        }
    }

    /**
     * onHasPermission fires only when the permission is already granted. After a request, the
     * outcome must be handled in onRequestPermissionsResult, for example through
     * onRequestPermissionResult.
     */
    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode, PermissionRequestSuccessCallBack callBack) {
        if (checkPermission(activity, permission)) {           //已有该权限
            callBack.onHasPermission();
        } else {      //没有该权限
            requestPermission(activity, permission, requestCode);
        }
    }

    public static void checkAndRequestPermission(Fragment fragment, String permission, int requestCode, PermissionRequestSuccessCallBack callBack) {
        if (checkPermission(fragment.getActivity(), permission)) {           //已有该权限
            callBack.onHasPermission();
        } else {      //没有该权限
            requestPermission(fragment, permission, requestCode);
        }
    }

    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode, PermissionRequestSuccessCallBack callBack) {
        //先检测再申请未同意的权限
        List<String> permis = checkMorePermissions(activity, permissions);
        // An empty list means everything was granted. Otherwise only the missing permissions are
        // requested and the callback is not invoked now.
        if (permis.size() == 0) {
            callBack.onHasPermission();
        } else {      //没有全部权限
            requestMorePermissions(activity, permis, requestCode);
        }
    }

    public static void checkAndRequestMorePermissions(Fragment fragment, String[] permissions, int requestCode, PermissionRequestSuccessCallBack callBack) {
        //先检测再申请未同意的权限
        List<String> permis = checkMorePermissions(fragment.getActivity(), permissions);
        // Same split as the Activity overload; the check reads the host activity while the request
        // goes through the fragment.
        if (permis.size() == 0) {
            callBack.onHasPermission();
        } else {      //没有全部权限
            requestMorePermissions(fragment, permis, requestCode);
        }
    }

    /**
     * Looks only at the first result, which fits single-permission requests. An empty array, which
     * the platform delivers when a request is interrupted, counts as failure.
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Meant to be called from onRequestPermissionsResult. After a denial, a false rationale flag
     * means the user chose not to be asked again.
     */
    public static void onRequestPermissionResult(Activity activity, String permission, int[] grantResults, PermissionCheckCallBack callBack) {
        if (isPermissionRequestSuccess(grantResults)) {
            callBack.onHasPermission();
        } else {      //用户拒绝了权限
            if (judgePermission(activity, permission)) {
                callBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    public static void onRequestPermissionResult(Fragment fragment, String permission, int grantResults[], PermissionCheckCallBack callBack) {
        if (isPermissionRequestSuccess(grantResults)) {
            callBack.onHasPermission();
        } else {      //用户拒绝了权限
            if (judgePermission(fragment, permission)) {
                callBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * Re-checks the live grant state instead of reading the grantResults array.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        boolean flag = false;
        //确定是不是所有的权限都获取了
        List<String> permis = checkMorePermissions(activity, permissions);
        // Opposite rule to checkMorePermissions: a single denied permission without a rationale
        // sends the do-not-ask callback. Example: CAMERA blocked and READ_SMS askable gives
        // onUserHasAlreadyTurnedDownAndDontAsk.
        if (permis.size() != 0) {
            for (int i = 0; i < permis.size(); i++) {
                if (!judgePermission(activity, permis.get(i))) {//已经询问不再提示 或是还没请求过
                    flag = true;
                    break; //只要有一个不再提示 就直接退出循环
                }
            }

            if (flag) {
                // Both denial callbacks receive the full permissions argument, granted entries
                // included, whereas checkMorePermissions passes only the denied subset.
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
            } else {
                callBack.onUserHasAlreadyTurnedDown(permissions);
            }
        } else {
            callBack.onHasPermission();
        }
    }

    /**
     * Fragment counterpart with the same any-one-lacks-rationale rule and the same full-array
     * arguments.
     */
    public static void onRequestMorePermissionsResult(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {
        boolean flag = false;
        //确定是不是所有的权限都获取了
        List<String> permis = checkMorePermissions(fragment.getActivity(), permissions);
        if (permis.size() != 0) {
            for (int i = 0; i < permis.size(); i++) {
                if (!judgePermission(fragment, permis.get(i))) {//已经询问不再提示 或是还没请求过
                    flag = true;
                    break; //只要有一个不再提示 就直接退出循环
                }
            }

            if (flag) {
                callBack.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
            } else {
                callBack.onUserHasAlreadyTurnedDown(permissions);
            }
        } else {
            callBack.onHasPermission();
        }
    }

    /**
     * 打开应用设置界面
     */
    public static void openAppSetting(Context context) {
        Intent intent = new Intent();
        // Lets the screen open from a context that is not an Activity, such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the app details screen is opened by action, with a package URI
        // naming this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 是否是6.0以上系统
     */
    public static boolean canMakeSmores() {
        // Strictly above LOLLIPOP_MR1, so true from Marshmallow, where runtime permission requests
        // exist.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * 根据权限组信息获取对应的提示信息
     * @param context       context
     * @param permissions   权限信息
     * @return              提示信息
     */
    public static String getAllowAppPermissionMessage(Context context, String... permissions) {
        // getPermission yields the distinct group names of the denied permissions. It gives null
        // when none are denied or none are in the table, and then this method returns null.
        String[] permissionInfo = getPermission(context, permissions);
        if (null != permissionInfo) {
            int length;
            // Each group count has its own format resource. Example: denied CAMERA, READ_CONTACTS
            // and WRITE_CONTACTS give two groups and pick format2. Counts above six return null,
            // although the table holds nine groups.
            if ((length = permissionInfo.length) == 1) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format, permissionInfo);
            } else if (length == 2) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format2, permissionInfo);
            } else if (length == 3) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format3, permissionInfo);
            } else if (length == 4) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format4, permissionInfo);
            } else if (length == 5) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format5, permissionInfo);
            } else if (length == 6) {
                return NormalUtils.getString(context, R.string.allow_app_permission_message_format6, permissionInfo);
            }
        }
        return null;
    }

    /**
     * 根据权限组信息获取对应的提示信息
     * @param context       context
     * @param permissions   权限信息
     * @return              提示信息
     */
    public static String getOpenAppPermissionMessage(Context context, String... permissions) {
        // Same selection by group count as getAllowAppPermissionMessage, using the open-app format
        // resources.
        String[] permissionInfo = getPermission(context, permissions);
        if (null != permissionInfo) {
            int length;
            if ((length = permissionInfo.length) == 1) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format, permissionInfo);
            } else if (length == 2) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format2, permissionInfo);
            } else if (length == 3) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format3, permissionInfo);
            } else if (length == 4) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format4, permissionInfo);
            } else if (length == 5) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format5, permissionInfo);
            } else if (length == 6) {
                return NormalUtils.getString(context, R.string.open_app_permission_message_format6, permissionInfo);
            }
        }
        return null;
    }

    /**
     * 根据权限组信息获取对应的提示信息
     * @param context       context
     * @param function      功能名称
     * @param permissions   权限信息
     * @return              提示信息
     */
    public static String getAllowFunctionPermissionMessage(Context context, String function, String... permissions) {
        String[] permissionInfo = getPermission(context, permissions);
        if (null != permissionInfo) {
            int length;
            // The function name becomes the first format argument, ahead of the group names, so
            // two denied groups pass three arguments to the format2 resource.
            List<Object> list = new ArrayList<>();
            list.add(function);
            list.addAll(Arrays.asList(permissionInfo));
            Object[] copy = new Object[list.size()];
            list.toArray(copy);
            if ((length = permissionInfo.length) == 1) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format, copy);
            } else if (length == 2) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format2, copy);
            } else if (length == 3) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format3, copy);
            } else if (length == 4) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format4, copy);
            } else if (length == 5) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format5, copy);
            } else if (length == 6) {
                return NormalUtils.getString(context, R.string.allow_function_permission_message_format6, copy);
            }
        }
        return null;
    }

    /**
     * 根据权限组信息获取对应的提示信息
     * @param context       context
     * @param permissions   权限信息
     * @return              提示信息
     */
    public static String getOpenFunctionPermissionMessage(Context context, String... permissions) {
        // Same shape as getOpenAppPermissionMessage, using the open-function resources; no
        // function name is inserted into the arguments.
        String[] permissionInfo = getPermission(context, permissions);
        if (null != permissionInfo) {
            int length;
            if ((length = permissionInfo.length) == 1) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format, permissionInfo);
            } else if (length == 2) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format2, permissionInfo);
            } else if (length == 3) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format3, permissionInfo);
            } else if (length == 4) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format4, permissionInfo);
            } else if (length == 5) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format5, permissionInfo);
            } else if (length == 6) {
                return NormalUtils.getString(context, R.string.open_function_permission_message_format6, permissionInfo);
            }
        }
        return null;
    }

    /**
     * 根据权限组信息获取对应的提示信息
     * @param context       context
     * @param permissions   权限信息
     * @return              提示信息
     */
    public static String getRefuseFunctionPermissionMessage(Context context, String... permissions) {
        // Same selection by group count, using the refuse-function resources; null when nothing is
        // denied or there are more than six groups.
        String[] permissionInfo = getPermission(context, permissions);
        if (null != permissionInfo) {
            int length;
            if ((length = permissionInfo.length) == 1) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format, permissionInfo);
            } else if (length == 2) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format2, permissionInfo);
            } else if (length == 3) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format3, permissionInfo);
            } else if (length == 4) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format4, permissionInfo);
            } else if (length == 5) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format5, permissionInfo);
            } else if (length == 6) {
                return NormalUtils.getString(context, R.string.refuse_function_permission_message_format6, permissionInfo);
            }
        }
        return null;
    }

    /**
     * 根据未同意的权限信息，获取对应的权限组信息
     * @param context       context
     * @param permissions   权限信息
     * @return              权限组信息
     */
    private static String[] getPermission(Context context, String... permissions) {
        int length;
        if (null != permissions) {
            // Only permissions that are still denied are considered, so an input that is fully
            // granted yields null.
            List<String> noPermissionList = checkMorePermissions(context, permissions);
            List<Integer> resIdList = new ArrayList<>();
            for (String str : noPermissionList) {
                if (null != str) {
                    Integer resId = mMapOfPermission.get(str);
                    // Removes duplicates by resource id and keeps first-seen order. Example:
                    // READ_CONTACTS, CAMERA, WRITE_CONTACTS gives contacts, then camera.
                    if (null != resId && !resIdList.contains(resId)) {
                        resIdList.add(resId);
                    }
                }
            }
            if ((length = resIdList.size()) > 0) {
                String[] array = new String[length];
                for (int i = 0; i < length; i++) {
                    int resId = resIdList.get(i);
                    // Names are resolved through the context, so they follow its current locale.
                    array[i] = context.getString(resId);
                }
                return array;
            }
        }
        return null;
    }

    /**
     * Used by the checkAndRequest overloads, which call it only when everything is already
     * granted.
     */
    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();//执行权限匹配后的代码
    }

    /**
     * Used by the check and result overloads. The denial methods take varargs, so the
     * single-permission and multiple-permission paths share one interface.
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();//执行权限匹配后的代码
        void onUserHasAlreadyTurnedDown(String... permission);//提示用户开启权限
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);//提示用户到设置中开启权限
    }

}
