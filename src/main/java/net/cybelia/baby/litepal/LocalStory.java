package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

import net.cybelia.baby.bmob.Story;

/**
 * 本地缓存的故事，按 updatedAt 分页读取。
 */
public class LocalStory extends LitePalSupport {

    private String objectId;
    private String title;
    private String brief;
    private String image;
    private String url;
    private String content;
    /**
     * Kept as Bmob's text. This fixed-width format sorts by time even as text, so ordering by
     * updatedAt works on the string.
     */
    private String createdAt;               // "yyyy-MM-dd HH:mm:ss"
    private String updatedAt;               // "yyyy-MM-dd HH:mm:ss"

    /**
     * LitePal builds rows through this no-argument constructor when querying.
     */
    public LocalStory() {
    }

    /**
     * Copies every field except visibility, which is not cached.
     */
    public LocalStory(Story story) {
        this.objectId = story.getObjectId();
        this.title = story.getTitle();
        this.brief = story.getBrief();
        this.image = story.getImage();
        this.url = story.getUrl();
        this.content = story.getContent();
        this.createdAt = story.getCreatedAt();
        this.updatedAt = story.getUpdatedAt();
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

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
