package net.cybelia.baby.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.SoundData;
import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.fragment.HomeFragment;
import net.cybelia.baby.fragment.MyFragment;
import net.cybelia.baby.fragment.NewsFragment;
import net.cybelia.baby.fragment.ShareFragment;
import net.cybelia.baby.fragment.SoundFragment;
import net.cybelia.baby.fragment.StoryFragment;
import net.cybelia.baby.view.FlagRadioButton;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher, the main screen's tabs, flags, overflow menu and back key, over an empty cloud and
 * catalog in a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the cloud data at an empty temp folder, so no test sees another test's stories or
        // versions.
        CloudData.use(mFolder.getRoot());
        // The player's catalog is also read from the temp folder.
        System.setProperty("xmly.data", mFolder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("bmob.data");
        // Clears the sound data that a test set up with SoundData.use.
        SoundData.reset();
    }

    @Test
    public void launcherRecordsFirstStartAndOpensTheTabs() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Configuration config = Configuration.getInstance(loading);
        long first = config.getStartAppTime();
        assertTrue(first > 0);
        assertTrue(loading.isFinishing());
        Intent main = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A second launch must keep the first start time; only the first start is recorded.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(first, config.getStartAppTime());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        // no stored dates yet: Home asks for them
        assertEquals(SetBabyBornDateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home comes last, so the screen shows Home when it is recreated below.
        int[] tabs = {R.id.btnStory, R.id.btnSound, R.id.btnEducation, R.id.btnMy, R.id.btnHome};
        Class<?>[] fragments = {StoryFragment.class, SoundFragment.class, NewsFragment.class, MyFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(fragments[i].isInstance(shown(activity)));
            // search only on the sound tab
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.btnSearch).getVisibility());
        }

        // recreated from its saved state, the screen holds only the Home tab it shows
        activity = controller.recreate().get();
        // Recreation keeps only the shown Home fragment and drops the ones the other tabs added.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void newStoryFlagsTheStoryTabUntilItIsOpened() throws Exception {
        // One visible story that the stored newest id doesn't yet know, so the Story tab must get
        // a flag.
        CloudData.write(mFolder.getRoot(), "Story", "[{\"objectId\":\"s2\",\"createdAt\":\"2024-03-05 08:00:00\","
                + "\"updatedAt\":\"2024-03-06 08:00:00\",\"title\":\"Moon boat\",\"visibility\":true}]");
        MainActivity activity = launch();
        FlagRadioButton story = activity.findViewById(R.id.btnStory);
        // The cloud read is asynchronous; the test waits for the flag to be set.
        CloudData.await(story::hasNew);
        FlagRadioButton education = activity.findViewById(R.id.btnEducation);
        assertFalse(education.hasNew());

        story.performClick();
        // Opening the tab clears the flag and stores the story's id as the newest seen.
        assertFalse(story.hasNew());
        assertEquals("s2", Configuration.getInstance(activity).getNewestStoryObjectId());
    }

    @Test
    public void overflowMenuItems() {
        MainActivity activity = launch();
        Intent like = menuItem(activity, 0);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("market://details?id=net.cybelia.baby", like.getDataString());
        assertEquals(BrowserActivity.class.getName(), menuItem(activity, 1).getComponent().getClassName());
        // Row 2 starts no activity; it shows the share dialog as a fragment instead.
        assertNull(menuItem(activity, 2));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainActivity_share") instanceof ShareFragment);
        assertEquals(SettingsActivity.class.getName(), menuItem(activity, 3).getComponent().getClassName());
    }

    @Test
    public void myTabRowsOpenTheirScreens() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnMy).performClick();
        ShadowLooper.idleMainLooper();
        int[] rows = {R.id.groupSettings, R.id.groupFeedback, R.id.groupRecommendApps, R.id.groupPlayRecord,
                R.id.groupSubscription, R.id.groupLike, R.id.groupDownload};
        Class<?>[] screens = {SettingsActivity.class, BrowserActivity.class, MyAppsActivity.class,
                PlayRecordActivity.class, SubscriptionActivity.class, FavoritesActivity.class, DownloadAlbumActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // Each tap starts one activity, and getNextStartedActivity consumes it, so the next
            // row's check sees only its own.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.groupLikeApp).performClick();
        assertEquals("market://details?id=net.cybelia.baby", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backTwiceExitsWhenSoundIsOff() throws Exception {
        // the online parameters block sound on this channel
        CloudData.fetchOnlineParams(mFolder.getRoot(), "{\"block_sound\":\"appsite\"}");
        MainActivity activity = launch();
        // With sound blocked the Sound tab is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSound).getVisibility());
        // The first back press only shows the exit toast; the second one finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileSoundPlaysAsksAndExitStopsThePlayer() throws Exception {
        SoundData.use(mFolder.getRoot());
        MainActivity activity = launch();
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        player.playList(SoundData.bearTracks(), 0);
        // Playback starts asynchronously; the test waits until the player reports that it plays.
        CloudData.await(player::isPlaying);
        // the disk shows while sound plays
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDisk).getVisibility());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.background_play),
                ((Button) dialog.findViewById(R.id.button2)).getText().toString());
        // button2 keeps playing in the background; button3 stops the player and exits.
        dialog.findViewById(R.id.button3).performClick();
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksForARatingOnceTwoDaysAfterTheVersionsFirstStart() {
        Configuration.getInstance(RuntimeEnvironment.getApplication())
                .setStartAppVersionTime(System.currentTimeMillis() - 49 * 3600000L);
        MainActivity activity = launch();
        activity.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.like_app_message),
                ((TextView) rating.findViewById(R.id.dialogMessage)).getText().toString());
        rating.dismiss();
        activity.onBackPressed();
        // The rating prompt shows only once; the second back press opens a different dialog.
        assertNotSame(rating, ShadowDialog.getLatestDialog());
    }

    private static MainActivity launch() {
        // dates stored, so Home stays on top
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // 30 days behind plus 250 days ahead give the 280-day span between the two stored dates.
        config.setLastMenstruationTime(System.currentTimeMillis() - 30 * 86400000L);
        config.setBabyBornTime(System.currentTimeMillis() + 250 * 86400000L);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the overflow menu's row and answers the activity it started. */
    private static Intent menuItem(MainActivity activity, int position) {
        activity.findViewById(R.id.btnMenu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.listMenu);
        // The overflow menu always has four rows; each call also checks that.
        assertEquals(4, menu.getCount());
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
        // A tapped row must close the popup.
        assertFalse(popup.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Fragment shown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Among the added fragments only the current tab's is visible. Returns null if none
            // is.
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
