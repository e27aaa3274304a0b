package net.cybelia.baby.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import net.cybelia.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's own AlertDialog, in the item-list form.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    /** The item dialog the app's menus use: rows shown, a tap reports its position and closes. */
    @Test
    public void itemTapReportsPositionAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the listener lambda can write into it; -1 means no tap yet.
        final int[] clicked = {-1};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setDialogItems(new String[]{"save", "share"}, (d, which) -> clicked[0] = which)
                .setButton1("OK", null)
                .show();
        // Runs pending main-thread work so the dialog's views are in place before they are looked
        // up.
        ShadowLooper.idleMainLooper();

        ListView items = dialog.findViewById(R.id.dialogItems);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(2, items.getAdapter().getCount());
        // No title or message was set, so both are hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.groupTitle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogMessage).getVisibility());
        assertEquals("OK", ((Button) dialog.findViewById(R.id.button1)).getText().toString());
        // Only button1 was given, so button2 stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.button2).getVisibility());

        // Position 1 is "share".
        items.performItemClick(null, 1, 1);
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
