/*
 * Stores settings as string key and value rows of SettingsPreference through LitePal. Every typed
 * put converts its value with String.valueOf and goes through putString, which updates the row for
 * an existing key or saves a new one. Every typed get reads that text back through getString and
 * parses it. A missing key yields the given default, or false or 0 in the one-argument forms.
 */
package net.cybelia.baby.util;

import android.content.ContentValues;

import java.util.List;

import net.cybelia.baby.litepal.SettingsPreference;

import org.litepal.LitePal;

/**
 * 配置存储工具
 */
public class SettingsUtils {

    public static boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putDouble(String key, double value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putString(String key, String value) {
        // hasKey is checked first so an existing key is updated instead of getting a second row;
        // the check and the write are separate queries.
        if (hasKey(key)) {
            ContentValues values = new ContentValues();
            values.put("value", value);
            // True when at least one row with this key was changed.
            return LitePal.updateAll(SettingsPreference.class, values, "key = ?", key) > 0;
        } else {
            // Returns LitePal's success flag for the insert.
            return new SettingsPreference(key, value).save();
        }
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (null != value) {
            // parseBoolean gives true only for "true" in any case, so any other stored text reads
            // as false.
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    public static double getDouble(String key) {
        return getDouble(key, 0);
    }

    public static double getDouble(String key, double defaultValue) {
        String value = getString(key);
        if (null != value) {
            // Stored text that isn't a number makes parseDouble throw NumberFormatException; the
            // default applies only to missing keys.
            return Double.parseDouble(value);
        }
        return defaultValue;
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defaultValue) {
        String value = getString(key);
        if (null != value) {
            return Float.parseFloat(value);
        }
        return defaultValue;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (null != value) {
            // parseInt accepts whole numbers only, so for example "2.5" stored by putDouble throws
            // NumberFormatException here.
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue) {
        String value = getString(key);
        if (null != value) {
            return Long.parseLong(value);
        }
        return defaultValue;
    }

    public static String getString(String key) {
        // If several rows share the key, the first one returned wins.
        List<SettingsPreference> settingsPreferences = LitePal.where("key = ?", key).find(SettingsPreference.class);
        if (null != settingsPreferences && settingsPreferences.size() > 0) {
            SettingsPreference settingsPreference = settingsPreferences.get(0);
            if (null != settingsPreference) {
                return settingsPreference.getValue();
            }
        }
        return null;
    }

    /**
     * True when at least one row was deleted, false for a key that was absent.
     */
    public static boolean removeKey(String key) {
        return LitePal.deleteAll(SettingsPreference.class, "key = ?", key) > 0;
    }

    public static boolean hasKey(String key) {
        return LitePal.isExist(SettingsPreference.class, "key = ?", key);
    }
}
