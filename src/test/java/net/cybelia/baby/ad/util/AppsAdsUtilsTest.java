package net.cybelia.baby.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.ad.data.AppAdData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reading the promoted apps list, from the online parameter's address, through the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsAdsUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The list named by ads_apps_api is downloaded into the disk cache and read from there afterwards. */
    @Test
    public void appsListIsDownloadedOnceAndThenReadFromTheCache() throws Exception {
        File xml = new File(mFolder.getRoot(), "apps.xml");
        // The parameter points at a file that does not exist yet, so the first read fails.
        CloudData.fetchOnlineParams(mFolder.getRoot(), "{\"ads_apps_api\":\"" + xml.toURI() + "\"}");

        // a failed download leaves no cache entry
        assertNull(AppsAdsUtils.getInstance(RuntimeEnvironment.getApplication()).getAppsAds());

        // Only direct app entries count: the one inside group is not listed. The newline in desc
        // becomes a space next to the existing one, giving "Bedtime  stories".
        byte[] apps = ("<apps><app><name>Star Story</name><desc>Bedtime\n stories</desc>"
                + "<icon>http://apps.example/star.png</icon><url>http://apps.example/star.html</url></app>"
                + "<group><app><name>Nested</name></app></group></apps>").getBytes(StandardCharsets.UTF_8);
        Files.write(xml.toPath(), apps);
        assertApps(AppsAdsUtils.getInstance(RuntimeEnvironment.getApplication()).getAppsAds());

        // The source is gone, so this read can only come from the cache.
        assertTrue(xml.delete());
        assertApps(AppsAdsUtils.getInstance(RuntimeEnvironment.getApplication()).getAppsAds());

        // a list address without scheme is fetched over http with its path as written
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The capital A must match the address below, since the path is sent as written.
        server.createContext("/Apps.xml", exchange -> {
            exchange.sendResponseHeaders(200, apps.length);
            exchange.getResponseBody().write(apps);
            exchange.close();
        });
        server.start();
        try {
            assertApps(MyAppsAdsUtils.getAdApps("localhost:" + server.getAddress().getPort() + "/Apps.xml"));
        } finally {
            server.stop(0);
        }
    }

    private static void assertApps(ArrayList<AppAdData> apps) {
        assertEquals(1, apps.size());
        assertEquals("Star Story", apps.get(0).getName());
        // Two spaces: the newline became one and the space after it stayed.
        assertEquals("Bedtime  stories", apps.get(0).getDesc());
        assertEquals("http://apps.example/star.png", apps.get(0).getImage());
        assertEquals("http://apps.example/star.html", apps.get(0).getUrl());
    }
}
