// Stand-in for the date picker library's com.jzxiang.pickerview.data.Type: the fields a picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    /**
     * The library's enum has more types, such as ALL; this stub has only this one.
     */
    YEAR_MONTH_DAY
}
