/*
 * Resolves where downloads are stored under NormalUtils.getImageRoot() and starts FinalHttp
 * downloads to those paths, reporting through the given AjaxCallBack. A path comes either from the
 * text after the URL's last slash or from a caller-supplied name. Computing any path creates the
 * root directory if it is missing. isDownload checks only the URL-derived path, so it finds files
 * saved by the one-argument download but not those saved under another name.
 */
package net.cybelia.baby.download;

import java.io.File;

import net.cybelia.baby.util.NormalUtils;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadManager {
    public static final void download(final String downloadUrl, AjaxCallBack<File> callback) {
        String target = getFilePathByUrl(downloadUrl);
        FinalHttp downloader = new FinalHttp();
        downloader.download(downloadUrl, target, callback);
    }

    public static final void download(final String fileName, final String downloadUrl,
            AjaxCallBack<File> callback) {
        String target = getFilePathByFileName(fileName);
        FinalHttp downloader = new FinalHttp();
        downloader.download(downloadUrl, target, callback);
    }

    public static boolean isDownload(String downloadUrl) {
        String filePath = getFilePathByUrl(downloadUrl);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static String getFilePathByUrl(String downloadUrl) {
        String fileName = getNameByUrl(downloadUrl);
        return getFilePathByFileName(fileName);
    }

    public static String getFilePathByFileName(String fileName) {
        File mediaRoot = NormalUtils.getImageRoot();
        if (!mediaRoot.exists()) {
            mediaRoot.mkdirs();
        }
        File targetFile = new File(mediaRoot, fileName);
        return targetFile.getAbsolutePath();
    }

    public static String getNameByUrl(String downloadUrl) {
        if (downloadUrl != null) {
            int sep = downloadUrl.lastIndexOf("/");
            if (sep != -1) {
                String fileName = downloadUrl.substring(sep + 1, downloadUrl.length());
                return fileName;
            }
        }
        return null;
    }
}
