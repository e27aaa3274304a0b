package net.cybelia.baby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio catalog of the sound screens' tests, written to a temp folder named by xmly.data:
 * category 6 with tags "song" and "story"; albums 1-21 "Song n" tagged song (album n played n
 * times); album 100 "Bear story" tagged story, with tracks 1001-1021 "Bear 1".."Bear 21", whose
 * media (a minute long) is registered with the shadow MediaPlayer. With helpers to read and drive
 * the screens.
 */
public class SoundData {

    public static void use(File folder) throws Exception {
        StringBuilder albums = new StringBuilder("[");
        // Album n gets playCount n, so ordering by plays puts Song 21 first.
        for (int i = 1; i <= 21; i++) {
            albums.append(String.format("{'id':%d,'categoryId':6,'tags':['song'],'albumTitle':'Song %d','playCount':%d,'updatedAt':0,'announcer':{'nickname':'Ann'}},", i, i, i));
        }
        albums.append("{'id':100,'categoryId':6,'tags':['story'],'albumTitle':'Bear story','playCount':0,'updatedAt':0,'announcer':{'nickname':'Ann'}}]");
        StringBuilder tracks = new StringBuilder("[");
        for (int i = 1; i <= 21; i++) {
            // The comma goes before every item but the first, keeping the array valid; track i is
            // dataId 1000 + i with orderNum i.
            tracks.append(String.format("%s{'dataId':%d,'albumId':100,'trackTitle':'Bear %d','orderNum':%d,'playUrl':'t.wav','downloadUrl':'t.wav','duration':60,'announcer':{'nickname':'Ann'}}",
                    i > 1 ? "," : "", 1000 + i, i, i));
        }
        write(folder, "albums.json", albums);
        write(folder, "tracks.json", tracks.append("]"));
        write(folder, "tags.json", "[{'categoryId':6,'type':0,'tagName':'song'},{'categoryId':6,'type':0,'tagName':'story'}]");
        // The three bytes only have to exist; the shadow player plays from the registered info,
        // not the file.
        Files.write(new File(folder, "t.wav").toPath(), new byte[]{1, 2, 3});
        // The shadow player finds media by exact source, so the file is registered under its file:
        // URI.
        addMedia(new File(folder, "t.wav").toURI().toString());
        System.setProperty("xmly.data", folder.getPath());
    }

    /** Makes a file or URL playable by the shadow MediaPlayer, a minute long. */
    public static void addMedia(String source) {
        // MediaInfo(60000, 0): 60 s long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The first page of album 100's tracks, as the catalog answers it. */
    public static List<Track> bearTracks() throws Exception {
        // An array so the anonymous callback can set it.
        TrackList[] answer = new TrackList[1];
        CommonRequest.getTracks(Map.of("page", "1", "album_id", "100"), new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList object) {
                answer[0] = object;
            }

            // Errors are ignored, so a failed request shows up as the await timeout below.
            @Override
            public void onError(int code, String message) {
            }
        });
        // The answer comes through the main looper, so this waits by idling it.
        CloudData.await(() -> answer[0] != null);
        return answer[0].getTracks();
    }

    /** The rows a list shows, its footer left out. */
    public static int rows(ListView list) {
        // No adapter counts as zero rows; e.g. 20 items plus a loading footer give 20.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls a paged list to its footer and lets it come to rest there. */
    public static void scrollToEnd(AbsListView.OnScrollListener fragment, ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric sends no scroll state changes by itself, so the listener is told directly.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A row of a list, bound as the list binds it. */
    public static View row(ListView list, int position) {
        // A fresh view each call (no convertView), so the row needn't be on screen.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Confirms the latest dialog (its second button). */
    public static void confirm() {
        // Works only for dialogs whose layout has R.id.button2.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
    }

    /** Starts the activity the app started last, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test if the last started activity is of another type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void reset() {
        // Releases the shared player and drops the catalog folder, so the next test must call use
        // again.
        XmPlayerManager.release();
        System.clearProperty("xmly.data");
    }

    private static void write(File folder, String name, CharSequence json) throws Exception {
        // Single quotes become double quotes, so no text in these tables may hold an apostrophe.
        Files.write(new File(folder, name).toPath(), json.toString().replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }
}
