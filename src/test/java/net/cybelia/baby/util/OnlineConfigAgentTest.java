package net.cybelia.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.cybelia.baby.CloudData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigAgentTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Without this, the URL set here would reach later tests and they would fetch.
        System.clearProperty(OnlineConfigAgent.KEY_ONLINE_CONFIG_URL);
    }

    @Test
    public void withoutUrlEveryParameterIsTheDefault() {
        assertEquals("a,b", NormalUtils.getConfigParams("block_ads29", "a,b"));
        assertEquals(2000, NormalUtils.getConfigParams("ad_always_spend_amount", 2000));
        assertEquals(true, NormalUtils.getConfigParams("display_content_provider", true));
        // The one-argument form has no default and gives null.
        assertNull(NormalUtils.getConfigParams("display_baby_tools"));
        assertNull(OnlineConfigAgent.getInstance().getConfigParams());
    }

    @Test
    public void fetchedParametersAreReadAndKeptForTheInterval() throws Exception {
        File file = mFolder.newFile("config.json");
        write(file, "{\"block_ads29\":\"xiaomi\",\"ad_spend_amount\":3,\"ad_always_spend_amount\":\"many\","
                + "\"display_content_provider\":false,\"display_baby_tools\":\"baby_check, baby_name\"}");
        // A file URI serves as the config URL.
        System.setProperty(OnlineConfigAgent.KEY_ONLINE_CONFIG_URL, file.toURI().toString());

        // the first read starts the fetch
        CloudData.await(() -> "xiaomi".equals(NormalUtils.getConfigParams("block_ads29", (String) null)));
        assertEquals(3, NormalUtils.getConfigParams("ad_spend_amount", 1));
        // "many" is not a number, so the default 2000 comes back.
        assertEquals(2000, NormalUtils.getConfigParams("ad_always_spend_amount", 2000));
        assertFalse(NormalUtils.getConfigParams("display_content_provider", true));
        // A comma separated value becomes a list, its items trimmed.
        assertEquals(Arrays.asList("baby_check", "baby_name"), NormalUtils.getConfigParams("display_baby_tools"));
        // An absent key gives the default.
        assertEquals(-1, NormalUtils.getConfigParams("app_version_code", -1));

        // within the interval the kept parameters stay
        write(file, "{\"block_ads29\":\"vivo\"}");
        NormalUtils.getConfigParams("block_ads29", "all");
        // Gives a fetch, had the read started one, time to land before the check.
        Thread.sleep(300);
        assertEquals("xiaomi", NormalUtils.getConfigParams("block_ads29", "all"));

        // once the interval has passed they are fetched again
        SettingsUtils.putLong("key_online_config_update_time",
                System.currentTimeMillis() - OnlineConfigAgent.getInstance().getOnlineConfigUpdateInterval());
        CloudData.await(() -> "vivo".equals(NormalUtils.getConfigParams("block_ads29", (String) null)));
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
