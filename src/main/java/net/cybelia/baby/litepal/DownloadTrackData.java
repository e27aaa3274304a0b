/*
 * Stores one downloaded track as a LitePal-backed row and can convert it back into an SDK Track.
 * The Track constructor fills the descriptive fields but leaves albumId, downloadSize and
 * downloadPath for the caller to set. The full constructor takes everything but the download time.
 * getTrack rebuilds a Track from the stored columns and needs the album name from the caller,
 * because the row keeps only the album id. COLUMN_TRACK_ID and DEFAULT_SORT_ORDER give callers a
 * column name and an ordering to query by.
 */
package net.cybelia.baby.litepal;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.litepal.crud.LitePalSupport;

/**
 * 下载完成的声音数据
 * 该类用于缓存下载完成的数据以及统计信息
 */
public class DownloadTrackData extends LitePalSupport {

    /**
     * Must match the trackId field name, since LitePal derives column names from field names;
     * renaming the field alone would leave this constant pointing at a missing column.
     */
    public static final String COLUMN_TRACK_ID = "trackId";
    /**
     * Sorts by position in the album first, then newest download among equal positions. Rows with
     * orderNum 1 and 2 come out as 1, 2, and two rows with orderNum 3 come out with the later
     * downloadAt first.
     */
    public static final String DEFAULT_SORT_ORDER = "orderNum asc,downloadAt desc";

    private long trackId;                   // 音频 id
    private String trackName;               // 音频名称
    private long albumId;                   // 所属专辑 id
    private String cover;                   // 封面
    private String announcer;               // 主播
    private int playCount;                  // 播放次数
    private int duration;                   // 时长
    private int favoritesCount;             // 收藏次数
    /**
     * downloadSize and downloadPath are set only by the full constructor or the setters; the Track
     * constructor leaves them 0 and null.
     */
    private long downloadSize;              // 下载大小
    private String downloadPath;            // 下载路径
    private String downloadUrl;             // 下载地址
    private int orderNum;                   // 音频在专辑中的序号
    private long updatedAt;                 // 音频更新时间
    /**
     * Milliseconds since the epoch, set from System.currentTimeMillis in both value constructors.
     */
    private long downloadAt;                // 下载时间

    public DownloadTrackData() {
    }

    /**
     * A null track leaves all fields at their defaults. A non-null track must have an announcer,
     * because its nickname is read unchecked. albumId is not taken from the track, so it stays 0
     * until setAlbumId is called.
     */
    public DownloadTrackData(Track track) {
        if (track != null) {
            // The SDK data id becomes trackId, and getTrack writes it back with setDataId, so a
            // round trip keeps the same identity.
            this.trackId = track.getDataId();
            this.trackName = track.getTrackTitle();
            this.cover = track.getCoverUrlLarge();
            this.announcer = track.getAnnouncer().getNickname();
            this.playCount = track.getPlayCount();
            this.duration = track.getDuration();
            this.favoritesCount = track.getFavoriteCount();
            this.downloadUrl = track.getDownloadUrl();
            this.orderNum = track.getOrderNum();
            this.updatedAt = track.getUpdatedAt();
            this.downloadAt = System.currentTimeMillis();
        }
    }

    /**
     * Fills every column except downloadAt, which gets the current time.
     */
    public DownloadTrackData(long trackId, String trackName, long albumId, String cover,
                             String announcer, int playCount, int duration, int favoritesCount,
                             long downloadSize, String downloadPath, String downloadUrl,
                             int orderNum, long updatedAt) {
        this.trackId = trackId;
        this.trackName = trackName;
        this.albumId = albumId;
        this.cover = cover;
        this.announcer = announcer;
        this.playCount = playCount;
        this.duration = duration;
        this.favoritesCount = favoritesCount;
        this.downloadSize = downloadSize;
        this.downloadPath = downloadPath;
        this.downloadUrl = downloadUrl;
        this.orderNum = orderNum;
        this.updatedAt = updatedAt;
        this.downloadAt = System.currentTimeMillis();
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

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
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

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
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

    public long getDownloadAt() {
        return downloadAt;
    }

    public void setDownloadAt(long downloadAt) {
        this.downloadAt = downloadAt;
    }

    /**
     * Builds a new Track carrying the id, title, cover, download URL and order number. playCount,
     * duration, favoritesCount, updatedAt and downloadPath are not copied onto the returned track.
     */
    public Track getTrack(String albumName) {
        Track track = new Track();
        track.setDataId(trackId);
        track.setTrackTitle(trackName);
        // The single stored cover URL fills the large, middle and small slots, because the row
        // keeps only one size.
        track.setCoverUrlLarge(cover);
        track.setCoverUrlMiddle(cover);
        track.setCoverUrlSmall(cover);
        track.setDownloadUrl(downloadUrl);
        track.setOrderNum(orderNum);
        // The kind is fixed to "track", since each row describes a single track.
        track.setKind("track");

        // The announcer comes back as a new Announcer holding only the stored nickname.
        Announcer announcer = new Announcer();
        announcer.setNickname(this.announcer);
        track.setAnnouncer(announcer);

        // The album id comes from the row and the title from the argument, so passing null yields
        // an album with no title.
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(this.albumId);
        album.setAlbumTitle(albumName);
        track.setAlbum(album);

        return track;
    }

    @Override
    public String toString() {
        return "DownloadTrackData{" +
                "trackId=" + trackId +
                ", trackName='" + trackName + '\'' +
                ", albumId=" + albumId +
                ", cover='" + cover + '\'' +
                ", announcer='" + announcer + '\'' +
                ", playCount=" + playCount +
                ", duration=" + duration +
                ", favoritesCount=" + favoritesCount +
                ", downloadSize=" + downloadSize +
                ", downloadPath='" + downloadPath + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", orderNum=" + orderNum +
                ", updatedAt=" + updatedAt +
                ", downloadAt=" + downloadAt +
                '}';
    }
}
