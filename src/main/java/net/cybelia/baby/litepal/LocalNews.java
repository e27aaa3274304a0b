package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

import net.cybelia.baby.bmob.News;

/**
 * 本地缓存的早教文章，按 updatedAt 分页读取。
 */
public class LocalNews extends LitePalSupport {

    private String objectId;
    private String title;
    private String brief;
    private String thumbnail;
    private String url;
    private String content;
    private String source;
    /**
     * Kept as Bmob's text. This fixed-width format sorts by time even as text, e.g. "2019-01-02
     * 00:00:00" sorts after "2018-12-31 23:59:59".
     */
    private String createdAt;               // "yyyy-MM-dd HH:mm:ss"
    private String updatedAt;               // "yyyy-MM-dd HH:mm:ss"

    /**
     * LitePal builds rows through this no-argument constructor when querying.
     */
    public LocalNews() {
    }

    /**
     * Copies every field except visibility, which is not cached.
     */
    public LocalNews(News news) {
        this.objectId = news.getObjectId();
        this.title = news.getTitle();
        this.brief = news.getBrief();
        this.thumbnail = news.getThumbnail();
        this.url = news.getUrl();
        this.content = news.getContent();
        this.source = news.getSource();
        this.createdAt = news.getCreatedAt();
        this.updatedAt = news.getUpdatedAt();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
