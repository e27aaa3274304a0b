// Stand-in for the audio SDK's downloader (com.ximalaya sdkdownloader, not served): it looks a track
// up in the catalog (CommonRequest) and copies its download URL (file: or http:) into savePath.
package com.ximalaya.ting.android.sdkdownloader;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ximalaya.ting.android.sdkdownloader.http.RequestParams;
import com.ximalaya.ting.android.sdkdownloader.http.app.RequestTracker;
import com.ximalaya.ting.android.sdkdownloader.http.request.UriRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A track's file is savePath/&lt;trackId&gt;; it is written under another name first, so a file
 * of that name is always a whole download.
 */
public class XmDownloadManager {
    private static XmDownloadManager sInstance;

    private final File mSavePath;
    private final int mConnectionTimeOut;
    private final int mReadTimeOut;
    private final int mMaxRetryCount;
    private final RequestTracker mRequestTracker;
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private XmDownloadManager(Builder builder) {
        mSavePath = new File(builder.mSavePath);
        mConnectionTimeOut = builder.mConnectionTimeOut;
        mReadTimeOut = builder.mReadTimeOut;
        mMaxRetryCount = builder.mMaxRetryCount;
        mRequestTracker = builder.mRequestTracker;
        mExecutor = Executors.newFixedThreadPool(builder.mMaxDownloadThread, r -> {
            Thread thread = new Thread(r, "xmly-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static Builder Builder(Application application) {
        return new Builder();
    }

    /** The manager the last Builder created, or null. */
    public static XmDownloadManager getInstance() {
        return sInstance;
    }

    /** The downloaded file of a track, or null. */
    public File getDownloadedFile(long trackId) {
        File file = new File(mSavePath, String.valueOf(trackId));
        return file.isFile() ? file : null;
    }

    public boolean deleteDownloadedFile(long trackId) {
        return new File(mSavePath, String.valueOf(trackId)).delete();
    }

    /** begin() at once; success() or fail() later, on the main thread. */
    public void downloadSingleTrack(final long trackId, final IDoSomethingProgress<AddDownloadException> callback) {
        callback.begin();
        Map<String, String> params = new HashMap<>();
        params.put("ids", String.valueOf(trackId));
        CommonRequest.getBatchTracks(params, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList trackList) {
                String url = trackList.getTracks().get(0).getDownloadUrl();
                mExecutor.execute(() -> download(trackId, url, callback));
            }

            @Override
            public void onError(int code, String message) {
                callback.fail(new AddDownloadException(message));
            }
        });
    }

    private void download(long trackId, String url, IDoSomethingProgress<AddDownloadException> callback) {
        RequestParams params = new RequestParams(url);
        UriRequest request = new UriRequest(params);
        if (mRequestTracker != null) {
            mRequestTracker.onStart(params);
            mRequestTracker.onRequestCreated(request);
        }
        IOException error = null;
        for (int i = 0; i <= mMaxRetryCount; i++) {
            try {
                copy(url, trackId);
                error = null;
                break;
            } catch (IOException e) {
                error = e;
            }
        }
        final IOException result = error;
        mHandler.post(() -> {
            if (mRequestTracker != null) {
                if (result == null) {
                    mRequestTracker.onSuccess(request, getDownloadedFile(trackId));
                } else {
                    mRequestTracker.onError(request, result, false);
                }
                mRequestTracker.onFinished(request);
            }
            if (result == null) {
                callback.success();
            } else {
                callback.fail(new AddDownloadException(String.valueOf(result)));
            }
        });
    }

    private void copy(String url, long trackId) throws IOException {
        if (url == null) {
            throw new IOException("no download url for track " + trackId);
        }
        mSavePath.mkdirs();
        File part = new File(mSavePath, trackId + ".part");
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(mConnectionTimeOut);
        connection.setReadTimeout(mReadTimeOut);
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part.toPath(), new File(mSavePath, String.valueOf(trackId)).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static class Builder {
        private int mMaxDownloadThread = 1;
        private int mConnectionTimeOut;
        private int mReadTimeOut;
        private int mMaxRetryCount;
        private RequestTracker mRequestTracker;
        private String mSavePath;

        public Builder maxDownloadThread(int maxDownloadThread) {
            mMaxDownloadThread = maxDownloadThread;
            return this;
        }

        /** Accepted; the stand-in keeps no quota. */
        public Builder maxSpaceSize(long maxSpaceSize) {
            return this;
        }

        public Builder connectionTimeOut(int connectionTimeOut) {
            mConnectionTimeOut = connectionTimeOut;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            mReadTimeOut = readTimeOut;
            return this;
        }

        /** Accepted; waiting downloads start in the order they were asked for. */
        public Builder fifo(boolean fifo) {
            return this;
        }

        public Builder maxRetryCount(int maxRetryCount) {
            mMaxRetryCount = maxRetryCount;
            return this;
        }

        /** Accepted; the stand-in reports no progress between begin and the end. */
        public Builder progressCallBackMaxTimeSpan(int progressCallBackMaxTimeSpan) {
            return this;
        }

        public Builder requestTracker(RequestTracker requestTracker) {
            mRequestTracker = requestTracker;
            return this;
        }

        public Builder savePath(String savePath) {
            mSavePath = savePath;
            return this;
        }

        public XmDownloadManager create() {
            sInstance = new XmDownloadManager(this);
            return sInstance;
        }
    }
}
