package net.cybelia.baby.download;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import java.io.File;
import java.util.List;

import net.cybelia.baby.litepal.DownloadAlbumData;
import net.cybelia.baby.litepal.DownloadTrackData;

import org.litepal.LitePal;

/**
 * 声音下载, 通过 SDK 的下载器 (NormalUtils.initXmDownloadManager 创建)
 */
public class XmlyDownloadManager {

    /**
     * 声音是否已下载 (下载器里有它的文件)
     */
    public static boolean isDownload(long trackId) {
        // Checks the downloader's file, not the LitePal records.
        return getDownloadFile(trackId) != null;
    }

    /**
     * 下载单个声音; 下载器还没创建时直接失败
     */
    public static void downloadSingleTrack(long trackId, IDoSomethingProgress<AddDownloadException> callback) {
        // getInstance is null until the downloader has been created.
        XmDownloadManager manager = XmDownloadManager.getInstance();
        if (manager != null) {
            manager.downloadSingleTrack(trackId, callback);
        } else {
            // In this case fail is called at once, on the caller's thread.
            callback.fail(new AddDownloadException("XmDownloadManager not created"));
        }
    }

    /**
     * 已下载声音的本地信息
     *
     * @param trackId  声音id
     * @param complete true 只在文件还在时返回
     * @return 可播放的声音 (播放器先播下载的文件), 没有下载记录时为 null
     */
    public static Track getDownloadInfo(long trackId, boolean complete) {
        // With several rows for the same track, the first one is used.
        List<DownloadTrackData> list = LitePal.where(DownloadTrackData.COLUMN_TRACK_ID + " = ?", String.valueOf(trackId))
                .find(DownloadTrackData.class);
        // With complete false, the record is returned even when its file is gone.
        if (list.isEmpty() || (complete && !isDownload(trackId))) {
            return null;
        }
        DownloadTrackData data = list.get(0);
        List<DownloadAlbumData> albums = LitePal.where("albumId = ?", String.valueOf(data.getAlbumId()))
                .find(DownloadAlbumData.class);
        // The album name is null when no album row matches.
        return data.getTrack(albums.isEmpty() ? null : albums.get(0).getAlbumName());
    }

    /**
     * 下载的文件, 没有时为 null
     */
    public static File getDownloadFile(long trackId) {
        XmDownloadManager manager = XmDownloadManager.getInstance();
        // Null both when the downloader is missing and when the track has no file.
        return manager != null ? manager.getDownloadedFile(trackId) : null;
    }

    /**
     * 删除下载的文件
     */
    public static boolean deleteDownloadFile(long trackId) {
        XmDownloadManager manager = XmDownloadManager.getInstance();
        // False when the downloader is missing or the delete does not succeed.
        return manager != null && manager.deleteDownloadedFile(trackId);
    }
}
