package net.cybelia.baby.fragment;

import static net.cybelia.baby.SoundData.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.SoundData;
import net.cybelia.baby.util.SubscriptionUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric so the fragments, views and dialogs below work in a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFragmentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, failing ones too, so what SoundData.use set up here does not
        // reach the next test.
        SoundData.reset();
    }

    /** The Sound tab: "All" and the category's tags as tabs, each page an album list that pages. */
    @Test
    public void tagsBecomeTabsAndEachTagListsItsAlbums() throws Exception {
        SoundData.use(mFolder.getRoot());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SoundFragment sound = new SoundFragment();
        sound.setArguments(6L);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sound).commitNow();
        // The tab views sit one level down, inside the strip's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) sound.getView().findViewById(R.id.tabs)).getChildAt(0);
        // Tabs arrive asynchronously: "All" plus the category's two tags make 3, and reading them
        // earlier would find fewer.
        CloudData.await(() -> tabs.getChildCount() == 3);
        assertEquals("All", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("story", ((TextView) tabs.getChildAt(2)).getText().toString());

        // "All": 22 albums, most played first, 20 a page; the last page stops paging
        ViewPager pager = sound.getView().findViewById(R.id.bodyPager);
        AlbumFragment all = (AlbumFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView list = all.getView().findViewById(R.id.listView);
        // The first page holds 20 rows, most played first, so Song 21 leads.
        CloudData.await(() -> rows(list) == 20);
        assertEquals("Song 21", SoundData.text(SoundData.row(list, 0), R.id.textTitle));
        // a scroll while offline leaves the next page to the scroll after the connection returns
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the scroll must not load; the second scroll, after the network is
        // back, is what fetches the last 2 of 22.
        shadowOf(cm).setActiveNetworkInfo(null);
        SoundData.scrollToEnd(all, list);
        shadowOf(cm).setActiveNetworkInfo(network);
        SoundData.scrollToEnd(all, list);
        CloudData.await(() -> rows(list) == 22);
        // 22 albums at 20 a page leave a short second page, which ends paging and hides the
        // footer.
        assertEquals(View.GONE, all.getView().findViewById(R.id.footer).getVisibility());
        SoundData.scrollToEnd(all, list);
        // A scroll past the last page asks nothing more, so the count stays 22.
        assertEquals(22, rows(list));

        // a long press subscribes to the album
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The long press opens a dialog whose first item subscribes the pressed album, here 21.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        items.performItemClick(null, 0, 0);
        assertTrue(SubscriptionUtils.isSubscription(21));

        tabs.getChildAt(2).performClick();
        // The tab click changes the page asynchronously.
        CloudData.await(() -> pager.getCurrentItem() == 2);
        AlbumFragment story = (AlbumFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        ListView storyList = story.getView().findViewById(R.id.listView);
        CloudData.await(() -> rows(storyList) == 1);
        assertEquals("Bear story", SoundData.text(SoundData.row(storyList, 0), R.id.textTitle));

        // the album pages are the sound screen's own and go with it
        activity.getSupportFragmentManager().beginTransaction().remove(sound).commitNow();
        // Nothing is left once the sound screen is removed, so its album pages are its own child
        // fragments.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
