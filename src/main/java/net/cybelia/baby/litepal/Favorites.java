/*
 * Records one favorited track as a LitePal-backed row. It copies the track's descriptive fields
 * and its album's id and name from an SDK Track. Unlike DownloadTrackData, it stores the album
 * name itself and has no download size or path. The favorite time is stamped in milliseconds at
 * construction, and DEFAULT_SORT_ORDER orders rows by it.
 */
package net.cybelia.baby.litepal;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.litepal.crud.LitePalSupport;

/**
 * 收藏音频表。
 */
public class Favorites extends LitePalSupport {

    /**
     * Newest favorite first: favoredAt 5000 sorts ahead of 3000.
     */
    public static final String DEFAULT_SORT_ORDER = "favoredAt desc";

    private long trackId;                       // 音频 id
    private String trackName;                   // 音频名称
    private long albumId;                       // 所属专辑id
    /**
     * Kept in the row, so the album title is available from this record alone without a further
     * lookup.
     */
    private String albumName;                   // 所属专辑名
    private String cover;                       // 封面
    private String announcer;                   // 主播
    private int playCount;                      // 播放次数
    private int duration;                       // 时长
    private int favoritesCount;                 // 收藏次数
    private String downloadUrl;                 // 下载地址
    private int orderNum;                       // 音频在专辑中的序号
    private long updatedAt;                     // 音频更新时间
    /**
     * Milliseconds from System.currentTimeMillis, the same unit as downloadAt in the download
     * tables.
     */
    private long favoredAt;                     // 收藏时间

    public Favorites() {

    }

    /**
     * A null track leaves every field at its default, including favoredAt 0. A non-null track must
     * supply both an album and an announcer, since the results of getAlbum and getAnnouncer are
     * dereferenced without checks.
     */
    public Favorites(Track track) {
        if (track != null) {
            // The id comes from getDataId, as in DownloadTrackData, so the same track gets the
            // same trackId in both tables.
            this.trackId = track.getDataId();
            this.trackName = track.getTrackTitle();
            this.albumId = track.getAlbum().getAlbumId();
            this.albumName = track.getAlbum().getAlbumTitle();
            this.cover = track.getCoverUrlLarge();
            this.announcer = track.getAnnouncer().getNickname();
            this.playCount = track.getPlayCount();
            this.duration = track.getDuration();
            this.favoritesCount = track.getFavoriteCount();
            this.downloadUrl = track.getDownloadUrl();
            this.orderNum = track.getOrderNum();
            this.updatedAt = track.getUpdatedAt();
            this.favoredAt = System.currentTimeMillis();
        }
    }

    /**
     * Takes every column except favoredAt, which is always set to the current time. Call
     * setFavoredAt afterwards to restore an earlier time.
     */
    public Favorites(long trackId, String trackName, long albumId, String albumName, String cover,
                     String announcer, int playCount, int duration, int favoritesCount,
                     String downloadUrl, int orderNum, long updatedAt) {
        this.trackId = trackId;
        this.trackName = trackName;
        this.albumId = albumId;
        this.albumName = albumName;
        this.cover = cover;
        this.announcer = announcer;
        this.playCount = playCount;
        this.duration = duration;
        this.favoritesCount = favoritesCount;
        this.downloadUrl = downloadUrl;
        this.orderNum = orderNum;
        this.updatedAt = updatedAt;
        this.favoredAt = System.currentTimeMillis();
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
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

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(int favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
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

    public long getFavoredAt() {
        return favoredAt;
    }

    public void setFavoredAt(long favoredAt) {
        this.favoredAt = favoredAt;
    }

    @Override
    public String toString() {
        return "Favorites{" +
                "trackId=" + trackId +
                ", trackName='" + trackName + '\'' +
                ", albumId=" + albumId +
                ", albumName='" + albumName + '\'' +
                ", cover='" + cover + '\'' +
                ", announcer='" + announcer + '\'' +
                ", playCount=" + playCount +
                ", duration=" + duration +
                ", favoritesCount=" + favoritesCount +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", orderNum=" + orderNum +
                ", updatedAt=" + updatedAt +
                ", favoredAt=" + favoredAt +
                '}';
    }
}
