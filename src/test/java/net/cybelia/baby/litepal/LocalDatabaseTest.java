package net.cybelia.baby.litepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.util.PointsManager;
import net.cybelia.baby.util.SubscriptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's tables in the database that BabyApplication opens. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void settingIsReadBackOrDefaults() {
        Configuration configuration = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // With nothing stored the index reads back as 2.
        assertEquals(2, configuration.getContentTextSizeIndex());
        assertTrue(configuration.setContentTextSizeIndex(4));
        assertEquals(4, configuration.getContentTextSizeIndex());
    }

    @Test
    public void spendingMoreThanTheBalanceLeavesItUnchanged() {
        PointsManager points = PointsManager.getInstance();
        assertTrue(points.awardPoints(10));
        // Spending 15 of 10 is refused and the balance stays 10.
        assertFalse(points.spendPoints(15));
        assertEquals(10f, points.queryPoints(), 0f);
        assertTrue(points.spendPoints(4));
        // 10 - 4 = 6.
        assertEquals(6f, points.queryPoints(), 0f);
    }

    @Test
    public void subscribingAgainUpdatesTheOneRow() {
        assertTrue(SubscriptionUtils.addSubscription(new Subscription(7, "Songs", null, "Ann", 1)));
        // The same album id, 7, replaces the first row rather than adding one.
        assertTrue(SubscriptionUtils.addSubscription(new Subscription(7, "More songs", null, "Ann", 2)));
        assertTrue(SubscriptionUtils.isSubscription(7));
        List<Subscription> all = SubscriptionUtils.getAllSubscription();
        assertEquals(1, all.size());
        assertEquals("More songs", all.get(0).getAlbumName());

        assertTrue(SubscriptionUtils.deleteSubscription(7));
        assertFalse(SubscriptionUtils.isSubscription(7));
        // Deleting an absent subscription returns false.
        assertFalse(SubscriptionUtils.deleteSubscription(7));
    }

    @Test
    public void keywordsArePagedNewestFirst() {
        String[] words = {"a", "b", "it's", "d"};
        for (int i = 0; i < words.length; i++) {
            Keyword keyword = new Keyword(words[i]);
            // Each word's updatedAt is its index, so "d" at 3 is newest.
            keyword.setUpdatedAt(i);
            assertTrue(keyword.save());
        }
        // as KeywordFragment reads them, and as NewsFragment pages its cache
        assertEquals("[d, it's]", words(LitePal.limit(2).order(Keyword.DEFAULT_ORDER_DESC).find(Keyword.class)));
        // Offset 1 skips "d", giving the next two: "it's" and "b".
        assertEquals("[it's, b]", words(LitePal.order("updatedAt desc").limit(2).offset(1).find(Keyword.class)));

        // The value is bound as a ? argument, so its quotes are literal text; no keyword equals it
        // and nothing is deleted.
        assertEquals(0, LitePal.deleteAll(Keyword.class, "keyword = ?", "x' OR '1'='1"));
        // The apostrophe in "it's" matches exactly as bound.
        assertEquals(1, LitePal.deleteAll(Keyword.class, "keyword = ?", "it's"));
        assertFalse(LitePal.isExist(Keyword.class, "keyword = ?", "it's"));
        assertEquals("[b]", words(LitePal.where("keyword = ?", "b").find(Keyword.class)));
    }

    private static String words(List<Keyword> keywords) {
        List<String> words = new ArrayList<>();
        for (Keyword keyword : keywords) {
            words.add(keyword.getKeyword());
        }
        return words.toString();
    }
}
