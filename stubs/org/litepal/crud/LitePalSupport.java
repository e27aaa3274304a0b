// Small working replacement of org.litepal.crud.LitePalSupport (the LitePal ORM): base of the mapped
// classes, whose non-static fields are the columns of a table named after the class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePalSupport {

    private static final List<Class<?>> TYPES = Arrays.asList(int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class, String.class);

    /** Inserts this object as a new row. */
    public boolean save() {
        // Unlike LitePal, saving an object that was saved before adds a second row instead of
        // updating it, and no id is set on it.
        return LitePal.getDatabase().insert(getClass().getSimpleName(), null, toValues()) > 0;
    }

    /** Writes every column of this object into the rows that match the conditions. */
    public int updateAll(String... conditions) {
        // LitePal instead skips fields left at their default value unless setToDefault names them;
        // here zeros and nulls overwrite too.
        return LitePal.updateAll(getClass(), toValues(), conditions);
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getName();
                Object value = field.get(this);
                if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else {
                    values.putNull(name);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public static String createTableSql(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                    : type == float.class || type == Float.class || type == double.class || type == Double.class
                    ? " REAL" : " INTEGER");
        }
        return sql.append(')').toString();
    }

    /** A new object (no-arg constructor) holding the cursor's current row. */
    public static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else {
                    field.set(model, cursor.getInt(index) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The non-static fields of a column type, of the class and its superclasses. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && TYPES.contains(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
