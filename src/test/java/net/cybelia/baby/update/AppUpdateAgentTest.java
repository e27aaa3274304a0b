package net.cybelia.baby.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateAgentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Activity mActivity;

    @Before
    public void setUp() {
        CloudData.use(mFolder.getRoot());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("bmob.data");
    }

    /** The manifest's versionCode is 1: a published 1 is not newer. */
    @Test
    public void noNewerVersionSaysNewest() throws Exception {
        CloudData.write(mFolder.getRoot(), "AppVersion",
                "[{\"versionCode\":1,\"versionName\":\"1.0\",\"notes\":\"First\",\"url\":\"http://localhost/baby-1.0.apk\"}]");
        AppUpdateAgent.forceUpdate(mActivity);
        CloudData.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mActivity.getString(R.string.version_is_newest), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A published 2 is offered; its update button downloads it once storage may be written. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        CloudData.write(mFolder.getRoot(), "AppVersion", "["
                + "{\"versionCode\":2,\"versionName\":\"2.0\",\"notes\":\"Faster\",\"url\":\"http://localhost/baby-2.0.apk\"},"
                + "{\"versionCode\":1,\"versionName\":\"1.0\",\"notes\":\"First\",\"url\":\"http://localhost/baby-1.0.apk\"}]");
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppUpdateAgent.forceUpdate(mActivity);
        CloudData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0", shadowOf(dialog).getTitle().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
    }
}
