package net.cybelia.baby.util;

import android.content.Context;
import android.text.format.DateUtils;

public class DateTimeUtils {

    /**
     * 格式化时长
     *
     * @param duration 毫秒
     * @return "mm:ss", 一小时以上为 "h:mm:ss"
     */
    public static String formatDuration(long duration) {
        // Same format as ToolUtil.formatTime.
        return ToolUtil.formatTime(duration);
    }

    /**
     * 距今多久, 如 "5 分钟前"; 一周以前的显示日期
     *
     * @param time 毫秒
     */
    public static String getTimeInterval(Context context, long time) {
        // MINUTE_IN_MILLIS is the smallest unit shown, so no span is given in seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
