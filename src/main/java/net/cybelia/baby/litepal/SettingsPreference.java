package net.cybelia.baby.litepal;

import org.litepal.crud.LitePalSupport;

/**
 * 配置表，每个键一行，值都以字符串保存。
 */
public class SettingsPreference extends LitePalSupport {

    /**
     * Each setting is one row under this key; numbers and booleans have to be turned into strings
     * before saving.
     */
    private String key;                     // 键
    private String value;                   // 值

    public SettingsPreference() {
    }

    public SettingsPreference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
