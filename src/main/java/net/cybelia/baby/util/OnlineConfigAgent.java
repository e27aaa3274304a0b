package net.cybelia.baby.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.download.DownloadUtils2;

/**
 * 在线参数：一个JSON对象（参数名 → 值），列表参数的值以逗号分隔。
 * 最近一次取得的参数和时间保存在设置中，超过更新间隔后在后台重新获取。
 * 参数地址由系统属性或同名设置项online.config.url给出，没有地址时不获取。
 */
public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";

    public static final String KEY_ONLINE_CONFIG_URL = "online.config.url";
    private static final String KEY_CONFIG_PARAMS = "key_online_config_params";
    private static final String KEY_CONFIG_UPDATE_TIME = "key_online_config_update_time";

    /** 更新间隔：12小时 */
    private static final long UPDATE_INTERVAL = 12 * 60 * 60 * 1000L;

    private static OnlineConfigAgent mInstance;

    /** 正在后台获取 */
    private volatile boolean mUpdating = false;

    /**
     * Synchronized so two threads calling at once still share one instance.
     */
    public static synchronized OnlineConfigAgent getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineConfigAgent();
        }
        return mInstance;
    }

    private OnlineConfigAgent() {
    }

    public long getOnlineConfigUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    /**
     * 最近一次取得的参数原文，没有时为null
     */
    public String getConfigParams() {
        return SettingsUtils.getString(KEY_CONFIG_PARAMS);
    }

    public String getConfigParams(String key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }

    public int getConfigParams(String key, int defaultValue) {
        String value = getValue(key);
        if (value != null) {
            try {
                // Trimmed first, so " 5 " gives 5; "5.0" or an overflowing number falls back to
                // the default.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // 不是整数时用默认值
            }
        }
        return defaultValue;
    }

    public boolean getConfigParams(String key, boolean defaultValue) {
        String value = getValue(key);
        if (value != null) {
            value = value.trim();
            // Only true or false in any case are taken; "1" or "yes" give the default rather than
            // the false Boolean.parseBoolean would return.
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                return Boolean.parseBoolean(value);
            }
        }
        return defaultValue;
    }

    /**
     * 逗号分隔的列表，参数不存在或为空时返回null
     */
    public List<String> getConfigParams(String key) {
        String value = getValue(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // Blank items are dropped: "a, ,b," gives [a, b]; a value of only commas gives an empty
        // list, not null.
        for (String item : value.split(",")) {
            item = item.trim();
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 参数的文本值，参数不存在或不是单个值时返回null
     */
    private String getValue(String key) {
        // A read may start a fetch, but it still returns the saved value, since the fetch runs in
        // the background.
        update();
        // The saved text is parsed on every read; nothing is kept in memory.
        JsonObject params = JsonUtils.getInstance().toObject(getConfigParams(), JsonObject.class);
        if (params != null) {
            JsonElement value = params.get(key);
            // Objects, arrays and JSON null count as absent; a number or boolean comes back as its
            // text, e.g. 3 as "3".
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    /**
     * 距上次取得超过更新间隔时在后台重新获取，失败时下次读取参数再试
     */
    private void update() {
        // The system property wins over the setting of the same name.
        final String url = System.getProperty(KEY_ONLINE_CONFIG_URL, SettingsUtils.getString(KEY_ONLINE_CONFIG_URL));
        long updateTime = SettingsUtils.getLong(KEY_CONFIG_UPDATE_TIME, 0);
        // An empty url turns fetching off; an update time of 0 means never fetched, so the first
        // read fetches; mUpdating keeps a second thread from starting while one runs.
        if (TextUtils.isEmpty(url) || mUpdating || System.currentTimeMillis() - updateTime < UPDATE_INTERVAL) {
            return;
        }
        mUpdating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if (DownloadUtils2.download(url, os)) {
                    String params = new String(os.toByteArray(), StandardCharsets.UTF_8);
                    // 只保存能读出参数的内容
                    if (JsonUtils.getInstance().toObject(params, JsonObject.class) != null) {
                        SettingsUtils.putString(KEY_CONFIG_PARAMS, params);
                        // The time is saved only with usable content, so a failed or unreadable
                        // fetch is tried again on the next read.
                        SettingsUtils.putLong(KEY_CONFIG_UPDATE_TIME, System.currentTimeMillis());
                        LogUtils.i(TAG, "online config updated");
                    }
                }
                // Cleared whether or not the content was saved, so a bad fetch doesn't stop later
                // tries.
                mUpdating = false;
            }
        }).start();
    }

}
