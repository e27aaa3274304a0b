package net.cybelia.baby.util;

import java.util.Locale;

public class ToolUtil {

    /**
     * 格式化时间
     *
     * @param time 毫秒
     * @return "mm:ss", 一小时以上为 "h:mm:ss"
     */
    public static String formatTime(long time) {
        long seconds = time / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // e.g. 3725000 ms gives "1:02:05" and 125000 ms gives "02:05"; Locale.US keeps the
            // digits ASCII in any device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
