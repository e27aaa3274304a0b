package net.cybelia.baby.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.SoundData;
import net.cybelia.baby.activity.MainActivity;
import net.cybelia.baby.activity.PregnancyCheckActivity;
import net.cybelia.baby.activity.PregnancyDetailsActivity;
import net.cybelia.baby.activity.ReadNewsActivity;
import net.cybelia.baby.activity.ReadStoryActivity;
import net.cybelia.baby.activity.TrackActivity;
import net.cybelia.baby.bmob.Story;
import net.cybelia.baby.config.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The Home tab as the main screen shows it, over a cloud and catalog in a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Cloud tables and the catalog are both read from this test's folder.
        CloudData.use(mFolder.getRoot());
        System.setProperty("xmly.data", mFolder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("bmob.data");
        SoundData.reset();
    }

    /** 100 days after the last period: week 14 day 2, 180 days left, the week-14 size row and note. */
    @Test
    public void dashboardFromTheStoredLastPeriodDate() {
        // The due date is 280 days after the last period. Day 100 is week 14 day 2 (14 × 7 = 98,
        // plus 2), leaving 280 − 100 = 180 days.
        long lastPeriod = System.currentTimeMillis() - 100 * DAY;
        launch(lastPeriod, lastPeriod + 280 * DAY);
        assertEquals("14周2天", text(R.id.textPregnantDay));
        assertEquals("180天", text(R.id.textHasDay));
        assertEquals(DateFormat.format("yyyy-MM-dd", lastPeriod + 280 * DAY).toString(), text(R.id.textBornDay));
        // Weight and length of the week-14 row.
        assertEquals("43.0克", text(R.id.textBabyWeight));
        assertEquals("8.7厘米", text(R.id.textBabyHeight));
        assertEquals(mActivity.getString(R.string.baby_height1), text(R.id.textBabyHeightTitle));
        // the week's note from assets pregnancy_info/pregnancy_info_14.json
        assertEquals("Fine hair starts to cover the skin.", text(R.id.textPregnancyInfo));

        // Tapping the note opens the details for the current week, 14.
        mActivity.findViewById(R.id.textPregnancyInfo).performClick();
        Intent details = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PregnancyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(14, details.getIntExtra("extra_week", -1));
    }

    /** Past the due date the baby's figures are hidden. */
    @Test
    public void babyInfoHiddenAfterTheDueDate() {
        // Day 290 is 10 days past the 280-day due date.
        long lastPeriod = System.currentTimeMillis() - 290 * DAY;
        launch(lastPeriod, lastPeriod + 280 * DAY);
        assertEquals(View.GONE, mActivity.findViewById(R.id.groupBabyInfo).getVisibility());
    }

    @Test
    public void latestStoriesNewsAndAlbumsOpenTheirScreens() throws Exception {
        // Story marks visibility as true and News as 1; both are shown.
        CloudData.write(mFolder.getRoot(), "Story", "[{\"objectId\":\"s1\",\"createdAt\":\"2024-03-01 08:00:00\","
                + "\"updatedAt\":\"2024-03-01 08:00:00\",\"title\":\"Little rabbit\",\"brief\":\"Lost\",\"visibility\":true}]");
        CloudData.write(mFolder.getRoot(), "News", "[{\"objectId\":\"n1\",\"createdAt\":\"2024-03-01 08:00:00\","
                + "\"updatedAt\":\"2024-03-01 08:00:00\",\"title\":\"Talk to baby\",\"visibility\":1}]");
        // The catalog is set before launch, so Home loads its albums from it.
        SoundData.use(mFolder.getRoot());
        launch(System.currentTimeMillis() - 30 * DAY, System.currentTimeMillis() + 250 * DAY);
        LinearLayout stories = mActivity.findViewById(R.id.groupTodayStory);
        LinearLayout news = mActivity.findViewById(R.id.groupTodayNews);
        LinearLayout albums = mActivity.findViewById(R.id.groupTodayMusic);
        // Home shows one story, one news item and three albums here.
        CloudData.await(() -> stories.getChildCount() == 1 && news.getChildCount() == 1 && albums.getChildCount() == 3);
        assertEquals("Little rabbit", ((TextView) stories.findViewById(R.id.textTitle)).getText().toString());

        stories.getChildAt(0).performClick();
        Intent story = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ReadStoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("s1", ((Story) story.getSerializableExtra("extra_data")).getObjectId());
        news.getChildAt(0).performClick();
        assertEquals(ReadNewsActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // the most played album of category 6 first
        albums.getChildAt(0).performClick();
        Intent tracks = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), tracks.getComponent().getClassName());
        assertEquals("Song 21", tracks.getStringExtra("album_title"));

        // a reload whose answers come after the tab has gone leaves them unshown
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction("net.cybelia.baby.ACTION_UPDATE_BABY_BORN")) {
                wrapper.broadcastReceiver.onReceive(mActivity, new Intent("net.cybelia.baby.ACTION_UPDATE_BABY_BORN"));
            }
        }
        Fragment home = mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
        // commitNow removes the tab at once, before the reload's answers arrive.
        mActivity.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // Waits a full second. There is no check after it, so the test fails only if a late answer
        // throws.
        long end = System.currentTimeMillis() + 1000;
        CloudData.await(() -> System.currentTimeMillis() > end);
    }

    /** The check schedule and gender page unlock once the app is rated; baby names open their page. */
    @Test
    public void toolsUnlockAfterRatingAndOpen() {
        ActivityController<MainActivity> controller = launch(System.currentTimeMillis() - 30 * DAY,
                System.currentTimeMillis() + 250 * DAY);
        // While locked, the first tap shows the rating dialog instead of opening the page.
        mActivity.findViewById(R.id.btnBabyCheck).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.unlock_new_function_message),
                ((TextView) rating.findViewById(R.id.dialogMessage)).getText().toString());
        // button2 opens this app's store page.
        rating.findViewById(R.id.button2).performClick();
        assertEquals("market://details?id=net.cybelia.baby", shadowOf(mActivity).getNextStartedActivity().getDataString());
        // Pausing and resuming stands for leaving to the store and coming back; after that the
        // tools open.
        controller.pause().resume();

        mActivity.findViewById(R.id.btnBabyCheck).performClick();
        assertEquals(PregnancyCheckActivity.class.getName(), next().getComponent().getClassName());
        mActivity.findViewById(R.id.btnBabyGender).performClick();
        assertEquals("file:///android_asset/data/baby_gender.html", next().getStringExtra("extra_url"));
        mActivity.findViewById(R.id.btnBabyName).performClick();
        assertEquals("file:///android_asset/data/baby_name.html", next().getStringExtra("extra_url"));
    }

    private Intent next() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private ActivityController<MainActivity> launch(long lastPeriod, long born) {
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // The dates are stored before MainActivity is built, so Home's first display uses them.
        config.setLastMenstruationTime(lastPeriod);
        config.setBabyBornTime(born);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        // Home must be the tab shown at start, since every check reads its views from the
        // activity.
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        return controller;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }
}
