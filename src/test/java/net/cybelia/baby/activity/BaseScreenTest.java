package net.cybelia.baby.activity;

import static net.cybelia.baby.SoundData.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.R;
import net.cybelia.baby.config.Configuration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The base screen layer through BrowserActivity and PreviewImageActivity, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    /**
     * Asset URL of the help page. help() opens it, and readAsset reads the same path.
     */
    private static final String HELP = "file:///android_asset/help/help.html";
    private static final String PAGE = "http://www.appsite.example/news.html";
    /**
     * 3 × 24 × 3600 × 1000 = 259,200,000 ms. The int part, 259,200, is widened by the 1000L factor
     * before it could overflow.
     */
    private static final long THREE_DAYS = 3 * 24 * 3600 * 1000L;

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The caller that open(...) starts from, as the app's screens do. */
    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    /** The help page that BaseActivity.help() opens loads from the assets, with title and text size. */
    @Test
    public void helpOpensTheAssetPage() {
        // Starts from an asset image rather than HELP, so the page that help() opens is a
        // separate, newly started browser.
        BrowserActivity browser = start(BrowserActivity.class, () -> BrowserActivity.open(mHost, "file:///android_asset/ic_default.png", true, false, false, false));
        browser.help();
        // help() only sends the intent; next(...) builds the screen that it started.
        BrowserActivity help = next(BrowserActivity.class);

        WebView web = help.findViewById(R.id.webContent);
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
        assertTrue(help.readAsset(HELP).contains("<title>Help</title>"));
        assertEquals(View.VISIBLE, help.findViewById(R.id.groupTitle).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.btnRight).getVisibility());
    }

    /** Web links load in the page and other schemes open outside. */
    @Test
    public void linksLoadInPlaceAndOtherSchemesOpenOutside() {
        BrowserActivity browser = start(BrowserActivity.class, () -> BrowserActivity.open(mHost, HELP, true, false, false, false));
        WebView web = browser.findViewById(R.id.webContent);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the client took over the load. The asserted last URL shows that the same
        // WebView loaded the page itself.
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // A non-web scheme is not loaded in the page. It leaves through a started ACTION_VIEW
        // activity carrying the same URI.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tel:10086", outside.getDataString());
    }

    /** Offline, a web page shows the error page; Retry reloads, a load error shows it again, Back closes. */
    @Test
    public void offlinePageShowsErrorPageWithRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the network before the screen is created, so the offline check at start sees no
        // active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        BrowserActivity browser = start(BrowserActivity.class, () -> BrowserActivity.open(mHost, PAGE, true, false, false, false));

        WebView web = browser.findViewById(R.id.webContent);
        View retry = browser.findViewById(R.id.btnRetry);
        // The error page is taken as the Retry button's parent view.
        View errorPage = (View) retry.getParent();
        assertEquals(View.VISIBLE, errorPage.getVisibility());

        retry.performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A load error after a retry must bring the error page back and hide the WebView again.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        browser.findViewById(R.id.btnBackTo).performClick();
        assertTrue(browser.isFinishing());
    }

    /** share(text) opens the dialog of res/xml/shares.xml; Weibo (id 1) gets a text ACTION_SEND. */
    @Test
    public void shareDialogSendsTextToTheChosenApp() throws Exception {
        BrowserActivity browser = start(BrowserActivity.class, () -> BrowserActivity.open(mHost, HELP, true, false, false, false));
        // The share dialog loads its targets asynchronously; shareGrid waits until its grid has an
        // adapter.
        browser.share("Week 12 news");

        GridView grid = shareGrid(browser);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 1 is the second target, the one the test expects to send to the package
        // asserted below.
        grid.performItemClick(null, 1, 1);

        Intent sent = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/*", sent.getType());
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("Week 12 news", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Runs the queued dismissal, so the dialog's fragment is gone once the intent is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(browser.getSupportFragmentManager().findFragmentByTag("BrowserActivity_share"));
    }

    /** The ad SDK answers no ad and the container stays hidden; two days after the first start the app's own ad shows. */
    @Test
    public void ownNativeAdShowsAfterTheTwoDayDelay() throws Exception {
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // A first start of now is still inside the two-day delay, so no own ad may be added.
        config.setStartAppTime(System.currentTimeMillis());
        BrowserActivity early = start(BrowserActivity.class, () -> BrowserActivity.open(mHost, null, PAGE, true, true, true, false, false));
        early.loadMyNativeAD();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((FrameLayout) early.findViewById(R.id.adsContainer)).getChildCount());

        // Three days before now is past the two-day delay.
        config.setStartAppTime(System.currentTimeMillis() - THREE_DAYS);
        BrowserActivity browser = start(BrowserActivity.class, () -> BrowserActivity.open(mHost, null, PAGE, true, true, true, false, false));
        FrameLayout ads = browser.findViewById(R.id.adsContainer);
        shadowOf(Looper.getMainLooper()).idle();
        // The ad SDK gives no ad, so the container stays hidden and empty until loadMyNativeAD
        // runs.
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());

        browser.loadMyNativeAD();
        // The own ad arrives off the main thread; the test waits for exactly one child.
        CloudData.await(() -> ads.getChildCount() == 1);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("Baby", ((TextView) ads.findViewById(R.id.textAdTitle)).getText().toString());
    }

    /** The default block lists leave ads and sound on for the app's channel; fetched lists naming it turn them off. */
    @Test
    public void onlineBlockListsOfTheChannelTurnAdsAndSoundOff() throws Exception {
        start(BrowserActivity.class, () -> BrowserActivity.open(mHost, HELP, true, false, false, false));
        // These flags are static on BaseActivity, so they are read only after a screen start has
        // applied the lists.
        assertTrue(BaseActivity.mOnlineDisplayAds);
        assertTrue(BaseActivity.mDisplaySound);

        // Both fetched lists name appsite, the channel that the developer screen shows. A second
        // start is needed for them to take effect.
        CloudData.fetchOnlineParams(mFolder.getRoot(), "{\"block_ads29\":\"xiaomi,appsite\",\"block_sound\":\"appsite\"}");
        start(BrowserActivity.class, () -> BrowserActivity.open(mHost, HELP, true, false, false, false));
        assertFalse(BaseActivity.mOnlineDisplayAds);
        assertFalse(BaseActivity.mDisplaySound);
    }

    /** Share in the image preview opens the share dialog with the image's link. */
    @Test
    public void previewImageSharesItsLink() throws Exception {
        String image = "file:///android_asset/ic_default.png";
        PreviewImageActivity preview = start(PreviewImageActivity.class, () -> PreviewImageActivity.open(mHost, image));
        preview.findViewById(R.id.btnShare).performClick();

        TextView title = shareGrid(preview).getRootView().findViewById(R.id.dialogTitle);
        assertEquals(image, title.getText().toString());
    }

    /** The preview saves its image from the web into the app's album folder; an error page or a failed https link saves nothing. */
    @Test
    public void previewImageSavesItToTheAlbum() throws Exception {
        byte[] image = "image bytes".getBytes();
        // Port 0 lets the system pick a free port on the loopback address. The port is read back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String site = "localhost:" + server.getAddress().getPort();
            // the plain server can't answer https: the link stays secure and the save fails
            String failure = mHost.getString(R.string.save_image_failure);
            // The plain HTTP server can't answer a TLS handshake, so an https link to it must fail
            // rather than fall back to http.
            assertEquals(failure, save("https://" + site + "/photo.png"));
            assertEquals(failure, save("http://" + site + "/missing.png"));
            // Neither failure may insert a row into the media store before the successful save.
            assertEquals(0, shadowOf(mHost.getContentResolver()).getInsertStatements().size());
            assertEquals(mHost.getString(R.string.save_image_success), save("http://" + site + "/photo.png"));
        } finally {
            server.stop(0);
        }
        // The insert stays recorded after the server stops, so it is read outside the try.
        ContentValues saved = shadowOf(mHost.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // Only the suffix is fixed; the part before "_photo.png" varies from run to run.
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_photo.png"));
    }

    /** Saves the image of url from its preview and answers the toast that follows. */
    private String save(String url) throws Exception {
        PreviewImageActivity preview = start(PreviewImageActivity.class, () -> PreviewImageActivity.open(mHost, url));
        // Counts toasts before the tap, so the wait ends on this save's toast and not on an
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        preview.findViewById(R.id.btnSave).performClick();
        CloudData.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity from the intent that its own open(...) sends. */
    private <T extends BaseActivity> T start(Class<T> type, Runnable open) {
        // open(...) only sends the intent from mHost; the activity is built afterwards from that
        // intent.
        open.run();
        return next(type);
    }

    /** The share dialog's grid, once its targets have loaded. */
    private static GridView shareGrid(BaseActivity activity) throws Exception {
        String tag = activity.mTag + "_share";
        // The fragment, its view and the grid's adapter appear at different times; all three must
        // exist before the grid is returned.
        CloudData.await(() -> {
            Fragment share = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return share != null && share.getView() != null
                    && ((GridView) share.getView().findViewById(R.id.gridShare)).getAdapter() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gridShare);
    }
}
