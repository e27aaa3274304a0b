// Stand-in for the audio SDK's track model (com.ximalaya opensdk, not served); CommonRequest fills
// it from the catalog folder and XmPlayerManager plays its URL.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel {
    private long dataId;
    private String kind;
    private String trackTitle;
    private String coverUrlLarge;
    private String coverUrlMiddle;
    private String coverUrlSmall;
    private Announcer announcer;
    private SubordinatedAlbum album;
    private int playCount;
    private int duration;           // seconds
    private int favoriteCount;
    private int commentCount;
    private String playUrl;
    private String downloadUrl;
    private int orderNum;
    private long updatedAt;         // ms

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public void setAlbum(SubordinatedAlbum album) {
        this.album = album;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getDuration() {
        return duration;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getPlayUrl() {
        return playUrl;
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
}
