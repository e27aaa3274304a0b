/*
 * Maps one downloaded album to a LitePal-backed row that holds the album's display fields plus
 * running totals for its downloaded tracks. The Album constructor copies identity, title, cover
 * and announcer from an SDK album and stamps the download time. It leaves the three totals at zero
 * for the caller to fill. The full constructor takes every stored value except the time. Rows are
 * saved and queried through the inherited LitePalSupport methods, and DEFAULT_SORT_ORDER supplies
 * the ordering clause.
 */
package net.cybelia.baby.litepal;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import org.litepal.crud.LitePalSupport;

/**
 * 下载完成的专辑数据
 * 该类用于缓存下载完成的数据以及统计信息
 */
public class DownloadAlbumData extends LitePalSupport {

    /**
     * Orders by the downloadAt column, newest download first: a row stamped 2000 ms sorts before
     * one stamped 1000 ms.
     */
    public static final String DEFAULT_SORT_ORDER = "downloadAt desc";

    private long albumId;                   // 专辑 id
    private String albumName;               // 专辑名称
    private String cover;                   // 封面
    private String announcer;               // 主播
    /**
     * downloadCount, totalDownloadSize and totalDuration are never computed in this class. They
     * stay zero unless passed to the full constructor or set through the setters.
     */
    private int downloadCount;              // 下载的声音总数
    private long totalDownloadSize;         // 下载的声音总大小
    private long totalDuration;             // 下载的声音总时长
    private long updatedAt;                 // 专辑更新时间
    /**
     * Milliseconds from System.currentTimeMillis, unlike the second-based stamps in Keyword and
     * Subscription.
     */
    private long downloadAt;                // 下载时间

    public DownloadAlbumData() {
    }

    /**
     * A null album leaves every field at its default (0 or null), including downloadAt. A non-null
     * album must carry an announcer, since its nickname is read without a check.
     */
    public DownloadAlbumData(Album album) {
        if (album != null) {
            this.albumId = album.getId();
            this.albumName = album.getAlbumTitle();
            this.cover = album.getCoverUrlLarge();
            this.announcer = album.getAnnouncer().getNickname();
            this.updatedAt = album.getUpdatedAt();
            // Stamped at construction, so a record built now and saved later keeps the
            // construction time, not the save time.
            this.downloadAt = System.currentTimeMillis();
        }
    }

    /**
     * Fills every column except downloadAt, which is always set to the current time. Call
     * setDownloadAt afterwards to keep an earlier value.
     */
    public DownloadAlbumData(long albumId, String albumName, String cover, String announcer,
                             int downloadCount, long totalDownloadSize, long totalDuration, long updatedAt) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.cover = cover;
        this.announcer = announcer;
        this.downloadCount = downloadCount;
        this.totalDownloadSize = totalDownloadSize;
        this.totalDuration = totalDuration;
        this.updatedAt = updatedAt;
        this.downloadAt = System.currentTimeMillis();
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public long getTotalDownloadSize() {
        return totalDownloadSize;
    }

    public void setTotalDownloadSize(long totalDownloadSize) {
        this.totalDownloadSize = totalDownloadSize;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getDownloadAt() {
        return downloadAt;
    }

    public void setDownloadAt(long downloadAt) {
        this.downloadAt = downloadAt;
    }

    @Override
    public String toString() {
        return "DownloadAlbumData [albumId=" + albumId + ", albumName=" + albumName
                + ", cover=" + cover + ", announcer=" + announcer + ", downloadCount="
                + downloadCount + ", totalDownloadSize=" + totalDownloadSize + ", totalDuration="
                + totalDuration + ", updatedAt=" + updatedAt + ", downloadAt=" + downloadAt + "]";
    }

}
