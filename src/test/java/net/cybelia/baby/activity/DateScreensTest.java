package net.cybelia.baby.activity;

import static net.cybelia.baby.SoundData.next;
import static net.cybelia.baby.SoundData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The two date screens; either date gives the other (280 days apart), save stores both and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DateScreensTest {

    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dueDateFromThePickerGivesTheLastPeriod() {
        // This screen takes the due date and derives the last period 280 days earlier.
        SetBabyBornDateActivity.open(mHost);
        SetBabyBornDateActivity activity = next(SetBabyBornDateActivity.class);
        activity.findViewById(R.id.btnBabyBornDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker dialog is found through the fragment tag that the screen shows it under.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("year_month_day")).getDialog();
        // Counting back 280 days from this day gives the last-period text asserted below.
        datePicker(dialog.getWindow().getDecorView()).updateDate(2027, Calendar.JUNE, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted result of the positive button before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2026-08-25", text(activity, R.id.btnLastMenstruationDate));
        assertEquals("Your baby is due on 2027-06-01", text(activity, R.id.textYouBabyBornDate));
        save(activity, "2027-06-01", "2026-08-25");
    }

    /** The older screen with the app's own three-spinner picker. */
    @Test
    public void lastPeriodFromTheSpinnersGivesTheDueDate() {
        SetDateActivity.open(mHost);
        SetDateActivity activity = next(SetDateActivity.class);
        activity.findViewById(R.id.btnLastMenstruationDate).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerYear)).setSelection(2026 - 2010);
        Spinner month = dialog.findViewById(R.id.spinnerMonth);
        assertEquals(12, month.getCount());
        // Months are zero-based, like Calendar, so Calendar.MARCH (2) is the third row.
        month.setSelection(Calendar.MARCH);
        ((Spinner) dialog.findViewById(R.id.spinnerDay)).setSelection(9);
        dialog.findViewById(R.id.button2).performClick();

        // 280 days after the chosen last period.
        assertEquals("2026-12-15", text(activity, R.id.btnBabyBornDate));
        assertEquals("2026-03-10", text(activity, R.id.btnLastMenstruationDate));
        save(activity, "2026-12-15", "2026-03-10");
    }


    private static void save(Activity activity, String due, String lastPeriod) {
        activity.findViewById(R.id.btnSave).performClick();
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // Both stored times are compared as yyyy-MM-dd, so the time of day doesn't matter.
        assertEquals(due, DateFormat.format("yyyy-MM-dd", config.getBabyBornTime()).toString());
        assertEquals(lastPeriod, DateFormat.format("yyyy-MM-dd", config.getLastMenstruationTime()).toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked; earlier ones may come from other sends in the same
        // application.
        assertEquals("net.cybelia.baby.ACTION_UPDATE_BABY_BORN", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }


    /**
     * Depth-first search of the dialog's views for the first DatePicker. Returns null if there is
     * none.
     */
    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        // A leaf view fails the instanceof check, so the loop doesn't run for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker picker = datePicker(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }
}
