package net.cybelia.baby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.cybelia.baby.activity.LoadingActivity;
import net.cybelia.baby.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app from its launcher under Robolectric (the host), prints the main screen's view tree
 *  and writes target/screen.png. Surefire's default name patterns skip it; run it with: mvn -q test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void launch() throws Exception {
        // the cloud and the audio catalog: the sample folders
        System.setProperty("bmob.data", "stubs/data/bmob");
        // Relative paths: the test has to run from the project folder.
        System.setProperty("xmly.data", "stubs/data/xmly");
        // the device's media player: every source plays 1 s
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // Robolectric doesn't launch the activity the launcher starts, so its intent is taken from
        // the shadow and the activity built by hand.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent intent = Shadows.shadowOf(loading).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the cloud and catalog answer from a background thread through the main looper
        for (int i = 0; i < 100; i++) {
            // 100 rounds of 20 ms give the background answers about 2 s to arrive.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at 480 x 800, the bitmap's size, since there is no real
        // window to do it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // The target folder must already exist; the stream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(View v, String indent) {
        // Hidden and gone views are skipped together with their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // NO_ID (-1) has no entry name to look up.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
