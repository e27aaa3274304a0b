package net.cybelia.baby.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

import net.cybelia.baby.SoundData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPlayerReceiverTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        SoundData.reset();
    }

    /** The notification's buttons, broadcast to the receiver of the manifest. */
    @Test
    public void playPauseTogglesNextAndPreviousMoveAndCloseStopsAndAsksTheAppToExit() throws Exception {
        SoundData.use(mFolder.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        XmPlayerManager player = XmPlayerManager.getInstance(app);
        player.playList(SoundData.bearTracks(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        send(app, "net.cybelia.baby.android.ACTION_START_OR_PAUSE");
        assertFalse(player.isPlaying());
        send(app, "net.cybelia.baby.android.ACTION_START_OR_PAUSE");
        assertTrue(player.isPlaying());

        List<Track> tracks = player.getPlayList();
        send(app, "net.cybelia.baby.android.ACTION_PLAY_NEXT");
        assertEquals(tracks.get(1), player.getCurrSound());
        send(app, "net.cybelia.baby.android.ACTION_PLAY_PRE");
        assertEquals(tracks.get(0), player.getCurrSound());

        send(app, "net.cybelia.baby.android.ACTION_CLOSE");
        assertFalse(player.isPlaying());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("net.cybelia.baby.android.ACTION_EXIT_APP", sent.get(sent.size() - 1).getAction());
    }

    private static void send(Application app, String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
