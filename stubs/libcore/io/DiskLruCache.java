// Stand-in for libcore.io.DiskLruCache (a disk cache that apps copy into their source): every call is
// handed on to com.jakewharton:disklrucache 2.0.2.
package libcore.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion,
                valueCount, maxSize));
    }

    /** Null when the key has no readable entry. Keys go on in lower case, the only case the library takes. */
    public Snapshot get(String key) throws IOException {
        // Unlike libcore, keys differing only in case share one entry here.
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = mCache.get(key.toLowerCase(Locale.ROOT));
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /** Null when another edit of the key is in progress. */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = mCache.edit(key.toLowerCase(Locale.ROOT));
        return editor == null ? null : new Editor(editor);
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    public boolean isClosed() {
        return mCache.isClosed();
    }

    public void close() throws IOException {
        mCache.close();
    }

    public static final class Editor {

        private final com.jakewharton.disklrucache.DiskLruCache.Editor mEditor;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return mEditor.newOutputStream(index);
        }

        public void commit() throws IOException {
            mEditor.commit();
        }

        public void abort() throws IOException {
            mEditor.abort();
        }
    }

    public static final class Snapshot {

        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot mSnapshot;

        private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return mSnapshot.getInputStream(index);
        }

        public void close() {
            mSnapshot.close();
        }
    }
}
