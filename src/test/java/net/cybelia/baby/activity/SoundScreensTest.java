package net.cybelia.baby.activity;

import static net.cybelia.baby.SoundData.next;
import static net.cybelia.baby.SoundData.row;
import static net.cybelia.baby.SoundData.rows;
import static net.cybelia.baby.SoundData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.SoundData;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.fragment.AlbumFragment;
import net.cybelia.baby.fragment.TrackFragment;
import net.cybelia.baby.litepal.Keyword;
import net.cybelia.baby.litepal.PlayRecord;
import net.cybelia.baby.util.FavoritesUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PlayManager;
import net.cybelia.baby.util.SubscriptionUtils;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The sound screens as the app joins them, over the catalog of SoundData.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest {

    /**
     * Each test gets a fresh folder, and SoundData serves its catalog from it.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The player manager is fetched for this application in every test, so play state is read from
     * the same instance the screens use.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A bare activity that only starts the screens under test.
     */
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        // The catalog is set before the host is built, so every screen started from it sees this
        // test's data.
        SoundData.use(mFolder.getRoot());
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Pairs with SoundData.use in setUp, so the next test does not start on this catalog.
        SoundData.reset();
    }

    /** An album's tracks page; a tap plays the list from it on the player screen, whose play record opens the album again. */
    @Test
    public void albumTracksPlayOnThePlayerAndLeaveAPlayRecord() throws Exception {
        // The record list is opened before anything has played, so it must show the empty hint.
        PlayRecordActivity.open(mHost);
        PlayRecordActivity empty = next(PlayRecordActivity.class);
        CloudData.await(() -> "Nothing here yet".equals(text(empty, R.id.textHint)));

        ListView list = openAlbum();
        TrackFragment fragment = (TrackFragment) ((TrackActivity) list.getContext()).getSupportFragmentManager().findFragmentById(R.id.content);
        // The first page holds 20 rows. Scrolling to the end loads the rest of the album: 20 + 1 =
        // 21 tracks.
        SoundData.scrollToEnd(fragment, list);
        CloudData.await(() -> rows(list) == 21);
        // Rows count from 0, so position 2 is the third track, "Bear 3".
        list.performItemClick(null, 2, 2);
        PlayerActivity player = next(PlayerActivity.class);
        CloudData.await(() -> XmPlayerManager.getInstance(mApp).isPlaying());
        assertEquals("Bear 3", text(player, R.id.textTitle));
        assertEquals("Bear story", text(player, R.id.textAlbumTitle));
        // Lets Bear 3 play for a while, so it has a position that the next track's record must not
        // inherit.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        player.findViewById(R.id.btnNextSound).performClick();
        assertEquals("Bear 4", text(player, R.id.textTitle));
        // The same button pauses while playing.
        player.findViewById(R.id.btnPlayOrPause).performClick();
        assertFalse(XmPlayerManager.getInstance(mApp).isPlaying());

        // the next track's record starts at its beginning, not where Bear 3 was
        CloudData.await(() -> LitePal.isExist(PlayRecord.class, "albumId = ? and chapterId = ? and position = ?", "100", "1004", "0"));
        // Opened from the player screen rather than the host, as the app does.
        PlayRecordActivity.open(player);
        ListView records = next(PlayRecordActivity.class).findViewById(R.id.listView);
        // Two tracks played but one row shows: the album's record holds only the last track, Bear
        // 4.
        CloudData.await(() -> rows(records) == 1);
        assertEquals("Bear 4", text(row(records, 0), R.id.textChapterTitle));
        // Tapping the record opens the album's tracks page under the album title.
        records.performItemClick(null, 0, 0);
        assertEquals("Bear story", text(next(TrackActivity.class), R.id.textTitle));
    }

    /** The player lists its queue, which plays the chosen track; a track without album plays too. */
    @Test
    public void thePlayListPlaysTheChosenTrack() throws Exception {
        List<Track> tracks = SoundData.bearTracks();
        // The first queued track loses its album, to cover a track without one.
        tracks.get(0).setAlbum(null);
        // The queue is filled on the player manager directly, not through a screen.
        XmPlayerManager.getInstance(mApp).playList(tracks, 0);
        PlayerActivity.open(mHost);
        next(PlayerActivity.class).findViewById(R.id.btnPlayList).performClick();
        PlayListActivity playList = next(PlayListActivity.class);
        ListView list = playList.findViewById(R.id.listView);
        // All 20 queued tracks are listed.
        assertEquals(20, rows(list));
        // Track ids here run 1001 upward by position, so position 4 is id 1005.
        list.performItemClick(null, 4, 4);
        assertEquals(1005, PlayManager.getPlayingTrackId(mApp));
        // Choosing a track also closes the list.
        assertTrue(playList.isFinishing());
    }

    /**
     * Search refuses an empty keyword, keeps a repeated one once, shows album and track tabs, and
     * the history searches again and deletes.
     */
    @Test
    public void searchWantsAKeywordStoresItOnceShowsAlbumsAndTracksAndHistoryDeletes() throws Exception {
        SearchActivity.open(mHost);
        SearchActivity search = next(SearchActivity.class);
        EditText edit = search.findViewById(R.id.editKeywords);
        // With the field empty, the tap only sets an error on it.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter a keyword", edit.getError().toString());
        edit.setText("bear");
        // The same keyword is searched twice, yet only one Keyword row may exist.
        search.findViewById(R.id.btnSearch).performClick();
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, LitePal.where("keyword = ?", "bear").find(Keyword.class).size());
        next(SearchResultActivity.class); // each search opens the results

        // The second search's results screen; the first was taken off the queue above.
        SearchResultActivity result = next(SearchResultActivity.class);
        ViewPager pager = result.findViewById(R.id.bodyPager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Fragments come from the adapter: tab 0 holds albums, tab 1 holds tracks.
        ListView albums = ((AlbumFragment) tabs.getItem(0)).getView().findViewById(R.id.listView);
        CloudData.await(() -> rows(albums) == 1);
        assertEquals("Bear story", text(row(albums, 0), R.id.textTitle));
        // The voice button switches the pager to the tracks tab.
        result.findViewById(R.id.btnVoice).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView tracks = ((TrackFragment) tabs.getItem(1)).getView().findViewById(R.id.listView);
        CloudData.await(() -> rows(tracks) == 20);

        // the history searches a tapped keyword again and deletes one
        ListView history = search.findViewById(R.id.listKeyword);
        // The history lives on the search screen and shows one row despite two searches.
        CloudData.await(() -> rows(history) == 1);
        assertEquals("bear", text(row(history, 0), R.id.textKeyword));
        // A tap searches again, which starts another results screen.
        history.performItemClick(row(history, 0), 0, 0);
        next(SearchResultActivity.class);
        // Deleting the only keyword hides the whole list.
        row(history, 0).findViewById(R.id.btnDelete).performClick();
        CloudData.await(() -> history.getVisibility() == View.GONE);
        assertFalse(LitePal.isExist(Keyword.class, "keyword = ?", "bear"));
    }

    /** A track row's favourite and the album's subscription each show in their list and delete there. */
    @Test
    public void favouritesAndSubscriptionsListPlayAndDelete() throws Exception {
        ListView list = openAlbum();
        // Row 2 is Bear 3, id 1003.
        row(list, 2).findViewById(R.id.textFavorites).performClick();
        TrackActivity album = (TrackActivity) list.getContext();
        // The album's right button subscribes album 100.
        album.findViewById(R.id.btnRight).performClick();
        CloudData.await(() -> SubscriptionUtils.isSubscription(100));

        FavoritesActivity.open(album);
        FavoritesActivity favorites = next(FavoritesActivity.class);
        ListView favoriteList = favorites.findViewById(R.id.listView);
        CloudData.await(() -> rows(favoriteList) == 1);
        assertEquals("Bear 3", text(row(favoriteList, 0), R.id.textTitle));
        // The tap sits inside the wait, so it is repeated on each poll until the player reports
        // track 1003.
        CloudData.await(() -> {
            favoriteList.performItemClick(null, 0, 0);
            return PlayManager.getPlayingTrackId(mApp) == 1003;
        });
        // A long press asks first; the favourite goes only after confirm.
        favoriteList.getOnItemLongClickListener().onItemLongClick(favoriteList, null, 0, 0);
        SoundData.confirm();
        assertFalse(FavoritesUtils.isExist(1003));
        assertEquals("Nothing here yet", text(favorites, R.id.textHint));

        SubscriptionActivity.open(album);
        SubscriptionActivity subscriptions = next(SubscriptionActivity.class);
        ListView subscriptionList = subscriptions.findViewById(R.id.listView);
        CloudData.await(() -> rows(subscriptionList) == 1);
        assertEquals("Bear story", text(row(subscriptionList, 0), R.id.textTitle));
        // Deleting a subscription also asks for confirmation.
        row(subscriptionList, 0).findViewById(R.id.btnDelete).performClick();
        SoundData.confirm();
        assertFalse(SubscriptionUtils.isSubscription(100));
        assertEquals("Nothing here yet", text(subscriptions, R.id.textHint));
    }

    /** Downloads from a track row and from the player list under their album, play offline and delete. */
    @Test
    public void downloadsListPlayOfflineAndDelete() throws Exception {
        // The download manager is set up before any download button is tapped.
        NormalUtils.initXmDownloadManager(mHost);
        // The directory where downloaded files are saved.
        File saved = mHost.getExternalFilesDir("download");
        ListView list = openAlbum();
        // Row 0 is track 1001, downloaded from the list row.
        row(list, 0).findViewById(R.id.textDownload).performClick();
        CloudData.await(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next wait cannot pass on the first download's toast.
        ShadowToast.reset();
        // Row 1, track 1002, is downloaded from the player's button instead.
        list.performItemClick(null, 1, 1);
        next(PlayerActivity.class).findViewById(R.id.btnDownload).performClick();
        CloudData.await(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Only 1002 gets a media file; 1001 is deleted below before anything plays.
        SoundData.addMedia(new File(saved, "1002").getPath());

        DownloadAlbumActivity.open(mHost);
        DownloadAlbumActivity albums = next(DownloadAlbumActivity.class);
        ListView albumList = albums.findViewById(R.id.listView);
        // Both tracks share album 100, so they show as one album row.
        CloudData.await(() -> rows(albumList) == 1);
        assertEquals("Bear story", text(row(albumList, 0), R.id.textTitle));
        albumList.performItemClick(null, 0, 0);
        ListView trackList = next(DownloadTrackActivity.class).findViewById(R.id.listView);
        CloudData.await(() -> rows(trackList) == 2);
        // deleting the first row leaves the second to play its own track
        row(trackList, 0).findViewById(R.id.textDelete).performClick();
        assertFalse(XmlyDownloadManager.isDownload(1001));
        trackList.performItemClick(null, 0, 0);
        assertEquals(1002, PlayManager.getPlayingTrackId(mApp));
        CloudData.await(() -> XmPlayerManager.getInstance(mApp).isPlaying());

        // The album list is still held from before. Deleting the album, once confirmed, removes
        // its remaining download.
        row(albumList, 0).findViewById(R.id.btnDelete).performClick();
        SoundData.confirm();
        assertFalse(XmlyDownloadManager.isDownload(1002));
        assertEquals("Nothing here yet", text(albums, R.id.textHint));
    }

    /** Opens album 100 as its list rows open it and waits for its first page. */
    private ListView openAlbum() throws Exception {
        // Album 100 with the title its page shows.
        TrackActivity.open(mHost, 100, "Bear story");
        ListView list = next(TrackActivity.class).findViewById(R.id.listView);
        // The first page holds 20 rows.
        CloudData.await(() -> rows(list) == 20);
        return list;
    }
}
