/*
 * A lazily created singleton around one Gson instance that converts objects to JSON and back. It
 * can also build List results from a hand-made ParameterizedType. Each conversion catches any
 * exception, prints it and returns null, so callers must treat null as a failed conversion.
 */
package net.cybelia.baby.util;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    private static JsonUtils mInstance = null;

    public static JsonUtils getInstance() {
        if (mInstance == null) {
            mInstance = new JsonUtils();
        }
        return mInstance;
    }

    private Gson mGson = null;

    private JsonUtils() {
        mGson = new Gson();
    }

    public String toJson(Object src) {
        try {
            return mGson.toJson(src);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T toObject(String json, Class<T> classOfT) {
        try {
            return mGson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * clz supplies the element type at runtime, and the returned List<T> is unchecked: if T
     * differs from clz, a ClassCastException shows up only later, when elements are read.
     */
    public <T> List<T> toList(String json, Class clz) {
        List<T> result = null;
        try {
            Type type = new ParameterizedTypeImpl(clz);
            result = mGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Describes List<clz> to Gson so it can build typed elements; the null owner type marks it as
     * a top-level type.
     */
    private class ParameterizedTypeImpl implements ParameterizedType {

        private Class clz;

        public ParameterizedTypeImpl(Class clz) {
            this.clz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

}
