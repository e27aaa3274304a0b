package cn.bmob.v3.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class BmobManager {

    private static final String PREFS_NAME = "bmob_native_prefs";
    private static final String KEY_SECRET_KEY = "secret_key";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_HAS_KEY = "has_key";

    private static BmobManager instance;
    private SharedPreferences prefs;
    private Context context;

    private String secretKey = "";
    private String appId = "";
    private int timeInterval = 0;
    private boolean initFinished = false;

    private boolean isSecreting = false;
    private boolean isIniting = false;
    private BmobManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadFromPrefs();
    }

    public static synchronized BmobManager getInstance(Context context) {
        if (instance == null) {
            instance = new BmobManager(context);
        }
        return instance;
    }

    public static synchronized BmobManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BmobManager not initialized. Call getInstance(Context) first.");
        }
        return instance;
    }

    private void loadFromPrefs() {
        this.secretKey = prefs.getString(KEY_SECRET_KEY, "");
        this.appId = prefs.getString(KEY_APP_ID, "");
        this.timeInterval = prefs.getInt(KEY_INTERVAL, 0);
    }

    public void saveSecretKey(String key) {
        this.secretKey = key;
        prefs.edit().putString(KEY_SECRET_KEY, key).apply();
        prefs.edit().putBoolean(KEY_HAS_KEY, true).apply();
        try {
            BmobNative.SECRET_KEY = key;
        } catch (Exception e) {
        }
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public boolean hasKey() {
        return prefs.getBoolean(KEY_HAS_KEY, false) && !secretKey.isEmpty();
    }

    public void saveAppId(String id) {
        this.appId = id;
        prefs.edit().putString(KEY_APP_ID, id).apply();
    }

    public String getAppId() {
        return this.appId;
    }

    public void saveInterval(int interval) {
        this.timeInterval = interval;
        prefs.edit().putInt(KEY_INTERVAL, interval).apply();
    }

    public int getInterval() {
        return this.timeInterval;
    }

    public String getIntervalString() {
        return String.valueOf(this.timeInterval);
    }

    public void setInitFinished(boolean finished) {
        this.initFinished = finished;
    }

    public boolean isInitFinished() {
        return this.initFinished;
    }

    public void setSecreting(boolean secreting) {
        this.isSecreting = secreting;
    }

    public boolean isSecreting() {
        return this.isSecreting;
    }

    public void setIniting(boolean initing) {
        this.isIniting = initing;
    }

    public boolean isIniting() {
        return this.isIniting;
    }

    public String getClientInfo() {
        String format = "{\"caller\":\"Android\",\"ex\":{\"latitude\":0,\"longitude\":0,\"uuid\":\"%s\",\"package\":\"%s\"},\"version\":\"%s\"}";
        return String.format(format,
                UUID.randomUUID().toString(),
                "com.bmob.android.sdk",
                Build.VERSION.RELEASE);
    }

    public String getUserAgent() {
        long ts = System.currentTimeMillis() / 1000;
        return ts + "Android" + Build.VERSION.RELEASE;
    }

    public void clear() {
        this.secretKey = "";
        this.appId = "";
        this.timeInterval = 0;
        this.initFinished = false;
        this.isSecreting = false;
        this.isIniting = false;
        prefs.edit().clear().apply();
    }

    public long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public long getServerTimestamp() {
        return getCurrentTimestamp() + timeInterval;
    }
}
