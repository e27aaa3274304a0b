package net.cybelia.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.cybelia.baby.R;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player, sleep timer, downloads and favourites, over a catalog written to a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();

    /** Album 900 "Bear story" in category 7 with tracks 901-903. */
    @Before
    public void writeCatalog() throws Exception {
        String albums = "[{'id':900,'categoryId':7,'tags':['story'],'albumTitle':'Bear story','playCount':0,'updatedAt':0}]";
        StringBuilder tracks = new StringBuilder("[");
        for (int i = 1; i <= 3; i++) {
            String file = "t90" + i + ".wav";
            Files.write(mFolder.newFile(file).toPath(), new byte[]{1, 2, 3});
            tracks.append(String.format("%s{'dataId':90%d,'albumId':900,'trackTitle':'Bear %d','orderNum':%d,'playUrl':'%s','downloadUrl':'%s',"
                    + "'announcer':{'nickname':'Ann'},'duration':1}", i > 1 ? "," : "", i, i, i, file, file));
        }
        write("albums.json", albums);
        write("tracks.json", tracks.append("]"));
        write("tags.json", "[]");
        System.setProperty("xmly.data", mFolder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        XmPlayerManager.release();
        System.clearProperty("xmly.data");
    }

    @Test
    public void playingAListMovesThePlayingTrack() throws Exception {
        List<Track> tracks = albumTracks();
        for (Track track : tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPlayUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        XmPlayerManager player = XmPlayerManager.getInstance(mContext);
        player.addPlayerStatusListener(recorder());
        player.playList(tracks, 2);
        idle(100);
        assertEquals(903, PlayManager.getPlayingTrackId(mContext));
        assertTrue(player.isPlaying());
        assertTrue(mEvents.indexOf("onSoundSwitch") < mEvents.indexOf("onPlayStart"));
        // next on the last track does nothing; its end stops the player
        player.playNext();
        assertEquals(903, PlayManager.getPlayingTrackId(mContext));
        idle(1100);
        assertFalse(player.isPlaying());
        assertTrue(mEvents.contains("onSoundPlayComplete"));
        assertTrue(mEvents.contains("onPlayStop"));
        // previous on the first track does nothing; its end moves on to the next one
        player.play(0);
        player.playPre();
        assertEquals(901, PlayManager.getPlayingTrackId(mContext));
        idle(1100);
        assertEquals(902, PlayManager.getPlayingTrackId(mContext));
        assertTrue(player.isPlaying());
    }

    @Test
    public void sleepTimerPausesThePlayerWhenItsTimeComes() throws Exception {
        Track track = albumTracks().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPlayUrl()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        XmPlayerManager player = XmPlayerManager.getInstance(mContext);
        player.playList(Collections.singletonList(track), 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimingManager.getInstance(activity, new TextView(activity)).timing();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        options.performItemClick(null, 1, 1); // 10 minutes
        idle(9 * 60000);
        assertTrue(player.isPlaying());
        idle(60000 + 100);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aDownloadIsRecordedAndThenPlayedFromItsFile() throws Exception {
        File savePath = mFolder.newFolder("download");
        XmPlayerManager player = XmPlayerManager.getInstance(mContext);
        player.setCommonBusinessHandle(XmDownloadManager.Builder(RuntimeEnvironment.getApplication())
                .savePath(savePath.getPath()).create());
        EventBus.getDefault().register(this);
        // TrackFragment's way: download, then record it on success
        Track track = albumTracks().get(1);
        assertEquals(Arrays.asList("begin", "success"), download(902));
        assertTrue(DownloadTrackUtils.addDownload(track));
        assertTrue(XmlyDownloadManager.isDownload(902));
        assertTrue(mEvents.contains("event_album_change"));
        DownloadAlbumData album = DownloadTrackUtils.getAllDownloadAlbum().get(0);
        assertEquals("Bear story", album.getAlbumName());
        assertEquals(1, album.getDownloadCount());
        assertEquals(3, album.getTotalDownloadSize());
        assertEquals(902, DownloadTrackUtils.getDownloadTrackByAlbumId(900).get(0).getTrackId());
        // only the local file is known to the device, so playing the remote URL would fail
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(savePath, "902").getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.playList(Collections.singletonList(XmlyDownloadManager.getDownloadInfo(902, true)), 0);
        idle(100);
        assertTrue(player.isPlaying());
        assertEquals(902, PlayManager.getPlayingTrackId(mContext));

        assertTrue(DownloadTrackUtils.clearDownloadedTrack(900, 902, 1));
        assertFalse(XmlyDownloadManager.isDownload(902));
        assertTrue(DownloadTrackUtils.getAllDownloadAlbum().isEmpty());
        assertEquals(null, XmlyDownloadManager.getDownloadInfo(902, true));
        assertEquals(Arrays.asList("begin", "fail"), download(404));
    }

    @Test
    public void favoritesAddDeleteOneDeleteAll() throws Exception {
        List<Track> tracks = albumTracks();
        assertTrue(FavoritesUtils.addFavorites(tracks.get(0)));
        idle(1);
        assertTrue(FavoritesUtils.addFavorites(tracks.get(1)));
        assertEquals(902, FavoritesUtils.getAllFavorites().get(0).getTrackId());
        assertTrue(FavoritesUtils.deleteFavorites(901));
        assertFalse(FavoritesUtils.isExist(901));
        assertTrue(FavoritesUtils.isExist(902));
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
        waitFor(() -> calls.size() == 2);
        return calls;
    }

    private List<Track> albumTracks() throws Exception {
        return ((TrackList) answer(CommonRequest::getTracks, "page", "1", "album_id", "900")).getTracks();
    }

    /** A player listener that writes the name of each call into mEvents. */
    private IXmPlayerStatusListener recorder() {
        return (IXmPlayerStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IXmPlayerStatusListener.class}, (proxy, method, args) -> {
                    mEvents.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    private interface Request<T> {
        void call(Map<String, String> params, IDataCallBack<T> callBack);
    }

    /** Sends a request with the given parameters and waits for its answer: the response, or "error <code>". */
    private <T> Object answer(Request<T> request, String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        Object[] answer = new Object[1];
        request.call(map, new IDataCallBack<T>() {
            @Override
            public void onSuccess(T object) {
                answer[0] = object;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = "error " + code;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no answer");
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void write(String name, CharSequence json) throws Exception {
        Files.write(new File(mFolder.getRoot(), name).toPath(), json.toString().replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }
}
