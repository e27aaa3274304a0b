/*
 * Uploads one local file in a single blocking HTTP POST and reports the outcome to an
 * UploadFileListener through tasks posted with AsyncRun. The constructor captures the file and
 * creates a partial wake lock. doUpload checks the file, initializes the SDK if needed, builds an
 * encrypted parameter block, appends the Base64 file bytes and sends the request. An HTTP success
 * goes to handleSuccess, which looks for file info in several response shapes and passes it to
 * applyFileInfo, which fills the BmobFile and posts done(null). Each failure path reports through
 * notifyError with a code and message.
 */
package cn.bmob.v3.datatype.up;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.BmobManager;
import cn.bmob.v3.helper.BmobNative;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.helper.RequestHelper;
import cn.bmob.v3.http.BmobClient;
import cn.bmob.v3.http.BmobURL;
import cn.bmob.v3.http.RequestUtils;
import cn.bmob.v3.http.bean.Api;
import cn.bmob.v3.http.bean.Result;
import cn.bmob.v3.listener.UploadFileListener;
import cn.bmob.v3.util.BLog;
import cn.bmob.v3.util.EncryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads a local file to the file upload URL as an encrypted parameter block
 * followed by the Base64 file content. The response must carry a {@code url}
 * (or {@code cdn}) for the upload to count as successful.
 */
public class BmobApiUploader extends BmobUploader {

    /**
     * Keeps the CPU running while the blocking upload is in progress; it is acquired in doUpload
     * and released in that method's finally block.
     */
    private final PowerManager.WakeLock mWakeLock;
    private final File file;
    private final Context context;

    public BmobApiUploader(Context context, BmobFile bmobFile, UploadFileListener listener) {
        super(bmobFile, listener);
        this.context = context;
        // May be null; doUpload checks for that before doing any work.
        this.file = bmobFile.getLocalFile();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Each uploader instance creates and holds its own lock.
        this.mWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    }

    /**
     * The call uses OkHttp's execute(), so the calling thread blocks for the whole upload,
     * including reading the file and waiting for the response.
     */
    @Override
    public void doUpload() {
        // A null file or a directory returns before the try block, so no wake lock is taken and
        // onFinish is not posted in this case.
        if (file == null || file.isDirectory()) {
            notifyError(9025, "Local file is a directory.");
            return;
        }

        mWakeLock.acquire();
        try {
            BmobManager manager = BmobManager.getInstance();
            // Initializes the SDK synchronously when there is no key or the client is not
            // initialized, so the URL and key lookups below run after initialization.
            if (!manager.hasKey() || !BmobClient.hasInit()) {
                BmobClient.getInstance().syncInitSDK();
            }
            String uploadUrl = BmobURL.getDefault().getFileUploadUrl(file.getName());
            Log.e("BmobUpload", "upload url:" + uploadUrl);
            BLog.e("upload url:" + uploadUrl);

            // The body built here is {"data":{"filename":name},"c":"File"}; createParams then
            // wraps it into the request parameters for the upload URL.
            JSONObject fileParams = new JSONObject();
            fileParams.put("filename", file.getName());
            JSONObject body = new JSONObject();
            body.put("data", fileParams);
            body.put("c", "File");

            JSONObject requestParams = BmobClient.createParams(context, body, uploadUrl);
            String secretKey = manager.getSecretKey();
            // Falls back to the native constant when the manager has no key. If both are empty,
            // the upload stops with code 9001. This check is inside the try, so the finally block
            // still releases the lock and posts onFinish.
            if (secretKey == null || secretKey.isEmpty()) {
                secretKey = BmobNative.SECRET_KEY;
            }
            if (secretKey == null || secretKey.isEmpty()) {
                notifyError(9001, "secretKey is empty");
                return;
            }

            // encrypted request params and the Base64 file content, joined by "&&"
            String param = EncryptUtils.encrypt(secretKey, secretKey, requestParams.toString())
                    + "&&" + Base64.encodeToString(readFileBytes(file), Base64.NO_WRAP);

            // Progress jumps straight to 30 once the payload is built, before the request is sent;
            // the transfer itself reports no finer progress.
            if (listener != null) {
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked again when the task actually runs, not only when
                        // it is posted.
                        if (listener != null) {
                            listener.onProgress(30);
                        }
                    }
                });
            }

            String userAgent = RequestHelper.getUserAgent(context);
            // The whole file is held in memory as Base64 text inside param. Base64 grows data by
            // 4/3, so a 3 MB file becomes 4 MB of text plus the encrypted block.
            RequestBody requestBody = RequestBody.create(BmobClient.MEDIA_TYPE, param);
            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .header("Content-Type", "text/plain; charset=utf-8")
                    .header("Accept-Encoding", "gzip,deflate,sdch")
                    .header("User-Agent", userAgent)
                    .header("Accept-Id", RequestUtils.getAcceptId())
                    .post(requestBody)
                    .build();

            // Reuses the shared client when there is one. Otherwise it builds one with a connect
            // timeout from Bmob and read and write timeouts from UpConfig, all in seconds.
            OkHttpClient okHttpClient = BmobClient.getInstance().getHttpClient();
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(Bmob.getConnectTimeout(), TimeUnit.SECONDS)
                        .readTimeout(UpConfig.READ_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(UpConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .build();
            }
            Response response = okHttpClient.newCall(request).execute();
            // The body can be read only once, so it is kept as a string. It becomes "" when
            // absent, so later TextUtils.isEmpty checks work.
            String responseBody = response.body() != null ? response.body().string() : "";
            Log.e("BmobUpload", "response code:" + response.code() + " body:" + responseBody);
            BLog.e("upload response code:" + response.code() + " body:" + responseBody);
            // On a non-2xx status, the HTTP status itself is the error code. The message is the
            // trimmed server text, or the fixed hint text when the body is empty.
            if (!response.isSuccessful()) {
                String no_net = "请检查如下原因：1、是否添加了请求网络权限； " +
                        "2、是否接入了你自己的备案域名；" +
                        " 3、是否在用模拟器或者真机测试时，没有打开网络；" +
                        " 4、是否能够ping通你的cname；" +
                        " 5、targetSdkVersion大于27以上时，是否采用https请求或者设置了网络安全配置" +
                        ".详细讲解请查看文章：https://blog.example/article/details/network-check";
                notifyError(response.code(),
                        TextUtils.isEmpty(responseBody) ? no_net : responseBody.trim());
                return;
            }
            handleSuccess(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
            String no_net = "请检查如下原因：1、是否添加了请求网络权限； " +
                    "2、是否接入了你自己的备案域名；" +
                    " 3、是否在用模拟器或者真机测试时，没有打开网络；" +
                    " 4、是否能够ping通你的cname；" +
                    " 5、targetSdkVersion大于27以上时，是否采用https请求或者设置了网络安全配置" +
                    ".详细讲解请查看文章：https://blog.example/article/details/network-check";
            String error = e.getMessage() != null ? e.getMessage() : no_net;
            Log.e("BmobUpload", "error:" + error);
            notifyError(9015, error);
        } finally {
            // Releases the lock only if it is still held, because releasing an unheld
            // reference-counted wake lock throws a RuntimeException.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // onFinish is posted after any done callback queued earlier in this call; both go
            // through AsyncRun.
            if (listener != null) {
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Tries the response shapes in order. First is a Gson-parsed Api with a result and a data
     * object. Then comes a raw JSON object whose "data" is an object, then a raw JSON object with
     * "url" or "filename" at the top level. Anything else is reported as 9015 with the raw body.
     */
    private void handleSuccess(String body) {
        try {
            if (TextUtils.isEmpty(body)) {
                notifyError(9015, "empty response");
                return;
            }
            Api api = (Api) GsonUtil.toObject(body, Api.class);
            if (api != null && api.getResult() != null) {
                Result result = api.getResult();
                // A non-200 result code takes priority over any data; for example, a parsed code
                // of 401 is reported as error 401 with the result's message.
                if (result.getCode() != 200) {
                    notifyError(result.getCode(), result.getMessage());
                    return;
                }
                // The Gson JsonObject is serialized again and parsed as an org.json object, so
                // applyFileInfo takes a single input type.
                if (api.getData() != null && api.getData().isJsonObject()) {
                    applyFileInfo(new JSONObject(api.getData().getAsJsonObject().toString()));
                    return;
                }
            }

            // Reached when the Api parse yields no result, or yields result 200 without a data
            // object; the body is then parsed by hand.
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                JSONObject json = new JSONObject(trimmed);
                if (json.has("data") && json.opt("data") instanceof JSONObject) {
                    applyFileInfo(json.getJSONObject("data"));
                    return;
                }
                // A body like {"filename":"a.png","url":"u"} with no "data" object is applied as
                // it is.
                if (json.has("url") || json.has("filename")) {
                    applyFileInfo(json);
                    return;
                }
            }
            notifyError(9015, body);
        } catch (Exception e) {
            e.printStackTrace();
            String no_net = "请检查如下原因：1、是否添加了请求网络权限； " +
                    "2、是否接入了你自己的备案域名；" +
                    " 3、是否在用模拟器或者真机测试时，没有打开网络；" +
                    " 4、是否能够ping通你的cname；" +
                    " 5、targetSdkVersion大于27以上时，是否采用https请求或者设置了网络安全配置" +
                    ".详细讲解请查看文章：https://blog.example/article/details/network-check";
            notifyError(9015, e.getMessage() == null ? no_net : e.getMessage());
        }
    }

    /**
     * Takes the URL from "url", else from "cdn", and fails if both are empty. The filename
     * defaults to the local file's name. The group comes from "group", else "cdn", else "cdnname",
     * else "". For example, {"url":"u","cdn":"c"} gives filename = local name, group "c" and url
     * "u".
     */
    private void applyFileInfo(JSONObject json) throws Exception {
        String url = json.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            url = json.optString("cdn", "");
        }
        if (TextUtils.isEmpty(url)) {
            notifyError(9015, "upload success but url is empty: " + json);
            return;
        }
        String filename = json.optString("filename", file.getName());
        String group = json.optString("group", json.optString("cdn", json.optString("cdnname", "")));
        // The BmobFile is filled on the current thread before done(null) is posted, so the
        // listener sees the populated fields.
        bmobFile.obtain(filename, group, url);
        AsyncRun.run(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Progress 100 and done(null) run in the same posted task, back to back.
                    listener.onProgress(100);
                    listener.done(null);
                }
            }
        });
    }

    /**
     * code and message are final so the posted task can capture them; nothing is reported if the
     * listener is null when the task runs.
     */
    private void notifyError(final int code, final String message) {
        AsyncRun.run(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(new BmobException(code, message));
                }
            }
        });
    }

    //read bytes from the file
    private static byte[] readFileBytes(File file) throws IOException {
        // Reads the whole file into one array sized from file.length() at the time of the call.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);

            // Get the size of the file
            long length = file.length();

            // You cannot create an array using a long type.
            // It needs to be an int type.
            // Before converting to an int type, check
            // to ensure that file is not larger than Integer.MAX_VALUE.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new IOException("file too large");
            }

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int) length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            // read may return fewer bytes than requested, so the loop continues until the array is
            // full or read returns -1 at end of stream. For example, a 10-byte file read as 6 then
            // 4 takes offset to 6, then 10, and the loop ends.
            while (offset < bytes.length
                    && (numRead = fileInputStream.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset != bytes.length) {
                // If the file shrank after length() was taken, the stream ends early and this
                // exception is thrown. If it grew, the extra bytes are not read.
                throw new IOException("could not completely read file");
            }
            return bytes;
        } finally {
            if (fileInputStream != null) {
                try {
                    // Close errors are ignored so they do not replace the result or the exception
                    // from the read.
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
