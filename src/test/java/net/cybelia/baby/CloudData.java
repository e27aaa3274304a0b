package net.cybelia.baby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.cybelia.baby.util.OnlineConfigAgent;

/**
 * Tables of the cloud replacement (folder named by the system property bmob.data) and waiting for
 * its answers, which come from a background thread through the main looper.
 */
public class CloudData {

    public static void use(File folder) {
        // Stays set for the rest of the JVM; nothing here clears it.
        System.setProperty("bmob.data", folder.getPath());
    }

    public static void write(File folder, String table, String json) throws Exception {
        // One file per table, named after it: table "Story" is read from Story.json.
        Files.write(new File(folder, table + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Online parameters: OnlineConfigAgent fetches this JSON from a file: URL (property online.config.url). */
    public static void fetchOnlineParams(File folder, String json) throws Exception {
        File file = new File(folder, "online_config.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(OnlineConfigAgent.KEY_ONLINE_CONFIG_URL, file.toURI().toString());
        // A fetch only starts when the saved update time is 12 hours old, so settings holding a
        // recent time make this wait the full 10 s and fail.
        try {
            // any read starts the fetch once the interval has passed
            await(() -> OnlineConfigAgent.getInstance().getConfigParams("", (String) null) == null
                    && json.equals(OnlineConfigAgent.getInstance().getConfigParams()));
        } finally {
            // Cleared even on failure, so later reads go back to the url in settings.
            System.clearProperty(OnlineConfigAgent.KEY_ONLINE_CONFIG_URL);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before idling, so one already true returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the cloud replacement");
            }
            Thread.sleep(10);
            // Idling runs the callbacks the background thread has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
