/*
 * Locates, installs and opens the app's SQLite database file, and runs read queries on it. One
 * shared instance chooses the storage directory once, on first use. needImportDatabase checks
 * whether the file exists and whether the version kept in Configuration matches; if not,
 * importInitDatabase copies the bundled raw resource over the file. openDatabase must run before
 * any query method, since mDatabase is null until then and again after closeDatabase.
 */
package net.cybelia.baby.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.cybelia.baby.R;
import net.cybelia.baby.config.Configuration;

public class DatabaseManager {

    private static final String DATABASE_NAME = ".baby.data";
    private static final String DATABASES_DIR = "databases";
    /**
     * Raising this value makes needImportDatabase report true on the next check, so the bundled
     * copy replaces the installed file.
     */
    private static final int CURRENT_DATABASE_VERSION = 12;
    private static final int BUFFER_SIZE = 512 * 1024;
    private static final int DB_FILE_SIZE = 5;

    private static DatabaseManager mInstance;
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private File mDataBaseDir;
    private File mDataBaseFile;

    private DatabaseManager(Context context) {
        mContext = context;
        // External storage is used only when a card is present and reports more free space than
        // DB_FILE_SIZE. Otherwise the file goes in a databases folder beside the app's files
        // directory.
        if (NormalUtils.existSDCard()) {
            long freeSDCardSize = NormalUtils.getSDCardFreeSize();
            if (freeSDCardSize > DB_FILE_SIZE) {
                File sdcard = Environment.getExternalStorageDirectory();
                File dir = new File(sdcard, "examplesoft");
                mDataBaseDir = new File(dir, "baby_training");
            } else {
                mDataBaseDir = new File(mContext.getFilesDir().getParentFile(), DATABASES_DIR);
            }
        } else {
            mDataBaseDir = new File(mContext.getFilesDir().getParentFile(), DATABASES_DIR);
        }
        mDataBaseFile = new File(mDataBaseDir, DATABASE_NAME);
    }

    public static DatabaseManager getInstance(Context context) {
        // The context from the first call is kept for the life of the instance; contexts passed
        // later are ignored.
        if (null == mInstance) {
            mInstance = new DatabaseManager(context);
        }
        return mInstance;
    }

    public void openDatabase() {
        // Reopens only when there is no handle or the previous one was closed, so repeated calls
        // reuse one connection.
        if (null == mDatabase || !mDatabase.isOpen()) {
            mDatabase = openDatabase(mDataBaseFile.getAbsolutePath());
        }
    }

    public void closeDatabase() {
        try {
            if (null != mDatabase && mDatabase.isOpen()) {
                mDatabase.close();
                mDatabase = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    private SQLiteDatabase openDatabase(String path) {
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public Cursor getAllPregnancyInfo() {
        // Selects the columns that PregnancyData(Cursor) reads, so rows from here can be turned
        // into that class.
        final String sql = "SELECT _id, week, main_point, baby_changed, mother_changed, required_reading"
                + " FROM pregnancy_info"
                + " ORDER BY week ASC;";
        return mDatabase.rawQuery(sql, null);
    }

    public Cursor getPregnancyInfoByWeek(long week) {
        String[] selectionArgs = new String[1];
        // The week is bound as a ? argument rather than concatenated into the SQL.
        selectionArgs[0] = String.valueOf(week);
        final String sql = "SELECT _id, week, main_point, baby_changed, mother_changed, required_reading"
                + " FROM pregnancy_info"
                + " where week = ?"
                + " ORDER BY week ASC;";
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public Cursor getAllPregnancyCheck() {
        final String sql = "SELECT _id, times, week, description"
                + " FROM pregnancy_check"
                + " ORDER BY week ASC;";

        return mDatabase.rawQuery(sql, null);
    }

    public boolean importInitDatabase() {
        if (!mDataBaseDir.exists()) {
            mDataBaseDir.mkdirs();
        }
        try {
            if (!mDataBaseFile.exists()) {
                mDataBaseFile.createNewFile();
            }
            // FileOutputStream truncates the existing file, so the bundled data replaces the whole
            // database. It is copied in chunks of up to 512 KiB until read reports end of stream.
            try (InputStream is = mContext.getApplicationContext().getResources().openRawResource(R.raw.baby);
                 FileOutputStream fos = new FileOutputStream(mDataBaseFile)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            }
            // Reached only after the copy finished without an exception, so a failed import
            // returns false without recording the new version.
            Configuration.getInstance(mContext).setDatabaseVersion(CURRENT_DATABASE_VERSION);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteDatabase() {
        if (mDataBaseFile.exists()) {
            return mDataBaseFile.delete();
        }
        return false;
    }

    public boolean needImportDatabase() {
        int preDatabaseVersion = Configuration.getInstance(mContext).getDatabaseVersion();
        // A stored version of 11 against 12 returns true even if the file exists, and a missing
        // file returns true whatever version is stored.
        return !mDataBaseFile.exists() || (CURRENT_DATABASE_VERSION != preDatabaseVersion);
    }


}
