/*
 * Writes a Bitmap, or the bytes of an InputStream, either to a given file or into the shared image
 * collection through MediaStore. The public methods choose the path by the notifyMS flag. When it
 * is false, a private helper recreates the target file and writes into it. When it is true, a
 * helper inserts a MediaStore row, writes through the returned Uri and then broadcasts a media
 * scan request. The album helpers take their folder from NormalUtils: a relative path from Android
 * Q on, and an absolute path under the image root below that. Failures are printed and turned into
 * null or false rather than thrown.
 */
package net.cybelia.baby.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveUtils {

    /**
     * Buffer size in bytes for every buffered stream this class opens.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * 保存Bitmap
     *
     * @param context  应用环境
     * @param bitmap   Bitmap
     * @param path     保存路径
     * @param notifyMS 是否通知相册更新
     * @return true:Bitmap 保存成功
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, File path, boolean notifyMS) {
        // With notifyMS the target's directory is ignored: only its name and guessed MIME type are
        // used, and the image goes under the shared image root. A PNG name gets PNG data, any
        // other JPEG.
        if (notifyMS) {
            final String filename = path.getName();
            final String mimeType = NormalUtils.guessMimeType(path.getAbsolutePath());
            final Bitmap.CompressFormat format = "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return saveBitmapToAlbum(context, bitmap, filename, mimeType, format) != null;
        } else {
            // Here the name plays no part: the data is always JPEG at quality 100, and the result
            // is true exactly when the helper hands back the file.
            return saveBitmapToFile(bitmap, path, Bitmap.CompressFormat.JPEG) != null;
        }
    }

    /**
     * 保存Bitmap文件
     *
     * @param bitmap    Bitmap
     * @param target    保存路径文件
     * @param imageType 图片格式
     * @return 保存成功返回文件，失败返回null
     */
    private static File saveBitmapToFile(Bitmap bitmap, File target, Bitmap.CompressFormat imageType) {
        BufferedOutputStream out = null;
        try {
            final File parentFile = target.getParentFile();
            // Missing parent folders are created first; the result of mkdirs is not checked, so a
            // failure shows up as an exception from createNewFile or the stream.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            // Any file already at the target is deleted and an empty one created before writing,
            // so the old image is replaced.
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(target), DEFAULT_BUFFER_SIZE);
            // Quality 100 is the top of the 0 to 100 scale; PNG ignores it because it is lossless.
            bitmap.compress(imageType, 100, out);
            // The buffered data is flushed before returning the file, and the finally block still
            // closes the stream afterwards.
            out.flush();
            return target;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null if opening the file failed, so only a stream that was actually opened
            // gets closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so callers read null as failure.
        return null;
    }

    /**
     * 保存bitmap到Album
     *
     * @param context     应用环境
     * @param bitmap      Bitmap
     * @param fileName    图片名
     * @param mimeType    图片格式
     * @param imageFormat 图片格式
     * @return 图片文件Uri
     */
    private static Uri saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName, String mimeType, Bitmap.CompressFormat imageFormat) {
        // The same folder is given two ways: a relative path for Android Q and later, and an
        // absolute file under the image root for older releases. That file is also the one handed
        // to scanMedia.
        final String relativePath = NormalUtils.getImageRelativePath();
        final File imageRoot = NormalUtils.getImageRoot();
        final File target = new File(imageRoot, fileName);
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // From Q the MediaStore decides where the file lives from RELATIVE_PATH; before Q the DATA
        // column carries the absolute path the file is written to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        } else {
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        }
        // insert returns null when the provider refuses the row; nothing is then written and null
        // is returned.
        final Uri imageUri = contentResolver.insert(insertUri,
                values);
        if (imageUri != null) {
            BufferedOutputStream out = null;
            try {
                final OutputStream tempOut = contentResolver.openOutputStream(imageUri);
                // A null stream skips the write and leads to the null return at the end.
                if (tempOut != null) {
                    out = new BufferedOutputStream(tempOut, DEFAULT_BUFFER_SIZE);
                    bitmap.compress(imageFormat, 100, out);
                    out.flush();
                    return imageUri;
                }
            } catch (IOException e) {
                // On a write error the row inserted above is deleted, so no empty entry remains in
                // the collection.
                contentResolver.delete(imageUri, null, null);
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The scan request runs in finally, so it is sent after success and failure alike,
                // always for the absolute target path.
                scanMedia(context, target);
            }
        }
        return null;
    }

    /**
     * 保存文件到Album
     *
     * @param context 应用环境
     * @param file    需要保存的文件
     * @return 图片文件Uri
     */
    public static Uri saveFileToAlbum(Context context, File file) {
        // Stays null when the file can't be opened or the album save fails.
        Uri imageUri = null;
        // The FileInputStream is closed here too, as a null insert leaves it unread.
        try (FileInputStream inStream = new FileInputStream(file)) {
            // The file keeps its own name in the album, and its MIME type is guessed from its
            // path.
            imageUri = saveInputStreamToAlbum(context, inStream, file.getName(), NormalUtils.guessMimeType(file.getAbsolutePath())
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * 保存输入流
     *
     * @param context  应用环境
     * @param inStream 文件输入流
     * @param path     保存路径
     * @param notifyMS 是否通知相册更新
     * @return true:保存成功
     */
    public static boolean saveInputStream(Context context, InputStream inStream, File path, boolean notifyMS) {
        // Only the name and guessed MIME type of path are used here; the folder comes from
        // NormalUtils, not from path.
        if (notifyMS) {
            return saveInputStreamToAlbum(context, inStream, path.getName(), NormalUtils.guessMimeType(path.getAbsolutePath())) != null;
        } else {
            return saveInputStreamToFile(inStream, path) != null;
        }
    }

    /**
     * 保存输入流
     *
     * @param inStream 输入流
     * @param target   保存文件路径
     * @return 保存成功返回文件，失败返回null
     */
    private static File saveInputStreamToFile(InputStream inStream, File target) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            final File parentFile = target.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
            final FileOutputStream outputStream = new FileOutputStream(target);
            bufferedInputStream = new BufferedInputStream(inStream, DEFAULT_BUFFER_SIZE);
            bufferedOutputStream = new BufferedOutputStream(outputStream, DEFAULT_BUFFER_SIZE);
            int data;
            // Copies one byte per read call; the two buffers keep this from reaching the file or
            // source once per byte.
            while ((data = bufferedInputStream.read()) != -1) {
                bufferedOutputStream.write(data);
            }
            bufferedOutputStream.flush();
            return target;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered input also closes the stream the caller passed in.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存文件到Album
     *
     * @param context  应用环境
     * @param inStream 文件输入流
     * @param fileName 文件名
     * @param mimeType 文件格式
     * @return 图片文件Uri
     */
    private static Uri saveInputStreamToAlbum(Context context, InputStream inStream, String fileName, String mimeType) {
        // Same row setup as saveBitmapToAlbum: display name, MIME type and a folder whose form
        // depends on the Android release.
        final String relativePath = NormalUtils.getImageRelativePath();
        final File imageRoot = NormalUtils.getImageRoot();
        final File target = new File(imageRoot, fileName);
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        } else {
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        }
        final Uri imageUri = contentResolver.insert(insertUri,
                values);
        if (imageUri != null) {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                // The input is wrapped before the output is opened, so the finally block closes
                // the caller's stream even when no output stream is returned.
                bufferedInputStream = new BufferedInputStream(inStream, DEFAULT_BUFFER_SIZE);
                final OutputStream outputStream = contentResolver.openOutputStream(imageUri);
                if (outputStream != null) {
                    bufferedOutputStream = new BufferedOutputStream(outputStream, DEFAULT_BUFFER_SIZE);
                    int data;
                    while ((data = bufferedInputStream.read()) != -1) {
                        bufferedOutputStream.write(data);
                    }
                    bufferedOutputStream.flush();
                    return imageUri;
                }
            } catch (IOException e) {
                // A failed copy deletes the row inserted above.
                contentResolver.delete(imageUri, null, null);
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // As in saveBitmapToAlbum, the scan is requested on every path that got a non-null
                // Uri from insert.
                scanMedia(context, target);
            }
        }
        return null;
    }

    /**
     * 发送系统通知刷新相册
     *
     * @param context 应用环境
     * @param file    更新文件
     */
    private static void scanMedia(Context context, File file) {
        // Broadcasts a scan request for a file Uri built from the path, so the gallery can index
        // the file; sendBroadcast returns without waiting for the scan.
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
