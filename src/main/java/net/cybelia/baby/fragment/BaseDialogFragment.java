/*
 * Base dialog fragment with long toast helpers. The instance versions take the context from the
 * host activity and do nothing when detached; the static versions skip a null context.
 */
package net.cybelia.baby.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    protected void toast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            toast(activity.getBaseContext(), message);
        }
    }

    protected void toast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            toast(activity.getBaseContext(), resId);
        }
    }

    public static void toast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    public static void toast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
