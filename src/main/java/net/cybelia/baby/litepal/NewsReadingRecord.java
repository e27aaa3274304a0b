package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 已读资讯记录表。
 */
public class NewsReadingRecord extends LitePalSupport {

    private String title;                   // 标题
    /**
     * The objectId of the article that was read; the title is stored alongside it.
     */
    private String objectId;                // 资讯 id

    public NewsReadingRecord(String title, String objectId) {
        this.title = title;
        this.objectId = objectId;
    }
}
