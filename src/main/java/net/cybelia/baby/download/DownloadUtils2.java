package net.cybelia.baby.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 同步下载：把链接的内容写到输出流，支持http和file链接。
 */
public class DownloadUtils2 {

    /**
     * 8 KB, used for both buffered streams and the copy buffer.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * 在调用线程下载，完成后关闭输出流
     *
     * @return 下载成功返回true，连接失败或服务器返回非200时返回false
     */
    public static boolean download(String url, OutputStream outputStream) {
        URLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = new URL(url).openConnection();
            // Six seconds to connect and six seconds for each read wait; this is not a limit on
            // the whole download.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            // file: links get no HttpURLConnection and skip the status check. A non-200 reply
            // returns false before the body is read, but the finally block still closes the
            // caller's stream.
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // out is never closed, so this flush is what writes its last buffered bytes into the
            // caller's stream.
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
                // The caller's stream is closed on every path, whether the download succeeds,
                // fails or returns early.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
