/*
 * Holds one search keyword with its update time in seconds, which DEFAULT_ORDER_DESC sorts newest
 * first. Both constructors stamp the time.
 */
package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 搜索关键字记录表。
 */
public class Keyword extends LitePalSupport {

    public static final String COLUMN_KEYWORD = "keyword";
    public static final String DEFAULT_ORDER_DESC = "updatedAt desc";

    /**
     * Seconds, not milliseconds: a currentTimeMillis of 1700000000999 divides to 1700000000,
     * dropping the remainder.
     */
    private long updatedAt;                 // 更新时间（秒）
    private String keyword;                 // 关键字

    /**
     * Even the empty constructor stamps the time, so a keyword set later through the setter still
     * carries a timestamp.
     */
    public Keyword() {
        this.updatedAt = System.currentTimeMillis() / 1000;
    }

    public Keyword(String keyword) {
        this.keyword = keyword;
        this.updatedAt = System.currentTimeMillis() / 1000;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "Keyword [keyword=" + keyword + ", updatedAt=" + updatedAt + "]";
    }

}
