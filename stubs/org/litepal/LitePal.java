// Small working replacement of org.litepal.LitePal (the LitePal ORM) over android.database.sqlite:
// the database named in assets/litepal.xml, one table per mapped class, and the calls the app makes.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LitePal {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    /** Keeps the context; the database opens on first use. */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        sContext = context.getApplicationContext();
    }

    /** Opens the database of litepal.xml and creates the tables of its mapped classes that are missing. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            String dbName = null;
            List<Class<?>> classes = new ArrayList<>();
            try (InputStream in = sContext.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        dbName = parser.getAttributeValue(null, "value");
                    } else if ("mapping".equals(parser.getName())) {
                        classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("litepal.xml: " + e, e);
            }
            // LitePal adds .db only when missing; here a dbname already ending in .db becomes
            // name.db.db.
            SQLiteDatabase db = sContext.openOrCreateDatabase(dbName + ".db", Context.MODE_PRIVATE, null);
            for (Class<?> modelClass : classes) {
                // Tables that exist stay as they are: unlike LitePal, the litepal.xml version is
                // ignored, so a new field gets no column.
                db.execSQL(LitePalSupport.createTableSql(modelClass));
            }
            sDatabase = db;
        }
        return sDatabase;
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return DatabaseUtils.queryNumEntries(getDatabase(), modelClass.getSimpleName(),
                selection(conditions), args(conditions)) > 0;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(modelClass.getSimpleName(), selection(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return getDatabase().update(modelClass.getSimpleName(), values, selection(conditions), args(conditions));
    }

    /** Saves every row in one transaction. */
    public static <T extends LitePalSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    /** conditions[0] is the where clause with '?' placeholders, the rest are its arguments. */
    static String selection(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
