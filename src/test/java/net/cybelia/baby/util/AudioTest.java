package net.cybelia.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.SoundData;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.DownloadAlbumData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player, sleep timer, downloads and favourites, over the sound screens' catalog (album 100,
 * tracks 1001-1021 of a minute each).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    private List<Track> mTracks;

    @Before
    public void setUp() throws Exception {
        SoundData.use(mFolder.getRoot());
        // Album 100's tracks, 1001 to 1021, each one minute long.
        mTracks = SoundData.bearTracks();
    }

    @After
    public void tearDown() {
        // The default bus is shared; unregistering keeps this test object off it after the test.
        EventBus.getDefault().unregister(this);
        SoundData.reset();
    }

    @Test
    public void playingAListMovesThePlayingTrack() throws Exception {
        XmPlayerManager player = XmPlayerManager.getInstance(mContext);
        player.addPlayerStatusListener(recorder());
        // Starting at index 2 of the first three plays track 1003, the last one.
        player.playList(mTracks.subList(0, 3), 2);
        idle(100);
        assertEquals(1003, PlayManager.getPlayingTrackId(mContext));
        assertTrue(player.isPlaying());
        // The switch to the track is reported before its start.
        assertTrue(mEvents.indexOf("onSoundSwitch") < mEvents.indexOf("onPlayStart"));
        // next on the last track does nothing; its end stops the player
        player.playNext();
        assertEquals(1003, PlayManager.getPlayingTrackId(mContext));
        // One minute of track plus 100 ms of margin lets its end pass.
        idle(60100);
        assertFalse(player.isPlaying());
        assertTrue(mEvents.contains("onSoundPlayComplete"));
        assertTrue(mEvents.contains("onPlayStop"));
        // previous on the first track does nothing; its end moves on to the next one
        player.play(0);
        // Previous on the first track leaves 1001 playing.
        player.playPre();
        assertEquals(1001, PlayManager.getPlayingTrackId(mContext));
        idle(60100);
        // The end of 1001 moves on to 1002 and keeps playing.
        assertEquals(1002, PlayManager.getPlayingTrackId(mContext));
        assertTrue(player.isPlaying());
    }

    @Test
    public void sleepTimerPausesThePlayerWhenItsTimeComes() throws Exception {
        XmPlayerManager player = XmPlayerManager.getInstance(mContext);
        player.playList(mTracks, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimingManager.getInstance(activity, new TextView(activity)).timing();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        // Item 1 is 10 minutes; at 9 minutes the player still plays, and one minute and 100 ms
        // more pause it.
        options.performItemClick(null, 1, 1); // 10 minutes
        idle(9 * 60000);
        assertTrue(player.isPlaying());
        idle(60000 + 100);
        assertFalse(player.isPlaying());
    }

    /** The records behind the download screens: album totals, events, and an album left empty goes. */
    @Test
    public void aDownloadIsRecordedUnderItsAlbumUntilDeleted() throws Exception {
        // Downloads go to the temporary folder, through the manager handed to the player.
        XmPlayerManager.getInstance(mContext).setCommonBusinessHandle(XmDownloadManager.Builder(RuntimeEnvironment.getApplication())
                .savePath(mFolder.newFolder("download").getPath()).create());
        EventBus.getDefault().register(this);
        // TrackFragment's way: download, then record it on success
        assertEquals(Arrays.asList("begin", "success"), download(1002));
        // The download alone records nothing; the record is added after success.
        assertTrue(DownloadTrackUtils.addDownload(mTracks.get(1)));
        assertTrue(XmlyDownloadManager.isDownload(1002));
        assertTrue(mEvents.contains("event_album_change"));
        DownloadAlbumData album = DownloadTrackUtils.getAllDownloadAlbum().get(0);
        assertEquals("Bear story", album.getAlbumName());
        assertEquals(1, album.getDownloadCount());
        assertEquals(3, album.getTotalDownloadSize());
        assertEquals(1002, DownloadTrackUtils.getDownloadTrackByAlbumId(100).get(0).getTrackId());

        // Clearing the album's only track empties it, so the album itself goes.
        assertTrue(DownloadTrackUtils.clearDownloadedTrack(100, 1002, 60));
        assertFalse(XmlyDownloadManager.isDownload(1002));
        assertTrue(DownloadTrackUtils.getAllDownloadAlbum().isEmpty());
        assertEquals(null, XmlyDownloadManager.getDownloadInfo(1002, true));
        // A track id outside 1001 to 1021 ends in fail, not success.
        assertEquals(Arrays.asList("begin", "fail"), download(404));
    }

    @Test
    public void favoritesAddDeleteOneDeleteAll() throws Exception {
        assertTrue(FavoritesUtils.addFavorites(mTracks.get(0)));
        // Advances the clock 1 ms so the two favourites differ in time; the newer, 1002, comes
        // first.
        idle(1);
        assertTrue(FavoritesUtils.addFavorites(mTracks.get(1)));
        assertEquals(1002, FavoritesUtils.getAllFavorites().get(0).getTrackId());
        assertTrue(FavoritesUtils.deleteFavorites(1001));
        assertFalse(FavoritesUtils.isExist(1001));
        assertTrue(FavoritesUtils.isExist(1002));
        // -1 deletes all favourites.
        assertTrue(FavoritesUtils.deleteFavorites(-1));
        assertTrue(FavoritesUtils.getAllFavorites().isEmpty());
    }

    /** EventBus subscriber: DownloadAlbumActivity's form. */
    public void onEventMainThread(String event) {
        mEvents.add(event);
    }

    /** Downloads a track through XmlyDownloadManager and answers the progress calls. */
    private List<String> download(long trackId) throws Exception {
        List<String> calls = new ArrayList<>();
        XmlyDownloadManager.downloadSingleTrack(trackId, new IDoSomethingProgress<AddDownloadException>() {
            @Override
            public void begin() {
                calls.add("begin");
            }

            @Override
            public void success() {
                calls.add("success");
            }

            @Override
            public void fail(AddDownloadException exception) {
                calls.add("fail");
            }
        });
        // Two calls end a download: begin, then success or fail.
        CloudData.await(() -> calls.size() == 2);
        return calls;
    }

    /** A player listener that writes the name of each call into mEvents. */
    private IXmPlayerStatusListener recorder() {
        // Records every listener call by name, whatever the method.
        return (IXmPlayerStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IXmPlayerStatusListener.class}, (proxy, method, args) -> {
                    mEvents.add(method.getName());
                    // Methods returning the primitive boolean get false, since null would fail
                    // unboxing; the others get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    private static void idle(long millis) {
        // Advances the looper's clock by the given time and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
