/*
 * Runs a caller's action once a set of runtime permissions is granted, and asks the user through a
 * dialog or a toast when they are not. A caller creates the agent for an Activity or a Fragment,
 * sets the reason, permissions and request code with requestMorePermissions, then calls
 * onHasPermission with the action. The host must pass its permission result to
 * onRequestPermissionsResult. All state lives in mutable fields, so one agent handles one request
 * at a time.
 */
package net.cybelia.baby.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.util.PermissionUtils;

public class PermissionAgent {
    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    private String[] mPermissions;
    private int mRequestCode;
    private String mReason;
    private Action mAction;
    /**
     * Handles the first check: both kinds of refusal show the same dialog, whose allow button asks
     * again; a null message shows nothing and the action never runs.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }
    };
    /**
     * Handles the answer to a request: a plain refusal only toasts, while a refusal with don't-ask
     * offers the app settings page instead of asking again.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            // The message is built from every permission in mPermissions, not only the ones passed
            // to this callback.
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String message = PermissionUtils.getOpenFunctionPermissionMessage(mContext, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
            }
        }
    };
    /**
     * Asks through whichever host the agent was created with, so the result arrives at that host
     * and must come back here with the same mRequestCode.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(mContext);
        }
    };
    /**
     * Used as the cancel button of both dialogs, so backing out of either ends with the refusal
     * toast and the action does not run.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }
    };

    /**
     * Only one of mActivity and mFragment is set per agent, and each method tests mActivity first
     * to pick its path.
     */
    private PermissionAgent(Activity activity) {
        mActivity = activity;
        mContext = activity.getBaseContext();
    }

    private PermissionAgent(Fragment fragment) {
        mFragment = fragment;
        // Fragment.getContext() is null before the fragment is attached, so messages and toasts
        // need the agent created after attachment.
        mContext = fragment.getContext();
    }

    public static PermissionAgent create(Activity activity) {
        return new PermissionAgent(activity);
    }

    public static PermissionAgent create(Fragment fragment) {
        return new PermissionAgent(fragment);
    }

    /**
     * Must run before onHasPermission, which reads these fields; returning this lets the two calls
     * be chained.
     */
    public PermissionAgent requestMorePermissions(String reason, String[] permissions, int requestCode) {
        mReason = reason;
        mPermissions = permissions;
        mRequestCode = requestCode;
        return this;
    }

    public void onHasPermission(Action action) {
        mAction = action;
        // When canMakeSmores returns false, no check is made and the action runs at once.
        if (PermissionUtils.canMakeSmores()) {
            if (mActivity != null) {
                PermissionUtils.checkMorePermissions(mActivity, mPermissions, mCheckPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.checkMorePermissions(mFragment, mPermissions, mCheckPermissionCheckCallBack);
            }
        } else {
            doNext();
        }
    }

    private void doNext() {
        if (mAction != null) {
            mAction.call();
        }
    }

    private void showPermissionsDialog(String message, int buttonTitle,
                                       DialogInterface.OnClickListener listener) {
        Activity activity = mActivity;
        // A fragment-based agent borrows the fragment's host activity; with none, no dialog
        // appears.
        if (activity == null && mFragment != null) {
            activity = mFragment.getActivity();
        }
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setDialogTitle(R.string.request_permission_title)
                    .setDialogMessage(message)
                    .setButton1(R.string.cancel_permission, mCancelListener)
                    .setButton2(buttonTitle, listener)
                    .setDialogCancelable(false)
                    .show();
        }
    }

    public void onRequestPermissionsResult(int requestCode) {
        // Only the code given to requestMorePermissions is handled; before that call mRequestCode
        // is 0.
        if (requestCode == mRequestCode) {
            if (mActivity != null) {
                PermissionUtils.onRequestMorePermissionsResult(mActivity, mPermissions, mRequestPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.onRequestMorePermissionsResult(mFragment, mPermissions, mRequestPermissionCheckCallBack);
            }
        }
    }

    private void toast(final String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    public interface Action {
        void call();
    }
}
