package net.cybelia.baby.fragment;

import static net.cybelia.baby.SoundData.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.activity.PreviewImageActivity;
import net.cybelia.baby.activity.ReadNewsActivity;
import net.cybelia.baby.activity.ReadStoryActivity;
import net.cybelia.baby.bmob.Story;
import net.cybelia.baby.litepal.LocalNews;
import net.cybelia.baby.litepal.LocalStory;
import net.cybelia.baby.litepal.NewsReadingRecord;
import net.cybelia.baby.litepal.StoryReadingRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The Story and Education tabs over the cloud replacement, hosted as MainActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class StoryNewsFragmentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host activity.
     */
    private final FragmentActivity mHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Before
    public void setUp() {
        // No table is written yet, so the first query of a test fails until CloudData.write
        // supplies one.
        CloudData.use(mFolder.getRoot());
    }

    @After
    public void tearDown() {
        // System properties outlive the test; clearing this one keeps later tests from inheriting
        // it.
        System.clearProperty("bmob.data");
    }

    /**
     * Visible stories last updated first, 20 a page and the rest on scrolling, cached in that
     * order; a read one is grey. A failed query shows an error and the next scroll asks again.
     */
    @Test
    public void storyTabListsPagesAndGreysReadStories() throws Exception {
        ListView list = host(new StoryFragment(), R.id.listStory);
        CloudData.await(() -> "Error".equals(((TextView) mHost.findViewById(R.id.textEmpty)).getText().toString()));

        // Story 1, the oldest, was updated last
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 26; i++) {
            // Story i is created and updated on day i, except Story 1, updated on day 31; only
            // Story 26 is hidden, so 25 are visible.
            rows.append(i == 1 ? "" : ",").append(row("s" + i, "Story " + i, i, i == 1 ? 31 : i, i != 26));
        }
        CloudData.write(mFolder.getRoot(), "Story", rows.append("]").toString());
        // Story 24 lands at position 2 (Story 1, 25, 24), so that row is the grey one.
        new StoryReadingRecord("Story 24", "s24").save();
        // After the failed first query, a single stop at the end must ask again.
        scrollToEnd(list, 1);
        CloudData.await(() -> list.getAdapter().getCount() == 21);     // 20 rows and the footer
        assertEquals("Story 1", title(list, 0).getText().toString());
        assertEquals("Story 25", title(list, 1).getText().toString());
        // Position k for k from 1 is Story 26 - k, so position 19 is Story 7.
        assertEquals("Story 7", title(list, 19).getText().toString());
        assertEquals(color(R.color.title_item_text_color), title(list, 0).getCurrentTextColor());
        assertEquals(color(R.color.gray), title(list, 2).getCurrentTextColor());
        // Only the first page is cached so far.
        assertEquals(20, LitePal.limit(100).find(LocalStory.class).size());

        // a second stop at the end while the page loads asks nothing more
        scrollToEnd(list, 2);
        CloudData.await(() -> list.getAdapter().getCount() == 26);
        // 25 visible stories plus the footer make 26; position 24 is Story 2.
        assertEquals("Story 2", title(list, 24).getText().toString());
        // The hidden Story 26 is never cached, so 25.
        assertEquals(25, LitePal.limit(100).find(LocalStory.class).size());

        // Position 3 is Story 23, so its object goes out as "extra_data".
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(ReadStoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s23", ((Story) intent.getSerializableExtra("extra_data")).getObjectId());

        // the cache gives the same order
        ListView cached = host(new StoryFragment(), R.id.listStory);
        // A new tab shows the same first page of 20 plus footer, Story 1 still first.
        CloudData.await(() -> cached.getAdapter().getCount() == 21);
        assertEquals("Story 1", title(cached, 0).getText().toString());
    }

    /** The reader shows the story at the chosen text size, and a long press on its picture offers its options. */
    @Test
    public void readerShowsTheStoryAtItsTextSizeWithImageOptions() throws Exception {
        CloudData.write(mFolder.getRoot(), "Story", "[{\"objectId\":\"s1\",\"createdAt\":\"2024-03-01 09:00:00\","
                + "\"updatedAt\":\"2024-03-01 09:00:00\",\"title\":\"Little bear\",\"image\":\"http://img.example/bear.png\","
                + "\"content\":\"<p>Once upon a time</p>\",\"visibility\":true}]");
        ListView list = host(new StoryFragment(), R.id.listStory);
        // One story plus the footer.
        CloudData.await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ReadStoryActivity reader = next(ReadStoryActivity.class);
        WebView web = reader.findViewById(R.id.webContent);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("http://img.example/bear.png") && page.contains("Once upon a time"));

        reader.findViewById(R.id.btnRight).performClick();
        // The right button opens a popup menu; its item 1 opens the text size dialog.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listMenu);
        menu.performItemClick(null, 1, menu.getItemIdAtPosition(1));
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        sizes.performItemClick(null, 4, 4);
        // Choosing index 4 sets the web view's text zoom to the fifth value of that array.
        assertEquals(reader.getResources().getIntArray(R.array.content_text_size_values)[4], web.getSettings().getTextZoom());

        // The long press acts on the web view's hit test, so it is set to an image first.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/bear.png"));
        // The listener returns true to consume the long press.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        options.performItemClick(null, 1, 1);
        Intent preview = shadowOf(reader).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        // A second long press brings the options back for choice 3, which copies the image
        // address.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems)).performItemClick(null, 3, 3);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://img.example/bear.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The news tab keeps what the cloud sent; tapping an item opens its reader, which stores its reading mark. */
    @Test
    public void openingNewsStoresItsReadingMark() throws Exception {
        CloudData.write(mFolder.getRoot(), "News", "[{\"objectId\":\"n1\",\"createdAt\":\"2024-03-01 09:00:00\","
                + "\"updatedAt\":\"2024-03-02 09:00:00\",\"title\":\"Talk to your baby\",\"source\":\"Tips\","
                + "\"content\":\"<p>Talk every day.</p>\",\"visibility\":1},{\"objectId\":\"n2\",\"title\":\"Hidden\","
                + "\"createdAt\":\"2024-03-01 09:00:00\",\"updatedAt\":\"2024-03-03 09:00:00\",\"visibility\":0}]");
        ListView first = host(new NewsFragment(), R.id.listNews);
        CloudData.await(() -> first.getAdapter().getCount() == 2);
        // a second tab reads the local cache, the cloud table gone
        new File(mFolder.getRoot(), "News.json").delete();
        ListView list = host(new NewsFragment(), R.id.listNews);
        CloudData.await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // The tap greys the same row view at once.
        assertEquals(color(R.color.gray), ((TextView) row.findViewById(R.id.textTitle)).getCurrentTextColor());

        ReadNewsActivity reader = next(ReadNewsActivity.class);
        assertEquals("Tips", ((TextView) reader.findViewById(R.id.textNewsSource)).getText().toString());
        // The reading record is saved in the background, so the test waits for it.
        CloudData.await(() -> LitePal.isExist(NewsReadingRecord.class, "objectId = ?", "n1"));
    }

    /** A failed query shows an error and pages on; a second stop at the end asks nothing more, and an item is kept once. */
    @Test
    public void newsTabPagesOnceAndKeepsEachItemOnce() throws Exception {
        ListView list = host(new NewsFragment(), R.id.listNews);
        CloudData.await(() -> "Error".equals(((TextView) mHost.findViewById(R.id.textEmpty)).getText().toString()));
        CloudData.write(mFolder.getRoot(), "News", news(false));
        // Two stops while one page loads: still only one page, News 21 down to News 2 plus the
        // footer.
        scrollToEnd(list, 2);
        CloudData.await(() -> list.getAdapter().getCount() == 21);
        assertEquals("News 21", title(list, 0).getText().toString());

        // News 1 updated last pushes News 2, kept already, onto the second page
        CloudData.write(mFolder.getRoot(), "News", news(true));
        scrollToEnd(list, 1);
        CloudData.await(() -> list.getAdapter().getCount() == 22);
        assertEquals("News 2", title(list, 20).getText().toString());
        assertEquals(20, LitePal.limit(100).find(LocalNews.class).size());
    }

    /** News 1..21, created and updated on March 1..21; with news1Updated News 1 is updated on the 31st. */
    private static String news(boolean news1Updated) {
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 21; i++) {
            rows.append(i == 1 ? "" : ",").append(row("n" + i, "News " + i, i, i == 1 && news1Updated ? 31 : i, 1));
        }
        return rows.append("]").toString();
    }

    private static String row(String id, String title, int created, int updated, Object visibility) {
        // Days are zero padded to two digits (5 becomes "05"); visibility goes in unquoted, so it
        // can be a boolean or a number.
        return String.format("{\"objectId\":\"%s\",\"createdAt\":\"2024-03-%02d 08:00:00\",\"updatedAt\":\"2024-03-%02d 08:00:00\","
                + "\"title\":\"%s\",\"brief\":\"b\",\"content\":\"<p>c</p>\",\"visibility\":%s}", id, created, updated, title, visibility);
    }

    /** Lets the list come to rest at its end the given number of times in a row. */
    private static void scrollToEnd(ListView list, int times) {
        // Moves to the last row and lets layout run before the scroll calls.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < times; i++) {
            // Each call is one stop at the end, handed straight to the list's scroll listener.
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private ListView host(Fragment fragment, int listId) {
        // commitNow builds the view at once, so it can be searched on the next line.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(listId);
    }

    private static TextView title(ListView list, int position) {
        // Builds a fresh row for the position, so it reflects the adapter's data, not what is on
        // screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.textTitle);
    }

    private int color(int id) {
        return mHost.getResources().getColor(id);
    }
}
