/*
 * Stores one subscribed album as a LitePal-backed row with its display fields and its subscription
 * time. A row is built either from an SDK Album or from explicit values. The subscription time is
 * in seconds, so it cannot be compared directly with the millisecond stamps in DownloadAlbumData
 * or Favorites.
 */
package net.cybelia.baby.litepal;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import org.litepal.crud.LitePalSupport;

/**
 * 订阅专辑表。
 */
public class Subscription extends LitePalSupport {

    /**
     * Most recent subscription first, comparing second-based subscribedAt values.
     */
    public static final String DEFAULT_SORT_ORDER = "subscribedAt desc";

    private long albumId;                       // 专辑id
    private String albumName;                   // 专辑名称
    private String cover;                       // 封面
    private String announcer;                   // 主播
    /**
     * Copied unchanged from the album, so its unit is whatever Album.getUpdatedAt returns, not
     * necessarily the seconds used by subscribedAt.
     */
    private long updatedAt;                     // 专辑更新时间
    private long subscribedAt;                  // 订阅时间（秒）

    public Subscription() {

    }

    /**
     * A null album leaves all fields at their defaults, subscribedAt included. A non-null album
     * must have an announcer, since its nickname is read without a check.
     */
    public Subscription(Album album) {
        if (album != null) {
            this.albumId = album.getId();
            this.albumName = album.getAlbumTitle();
            this.cover = album.getCoverUrlLarge();
            this.announcer = album.getAnnouncer().getNickname();
            this.updatedAt = album.getUpdatedAt();
            // Integer division drops the milliseconds: 1700000000999 becomes 1700000000.
            this.subscribedAt = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * subscribedAt is always the current time here; setSubscribedAt can replace it afterwards.
     */
    public Subscription(long albumId, String albumName, String cover, String announcer, long updatedAt) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.cover = cover;
        this.announcer = announcer;
        this.updatedAt = updatedAt;
        this.subscribedAt = System.currentTimeMillis() / 1000;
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

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getSubscribedAt() {
        return subscribedAt;
    }

    public void setSubscribedAt(long subscribedAt) {
        this.subscribedAt = subscribedAt;
    }

    @Override
    public String toString() {
        return "Subscription [albumId=" + albumId + ", albumName=" + albumName
                + ", cover=" + cover + ", announcer=" + announcer + ", updatedAt="
                + updatedAt + ", subscribedAt=" + subscribedAt + "]";
    }

}
