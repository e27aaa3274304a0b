/*
 * Base Fragment that gives subclasses a sort-dimension setting, a track comparison, an album
 * subscription dialog and long toasts that skip a null context. The dialog reads an album's
 * subscription state once when shown and offers a single item. Its click handler then removes or
 * adds the subscription through SubscriptionUtils and toasts success or failure from that call's
 * boolean result.
 */
package net.cybelia.baby.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.util.SubscriptionUtils;

public class AbstractFragment extends Fragment {
    protected static final int CALC_DIMENSION_HOT = 1;// 默认为最热
    protected static final int CALC_DIMENSION_NEW = 2;
    protected static final int CALC_DIMENSION_POPULAR = 3;
    protected int mCalcDimension = CALC_DIMENSION_HOT;// 默认为最热

    /**
     * Tracks match only by equal data id; if either is null they never match, so a first track
     * after none counts as a change.
     */
    protected boolean isSame(Track lastMusic, Track curMusic) {
        if (lastMusic != null && curMusic != null) {
            return lastMusic.getDataId() == curMusic.getDataId();
        }
        return false;
    }

    // 专辑订阅菜单提示
    protected void displaySubscribeDialog(Album data) {
        if (data == null) {
            return;
        }
        final long albumId = data.getId();
        // Captured once: the click handler uses this snapshot, so a change made elsewhere while
        // the dialog is open is not seen.
        final boolean isSubscription = SubscriptionUtils.isSubscription(albumId);
        String[] dialogItems;
        if (isSubscription) {
            dialogItems = new String[] {getString(R.string.unsubscribe)};
        } else {
            dialogItems = new String[] {getString(R.string.subscribe)};
        }
        new AlertDialog.Builder(getActivity())
            .setDialogItems(dialogItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list holds a single item, so index 0 is the only selection that
                            // acts.
                            if (which == 0) {
                                if (isSubscription) {
                                    boolean rem = SubscriptionUtils.deleteSubscription(albumId);
                                    if (rem) {
                                        // getActivity() can return null once the fragment is
                                        // detached; toast then skips the message instead of
                                        // failing.
                                        toast(getActivity(), R.string.unsubscribe_success);
                                    } else {
                                        toast(getActivity(), R.string.unsubscribe_failure);
                                    }
                                } else {
                                    boolean add = SubscriptionUtils.addSubscription(data);
                                    if (add) {
                                        toast(getActivity(), R.string.subscribe_success);
                                    } else {
                                        toast(getActivity(), R.string.subscribe_failure);
                                    }
                                }
                            }
                        }
                    }).show();
    }

    /**
     * The null guard lets callers pass getActivity() directly without checking for detachment
     * first.
     */
    protected void toast(final Context ctx, final int res) {
        if (ctx != null) {
            Toast.makeText(ctx, res, Toast.LENGTH_LONG).show();
        }
    }

    protected void toast(final Context ctx, final String message) {
        if (ctx != null) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    }
}
