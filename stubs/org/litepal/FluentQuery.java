// Small working replacement of org.litepal.FluentQuery (the LitePal ORM): the where/order/limit/offset
// chain that ends in find(Class), run as one parameterized SQLite query.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {

    private String[] mConditions;
    private String mOrder;
    private int mLimit = -1;
    private int mOffset;

    public FluentQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        mOrder = column;
        return this;
    }

    public FluentQuery limit(int value) {
        mLimit = value;
        return this;
    }

    /** Counts only together with a limit. */
    public FluentQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String limit = mLimit < 0 ? null : mOffset + "," + mLimit;
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(modelClass.getSimpleName(), null,
                LitePal.selection(mConditions), LitePal.args(mConditions), null, null, mOrder, limit)) {
            while (cursor.moveToNext()) {
                list.add(LitePalSupport.fromCursor(modelClass, cursor));
            }
        }
        return list;
    }
}
