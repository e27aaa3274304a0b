package net.cybelia.baby.bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.CloudData;
import net.cybelia.baby.litepal.LocalNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudQueryTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private List<Story> mList;
    private BmobException mError;
    private boolean mDone;

    @Before
    public void setUp() {
        CloudData.use(mFolder.getRoot());
    }

    @After
    public void tearDown() {
        System.clearProperty("bmob.data");
    }

    /** The story tab's query: visible rows only, newest update first, 20 a page. */
    @Test
    public void storiesAreVisibleNewestFirstAndPaged() throws Exception {
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < 30; i++) {
            int minute = (i * 7) % 30;      // rows not stored in time order
            rows.append(i == 0 ? "" : ",").append("{\"objectId\":\"s").append(minute)
                    .append("\",\"createdAt\":\"2024-01-01 08:00:00\",\"updatedAt\":\"2024-03-01 10:")
                    .append(String.format("%02d", minute)).append(":00\",\"title\":\"Story ").append(minute)
                    .append("\",\"visibility\":").append(minute % 6 != 5).append("}");
        }
        CloudData.write(mFolder.getRoot(), "Story", rows.append("]").toString());

        find(0);
        assertNull(mError);
        assertEquals(20, mList.size());
        assertEquals("s28", mList.get(0).getObjectId());      // s29 is hidden
        assertEquals("Story 28", mList.get(0).getTitle());
        for (int i = 1; i < mList.size(); i++) {
            assertTrue(mList.get(i - 1).getUpdatedAt().compareTo(mList.get(i).getUpdatedAt()) > 0);
        }
        find(1);
        assertEquals(5, mList.size());
        assertEquals("s0", mList.get(4).getObjectId());
    }

    @Test
    public void missingTableAnswersAnError() throws Exception {
        find(0);
        assertNull(mList);
        assertNotNull(mError);
    }

    /** The news tab's query (visibility is a number there) and its local cache of the answer. */
    @Test
    public void newsAreCachedLocally() throws Exception {
        CloudData.write(mFolder.getRoot(), "News", "["
                + "{\"objectId\":\"n1\",\"createdAt\":\"2024-03-01 09:00:00\",\"updatedAt\":\"2024-03-01 09:00:00\","
                + "\"title\":\"Old\",\"source\":\"Tips\",\"content\":\"<p>a</p>\",\"visibility\":1},"
                + "{\"objectId\":\"n2\",\"createdAt\":\"2024-03-02 09:00:00\",\"updatedAt\":\"2024-03-05 09:00:00\","
                + "\"title\":\"New\",\"source\":\"Tips\",\"content\":\"<p>b</p>\",\"visibility\":1},"
                + "{\"objectId\":\"n3\",\"createdAt\":\"2024-03-03 09:00:00\",\"updatedAt\":\"2024-03-06 09:00:00\","
                + "\"title\":\"Hidden\",\"visibility\":true}]");
        mDone = false;
        BmobQuery<News> query = new BmobQuery<News>();
        query.addWhereEqualTo("visibility", 1);
        query.order("-updatedAt");
        query.setLimit(20);
        query.findObjects(new FindListener<News>() {
            @Override
            public void done(List<News> list, BmobException e) {
                List<LocalNews> localList = new ArrayList<>();
                for (News news : list) {
                    localList.add(new LocalNews(news));
                }
                LitePal.saveAll(localList);
                mDone = true;
            }
        });
        CloudData.await(() -> mDone);

        List<LocalNews> cached = LitePal.order("updatedAt desc").limit(20).offset(0).find(LocalNews.class);
        assertEquals(2, cached.size());
        News news = new News(cached.get(0));
        assertEquals("n2", news.getObjectId());
        assertEquals("2024-03-05 09:00:00", news.getUpdatedAt());
        assertEquals("Tips", news.getSource());
        assertEquals("<p>b</p>", news.getContent());
    }

    private void find(int page) throws Exception {
        mDone = false;
        BmobQuery<Story> query = new BmobQuery<Story>();
        query.addWhereEqualTo("visibility", true);
        query.order("-updatedAt");
        query.setLimit(20);
        query.setSkip(page * 20);
        query.findObjects(new FindListener<Story>() {
            @Override
            public void done(List<Story> list, BmobException e) {
                mList = list;
                mError = e;
                mDone = true;
            }
        });
        CloudData.await(() -> mDone);
    }
}
