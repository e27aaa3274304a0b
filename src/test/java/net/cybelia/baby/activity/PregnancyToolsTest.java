package net.cybelia.baby.activity;

import static net.cybelia.baby.SoundData.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tools and the recommended apps, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class PregnancyToolsTest {

    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    /** 100 days in (week 14): the week-12 check is overdue, week 16 is next in 12 days; a check opens its page. */
    @Test
    public void checkScheduleMarksOverdueAndNextChecks() throws Exception {
        Configuration.getInstance(RuntimeEnvironment.getApplication())
                .setLastMenstruationTime(System.currentTimeMillis() - 100 * 24 * 3600 * 1000L);
        PregnancyCheckActivity.open(mHost);
        PregnancyCheckActivity activity = next(PregnancyCheckActivity.class);
        ListView list = activity.findViewById(R.id.listCheck);
        // The check list is filled asynchronously; the test waits for its adapter.
        CloudData.await(() -> list.getAdapter() != null);

        // The schedule has 13 checks.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("12 days until the next check",
                ((TextView) activity.findViewById(R.id.textCheckHasDay)).getText().toString());
        View first = list.getAdapter().getView(0, null, list);
        View next = list.getAdapter().getView(1, null, list);
        // Row 0 is the week-12 check, already passed at day 100, so it shows the overdue mark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageOverdue).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.imageOverdue).getVisibility());
        assertEquals("Check 2, week 16", ((TextView) next.findViewById(R.id.textTimes)).getText().toString());
        // The next check, not yet passed, is drawn in light_pink.
        assertEquals(activity.getResources().getColor(R.color.light_pink),
                ((TextView) next.findViewById(R.id.textTime)).getCurrentTextColor());

        list.performItemClick(next, 1, 1);
        // Each check's detail page is named after its week.
        assertEquals("file:///android_asset/pregnancy_check/details/16.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));
    }

    /** Baby names list R.xml.baby_name; an entry opens its page in the browser. */
    @Test
    public void babyNamesListTheirEntriesAndOpenOne() throws Exception {
        BabyNameActivity.open(mHost);
        // 3 entries come from the baby name resource. Row 0's name and page are checked.
        opensEntry(next(BabyNameActivity.class), 3, "Choosing a name", "file:///android_asset/data/baby_name.html");
    }

    /** Recommended apps list R.xml.my_apps; an entry opens its page in the browser. */
    @Test
    public void recommendedAppsListTheirEntriesAndOpenOne() throws Exception {
        MyAppsActivity.open(mHost);
        // 2 recommended apps come from the resource, and row 0 opens its page.
        opensEntry(next(MyAppsActivity.class), 2, "Kids Songs", "https://apps.example/kids-songs");
    }

    private static void opensEntry(Activity activity, int count, String name, String url) throws Exception {
        ListView list = activity.findViewById(R.id.listApps);
        CloudData.await(() -> list.getAdapter() != null);
        // The count must match the number of entries in the XML resource.
        assertEquals(count, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.textName)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("extra_url"));
    }

}
