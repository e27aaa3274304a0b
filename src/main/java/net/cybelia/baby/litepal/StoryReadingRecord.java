package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 已读故事记录表。
 */
public class StoryReadingRecord extends LitePalSupport {

    private String title;                   // 标题
    /**
     * objectId identifies the story; the title is stored alongside it as given.
     */
    private String objectId;                // 故事 id

    public StoryReadingRecord(String title, String objectId) {
        this.title = title;
        this.objectId = objectId;
    }
}
