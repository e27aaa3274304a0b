/*
 * Downloads a URL with OkHttp and writes the response body to a given file through
 * SaveUtils.saveInputStream, using one lazily created instance. Requests are enqueued and run off
 * the caller's thread, and their outcome is posted to a main-looper Handler so that Callback
 * methods run on the UI thread. onFailure gets transport IOExceptions. onResponse gets a boolean
 * that is true only when the status was successful, a body and stream existed and the save
 * returned true. The path helpers place files under NormalUtils.getImageRoot(), named by the text
 * after a URL's last slash.
 */
package net.cybelia.baby.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Description: 网络下载工具类，单例模式。
 * 支持最基本的网络文件下载。
 */
public class DownloadUtils {

    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static DownloadUtils mInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * 用于在主线程执行回调
     */
    private Handler mDelivery;
    /**
     * Kept from the first getInstance call; contexts passed later are ignored, so this one lives
     * as long as the singleton.
     */
    private Context mContext;

    public interface Callback {
        void onFailure(IOException e);

        void onResponse(boolean result);
    }

    private DownloadUtils(Context context) {
        mContext = context;
        mOkHttpClient = new OkHttpClient();
        // Bound to the main looper so callbacks run on the UI thread, whichever OkHttp thread
        // finishes the request.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation: the outer test avoids the lock once the instance is built, and the
     * inner one keeps two threads that both saw null from each creating an instance.
     */
    public static DownloadUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DownloadUtils.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 下载图片
     *
     * @param url      图片资源地址
     * @param callback 结果回调接口
     */
    public final void download(final String url, final File imageFile, final Callback callback) {
        // 构造请求体对象
        Request request = new Request.Builder().url(url).build();
        // 创建请求队列对象并加入请求队列
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Only network-level failures arrive here. HTTP error statuses go to onResponse
            // instead, which reports them as a failed download.
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败情况
                sendFailureCallback(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 请求成功获得响应
                InputStream inputStream = null;
                // 读取响应体结果
                boolean result = false;
                // A non-2xx status, a missing body or a missing stream leaves result false, which
                // the caller receives as onResponse(false), not onFailure.
                if (response != null && response.isSuccessful()) {
                    // 获取响应体
                    ResponseBody body = response.body();
                    if (body != null) {
                        // 获取响应数据输入流
                        inputStream = body.byteStream();
                        if (inputStream != null) {
                            // 将输入流写到本地文件
                            result = SaveUtils.saveInputStream(mContext,
                                    inputStream, imageFile, true);
                        }
                    }
                }
                // Reached for every response whatever its status code; only a successful one is
                // written to the file, an error status reports failure.
                sendResponseCallback(result, callback);
            }
        });
    }

    /**
     * 发送请求失败时到主线程触发回调
     *
     * @param e        请求失败时的异常
     * @param callback 请求结果回调接口
     */
    private void sendFailureCallback(final IOException e, final Callback callback) {
        // Posting moves the call off the OkHttp worker thread; a null callback means the outcome
        // is dropped.
        mDelivery.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * 请求响应后发送到主线程触发回调
     *
     * @param result   下载结果
     * @param callback 请求结果回调接口
     */
    private void sendResponseCallback(final boolean result, final Callback callback) {
        mDelivery.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    public String getFilePathByUrl(String downloadUrl) {
        String fileName = getNameByUrl(downloadUrl);
        return getFilePathByFileName(fileName);
    }

    public String getFilePathByFileName(String fileName) {
        File mediaRoot = NormalUtils.getImageRoot();
        if (!mediaRoot.exists()) {
            mediaRoot.mkdirs();
        }
        File targetFile = new File(mediaRoot, fileName);
        return targetFile.getAbsolutePath();
    }

    public String getNameByUrl(String downloadUrl) {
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
