/*
 * Shared base for the app's fragments. It holds the ranking code that subclasses send as
 * calc_dimension, compares tracks by data id, shows a one-item subscribe or unsubscribe dialog for
 * an album, and provides long toast helpers that skip a missing activity or context.
 */
package net.cybelia.baby.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.util.SubscriptionUtils;

public class BaseFragment extends Fragment {
    /**
     * Sent as calc_dimension by AlbumFragment's category requests; it starts as hot (1), and
     * subclasses can switch it to one of the codes below.
     */
    protected int mCalcDimension = CALC_DIMENSION_HOT;

    protected static final int CALC_DIMENSION_HOT = 1;
    protected static final int CALC_DIMENSION_NEW = 2;
    protected static final int CALC_DIMENSION_POPULAR = 3;

    /**
     * False when either track is null, so two null tracks are not the same; otherwise only the
     * data ids are compared.
     */
    protected boolean isSame(Track track1, Track track2) {
        return track1 != null && track2 != null && track1.getDataId() == track2.getDataId();
    }

    /**
     * Subscription state is read once, when the dialog is built, and both the single item's label
     * and the action chosen in onClick follow that snapshot. The result toasts go through the
     * static helper, so nothing is shown if the activity is gone by the time the item is tapped.
     */
    protected void displaySubscribeDialog(final Album album) {
        if (album == null) {
            return;
        }
        final long albumId = album.getId();
        final boolean subscription = SubscriptionUtils.isSubscription(albumId);
        String[] items = {subscription ? getString(R.string.unsubscribe) : getString(R.string.subscribe)};
        new AlertDialog.Builder(getActivity()).setDialogItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (subscription) {
                        if (SubscriptionUtils.deleteSubscription(albumId)) {
                            BaseFragment.toast(getActivity(), R.string.unsubscribe_success);
                        } else {
                            BaseFragment.toast(getActivity(), R.string.unsubscribe_failure);
                        }
                    } else {
                        if (SubscriptionUtils.addSubscription(album)) {
                            BaseFragment.toast(getActivity(), R.string.subscribe_success);
                        } else {
                            BaseFragment.toast(getActivity(), R.string.subscribe_failure);
                        }
                    }
                }
            }
        }).show();
    }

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
