// Replacement for the Bmob cloud SDK's query: its "server" is a folder of JSON tables, named by the
// system property bmob.data (default stubs/data/bmob/), one <Class>.json array of rows per table.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private static final Gson GSON = new Gson();

    private final Map<String, Object> mWhereEqualTo = new LinkedHashMap<>();
    private String mOrder;
    private int mLimit = 10;
    private int mSkip = 0;

    public void addWhereEqualTo(String key, Object value) {
        mWhereEqualTo.put(key, value);
    }

    /** "field" ascending, "-field" descending. */
    public void order(String order) {
        mOrder = order;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setSkip(int skip) {
        mSkip = skip;
    }

    /** Answers on the main thread, from a background thread, as over the network. */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        // the table is the simple name of the listener's type argument
        final Class<T> clazz = (Class<T>) ((ParameterizedType) listener.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> list = null;
                BmobException error = null;
                try {
                    list = find(clazz);
                } catch (Exception e) {
                    error = new BmobException(9015, clazz.getSimpleName() + ": " + e);
                }
                final List<T> result = list;
                final BmobException exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(result, exception);
                    }
                });
            }
        }).start();
    }

    private List<T> find(Class<T> clazz) throws Exception {
        File table = new File(System.getProperty("bmob.data", "stubs/data/bmob"),
                clazz.getSimpleName() + ".json");
        JsonArray rows;
        try (Reader reader = new InputStreamReader(new FileInputStream(table), StandardCharsets.UTF_8)) {
            rows = JsonParser.parseReader(reader).getAsJsonArray();
        }
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement row : rows) {
            if (matches(row.getAsJsonObject())) {
                matched.add(row.getAsJsonObject());
            }
        }
        if (mOrder != null) {
            final boolean descending = mOrder.startsWith("-");
            final String key = descending ? mOrder.substring(1) : mOrder;
            Collections.sort(matched, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int result = compareValues(a.get(key), b.get(key));
                    return descending ? -result : result;
                }
            });
        }
        List<T> list = new ArrayList<>();
        for (int i = mSkip; i < matched.size() && list.size() < mLimit; i++) {
            list.add(GSON.fromJson(matched.get(i), clazz));
        }
        return list;
    }

    // a column's JSON value equals the given value as typed: true matches true, not 1
    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Object> entry : mWhereEqualTo.entrySet()) {
            if (!GSON.toJsonTree(entry.getValue()).equals(row.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    // missing values first; numbers by value, the rest (dates "yyyy-MM-dd HH:mm:ss") as text
    private static int compareValues(JsonElement a, JsonElement b) {
        boolean aNull = a == null || a.isJsonNull();
        boolean bNull = b == null || b.isJsonNull();
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? -1 : 1);
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
