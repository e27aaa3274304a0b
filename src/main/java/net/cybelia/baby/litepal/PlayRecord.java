package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 播放记录表，每个专辑一行。
 */
public class PlayRecord extends LitePalSupport {

    /**
     * One row per album is meant, and nothing in this class keeps it so: whoever saves must look
     * up albumId first.
     */
    private long albumId;                   // 专辑 id
    private String albumTitle;              // 专辑名称
    private String coverUrlLarge;           // 封面
    private long chapterId;                 // 最后播放的音频 id
    private String chapterTitle;            // 最后播放的音频名称
    private int position;                   // 播放位置
    private long time;                      // 播放时间（毫秒）

    public PlayRecord() {
    }

    /**
     * Takes every column in declaration order; position and time are stored as given, with no
     * range check.
     */
    public PlayRecord(long albumId, String albumTitle, String coverUrlLarge, long chapterId,
                      String chapterTitle, int position, long time) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
        this.coverUrlLarge = coverUrlLarge;
        this.chapterId = chapterId;
        this.chapterTitle = chapterTitle;
        this.position = position;
        this.time = time;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public long getTime() {
        return time;
    }
}
