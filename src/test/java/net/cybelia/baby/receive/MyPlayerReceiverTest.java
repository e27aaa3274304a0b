package net.cybelia.baby.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.List;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.SoundData;
import net.cybelia.baby.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPlayerReceiverTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears what this test set so later tests in the same JVM do not see it.
        System.clearProperty("bmob.data");
        SoundData.reset();
    }

    /** The buttons of the notification that the main screen gives the player, pressed while a track plays. */
    @Test
    public void playPauseTogglesNextAndPreviousMoveAndCloseStopsAndExitsTheApp() throws Exception {
        SoundData.use(mFolder.getRoot());
        CloudData.use(mFolder.getRoot());
        // The full main screen is built so it gives the player its notification.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XmPlayerManager player = XmPlayerManager.getInstance(main);
        player.playList(SoundData.bearTracks(), 0);
        // Lets the player's main thread work run so playback has started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1000);

        press(notification, "Play/Pause");
        assertFalse(player.isPlaying());
        press(notification, "Play/Pause");
        assertTrue(player.isPlaying());

        List<Track> tracks = player.getPlayList();
        press(notification, "Next");
        // Next moves to the second track of the list, previous back to the first.
        assertEquals(tracks.get(1), player.getCurrSound());
        press(notification, "Previous");
        assertEquals(tracks.get(0), player.getCurrSound());

        press(notification, "Close");
        assertFalse(player.isPlaying());
        // Close both stops the player and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    /**
     * Sends the pending intent of every action titled exactly as given; no match sends nothing, so
     * only the later assertions catch a renamed button.
     */
    private static void press(Notification notification, String word) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (word.equals(action.title.toString())) {
                action.actionIntent.send();
            }
        }
        // Lets the receiver and the player handle the intent before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
