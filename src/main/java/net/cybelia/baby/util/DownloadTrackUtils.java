package net.cybelia.baby.util;

import android.content.ContentValues;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.List;

import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.DownloadAlbumData;
import net.cybelia.baby.litepal.DownloadTrackData;
import net.cybelia.baby.litepal.Favorites;

import org.litepal.LitePal;

/**
 * 下载完成的专辑和声音的记录; 每次变更都发出 "event_album_change"
 */
public class DownloadTrackUtils {
    /**
     * Posted as a plain String on the default EventBus, so subscribers must take String events and
     * compare the text.
     */
    private static final String EVENT_ALBUM_CHANGE = "event_album_change";

    /**
     * 记录一个下载完成的声音
     *
     * @param track 喜马拉雅声音
     * @return true 记录成功
     */
    public static boolean addDownload(Track track) {
        if (null != track) {
            DownloadTrackData data = new DownloadTrackData(track);
            // The track must carry its album: getAlbum() is used without a null check.
            data.setAlbumId(track.getAlbum().getAlbumId());
            return addDownload(data, track.getAlbum().getAlbumTitle());
        }
        return false;
    }

    /**
     * 记录一个下载完成的收藏
     *
     * @param favorites 收藏的声音
     * @return true 记录成功
     */
    public static boolean addDownload(Favorites favorites) {
        if (null != favorites) {
            DownloadTrackData data = new DownloadTrackData(favorites.getTrackId(), favorites.getTrackName(),
                    favorites.getAlbumId(), favorites.getCover(), favorites.getAnnouncer(),
                    favorites.getPlayCount(), favorites.getDuration(), favorites.getFavoritesCount(), 0, null,
                    favorites.getDownloadUrl(), favorites.getOrderNum(), favorites.getUpdatedAt());
            return addDownload(data, favorites.getAlbumName());
        }
        return false;
    }

    /**
     * One row per track, with the path and size of its file; the album row comes with the album's
     * first track, and its totals are counted again.
     */
    private static boolean addDownload(DownloadTrackData data, String albumName) {
        File file = XmlyDownloadManager.getDownloadFile(data.getTrackId());
        // Nothing is recorded unless the download manager has a file for the track.
        if (file == null) {
            return false;
        }
        // Path and size come from the file on disk, so they match what updateAlbum sums.
        data.setDownloadPath(file.getPath());
        data.setDownloadSize(file.length());
        // Any earlier row for this track is removed first, so a repeated download leaves one row,
        // not two.
        LitePal.deleteAll(DownloadTrackData.class, DownloadTrackData.COLUMN_TRACK_ID + " = ?",
                String.valueOf(data.getTrackId()));
        // Only this row's save is reported; the album row and its totals below are written either
        // way.
        boolean result = data.save();
        // A new album row starts with zero totals; updateAlbum right after fills them from the
        // track rows.
        if (!LitePal.isExist(DownloadAlbumData.class, "albumId = ?", String.valueOf(data.getAlbumId()))) {
            new DownloadAlbumData(data.getAlbumId(), albumName, data.getCover(), data.getAnnouncer(),
                    0, 0, 0, data.getUpdatedAt()).save();
        }
        // Runs after the save so the new track is counted.
        updateAlbum(data.getAlbumId());
        EventBus.getDefault().post(EVENT_ALBUM_CHANGE);
        return result;
    }

    /**
     * 获取所有下载的专辑, 最新下载的在前
     */
    public static List<DownloadAlbumData> getAllDownloadAlbum() {
        return LitePal.order(DownloadAlbumData.DEFAULT_SORT_ORDER).find(DownloadAlbumData.class);
    }

    /**
     * 获取专辑里下载的声音, 按专辑里的顺序
     */
    public static List<DownloadTrackData> getDownloadTrackByAlbumId(long albumId) {
        return LitePal.where("albumId = ?", String.valueOf(albumId))
                .order(DownloadTrackData.DEFAULT_SORT_ORDER).find(DownloadTrackData.class);
    }

    /**
     * 删除下载的专辑, 连同它的声音和文件
     *
     * @param albumId 专辑id, -1 删除所有
     * @return true 删除成功
     */
    public static boolean clearDownloadedAlbum(long albumId) {
        // -1 selects every track, so every downloaded file is deleted, not only one album's.
        List<DownloadTrackData> tracks = albumId == -1
                ? LitePal.order(DownloadTrackData.DEFAULT_SORT_ORDER).find(DownloadTrackData.class)
                : getDownloadTrackByAlbumId(albumId);
        // Files go before rows, because the rows hold the track ids the files are found by.
        for (DownloadTrackData track : tracks) {
            XmlyDownloadManager.deleteDownloadFile(track.getTrackId());
        }
        int count;
        if (albumId == -1) {
            LitePal.deleteAll(DownloadTrackData.class);
            count = LitePal.deleteAll(DownloadAlbumData.class);
        } else {
            LitePal.deleteAll(DownloadTrackData.class, "albumId = ?", String.valueOf(albumId));
            count = LitePal.deleteAll(DownloadAlbumData.class, "albumId = ?", String.valueOf(albumId));
        }
        EventBus.getDefault().post(EVENT_ALBUM_CHANGE);
        // Success means an album row was removed; deleting only track rows still returns false.
        return count > 0;
    }

    /**
     * 删除下载的声音和它的文件
     *
     * @param albumId  所属专辑id
     * @param trackId  声音id
     * @param duration 时长 (专辑的统计按剩下的声音重算)
     * @return true 删除成功
     */
    public static boolean clearDownloadedTrack(long albumId, long trackId, int duration) {
        boolean deleted = XmlyDownloadManager.deleteDownloadFile(trackId);
        int count = LitePal.deleteAll(DownloadTrackData.class, DownloadTrackData.COLUMN_TRACK_ID + " = ?",
                String.valueOf(trackId));
        // Recounts from the remaining rows, and deletes the album row when this was its last
        // track.
        updateAlbum(albumId);
        EventBus.getDefault().post(EVENT_ALBUM_CHANGE);
        // True if either the file or the row was removed.
        return deleted || count > 0;
    }

    /**
     * Counts the album's totals again from its track rows; an album left without tracks is deleted.
     */
    private static void updateAlbum(long albumId) {
        List<DownloadTrackData> tracks = getDownloadTrackByAlbumId(albumId);
        // With its last track gone the album row goes too, and no totals are written.
        if (tracks.isEmpty()) {
            LitePal.deleteAll(DownloadAlbumData.class, "albumId = ?", String.valueOf(albumId));
            return;
        }
        // Long sums: e.g. 21 tracks of duration 60 give totalDuration 1260, in the tracks' own
        // unit.
        long size = 0;
        long duration = 0;
        for (DownloadTrackData track : tracks) {
            size += track.getDownloadSize();
            duration += track.getDuration();
        }
        ContentValues values = new ContentValues();
        // The keys must name DownloadAlbumData's columns, since updateAll writes them directly.
        values.put("downloadCount", tracks.size());
        values.put("totalDownloadSize", size);
        values.put("totalDuration", duration);
        LitePal.updateAll(DownloadAlbumData.class, values, "albumId = ?", String.valueOf(albumId));
    }
}
