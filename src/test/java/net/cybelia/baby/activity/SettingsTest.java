package net.cybelia.baby.activity;

import static net.cybelia.baby.SoundData.next;
import static net.cybelia.baby.SoundData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.file.Files;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.config.Configuration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the screens it opens: adolescent mode, about, developer options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * JUnit creates a new test instance per test, so every test starts with a newly created
     * settings screen.
     */
    private final SettingsActivity mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    private final Configuration mConfig = Configuration.getInstance(mSettings);

    @After
    public void tearDown() {
        System.clearProperty("bmob.data");
    }

    @Test
    public void textSizeAndPushToPlayerAreStored() {
        mSettings.findViewById(R.id.groupContentTextSize).performClick();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        // Index 4 is the last text size, shown as "Largest".
        sizes.performItemClick(null, 4, 4);
        assertEquals(4, mConfig.getContentTextSizeIndex());
        assertEquals("Largest", ((TextView) mSettings.findViewById(R.id.textContentTextSize)).getText().toString());

        boolean toPlayer = mConfig.getToPlayer();
        mSettings.findViewById(R.id.groupToPlayer).performClick();
        // Each tap flips the stored value and the checkbox together.
        assertEquals(!toPlayer, mConfig.getToPlayer());
        assertEquals(!toPlayer, ((CheckBox) mSettings.findViewById(R.id.checkToPlayer)).isChecked());
    }

    /** The cache row shows the size of the image cache, and clearing it empties it. */
    @Test
    public void cacheSizeShowsAndClearingEmptiesIt() throws Exception {
        Glide.tearDown(); // an earlier test's Glide still holds that test's cache folder
        File photo = new File(Glide.getPhotoCacheDir(mSettings), "photo");
        // 4096 bytes, so the shown size differs from the formatted zero size.
        Files.write(photo.toPath(), new byte[4096]);
        // Built after the file is written, so the size it shows includes the file.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.textCacheSize);
        String empty = Formatter.formatFileSize(settings, 0);
        // The size text starts empty and fills in asynchronously. Both conditions keep the wait
        // going until a real, non-zero size is shown.
        CloudData.await(() -> size.getText().length() > 0 && !empty.contentEquals(size.getText()));

        settings.findViewById(R.id.groupClearCache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // Clearing also runs asynchronously; the test waits until the text shows the zero size.
        CloudData.await(() -> empty.contentEquals(size.getText()));
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertFalse(photo.exists());
    }

    /** The manifest's versionCode is 1: a published 1 is the newest, a published 2 is offered and downloaded. */
    @Test
    public void checkUpdateSaysNewestOrOffersTheNewerVersion() throws Exception {
        CloudData.use(mFolder.getRoot());
        CloudData.write(mFolder.getRoot(), "AppVersion", "[{\"versionCode\":1,\"versionName\":\"1.0\",\"notes\":\"\",\"url\":\"http://localhost/1.apk\"}]");
        mSettings.findViewById(R.id.groupCheckUpdate).performClick();
        CloudData.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A published versionCode equal to the installed one counts as newest. The check gives
        // only a toast and no dialog.
        assertEquals(mSettings.getString(R.string.version_is_newest), ShadowToast.getTextOfLatestToast());

        CloudData.write(mFolder.getRoot(), "AppVersion", "[{\"versionCode\":2,\"versionName\":\"2.0\",\"notes\":\"\",\"url\":\"http://localhost/2.apk\"}]");
        mSettings.findViewById(R.id.groupCheckUpdate).performClick();
        CloudData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A newer published version opens a dialog titled with its versionName.
        assertEquals("2.0", shadowOf(dialog).getTitle().toString());

        // its update button downloads it once storage may be written
        shadowOf(mSettings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) mSettings.getSystemService(Context.DOWNLOAD_SERVICE);
        // One tap queues exactly one download request.
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void adolescentModeOnWithAPasswordAndOffOnlyWithTheSame() {
        // the main screen's one-time prompt opens it, as the settings row does
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the date screen that Home starts because no dates are stored, so the next intent
        // is the prompt's.
        shadowOf(main).getNextStartedActivity();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(AdolescentModeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AdolescentModeActivity mode = open(R.id.groupAdolescentMode, AdolescentModeActivity.class);

        EditText password = mode.findViewById(R.id.editPassword);
        View ok = mode.findViewById(R.id.btnOk);
        // An empty password shows an error and leaves the mode off.
        ok.performClick();
        assertEquals(mode.getString(R.string.parent_password_empty), password.getError().toString());
        assertFalse(mConfig.getAdolescentMode());
        password.setText("1234");
        // The first password turns the mode on.
        ok.performClick();
        assertTrue(mConfig.getAdolescentMode());
        assertEquals(mode.getString(R.string.adolescent_mode_on), text(mode, R.id.textAdolescentMode));

        password.setText("4321");
        // While the mode is on, only the same password turns it off; a different one shows an
        // error and leaves it on.
        ok.performClick();
        assertEquals(mode.getString(R.string.parent_password_wrong), password.getError().toString());
        assertTrue(mConfig.getAdolescentMode());
        password.setText("1234");
        ok.performClick();
        assertFalse(mConfig.getAdolescentMode());
        assertEquals(mode.getString(R.string.adolescent_mode_off), text(mode, R.id.textAdolescentMode));
    }

    @Test
    public void aboutShowsTheVersionAndDeveloperOptionsShowAfterNineteenTaps() {
        AboutActivity about = open(R.id.groupAbout, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.textVersion));
        assertEquals("Read our 《Service agreement》 and 《Privacy policy》", text(about, R.id.textPrivacyServices));

        about.findViewById(R.id.textVersion).performClick();
        DeveloperOptionsActivity developer = next(DeveloperOptionsActivity.class);
        assertEquals("Channel: appsite", text(developer, R.id.textChannel));
        View options = developer.findViewById(R.id.groupDeveloperOptions);
        // 18 taps keep the options hidden; the 19th shows them.
        for (int i = 0; i < 18; i++) {
            developer.findViewById(R.id.textChannel).performClick();
        }
        assertEquals(View.GONE, options.getVisibility());
        developer.findViewById(R.id.textChannel).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
    }

    /** Taps a settings row and starts the screen it opens. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        mSettings.findViewById(row).performClick();
        // The row only sends the intent; next(...) builds the screen it started.
        return next(screen);
    }

}
