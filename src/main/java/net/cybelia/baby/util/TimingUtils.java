/*
 * Persists the sleep timer's selected option, its delay in milliseconds and its absolute shutdown
 * time through SettingsUtils, each reading back as 0 when absent.
 */
package net.cybelia.baby.util;

public class TimingUtils {

    private static final String KEY_TIMING_POSITION = "key_timing_position";
    private static final String KEY_TIMING_DELAY = "key_timing_delay";
    private static final String KEY_TIMING_TIME = "key_timing_time";

    public static void setTimingPosition(int timingPosition) {
        SettingsUtils.putInt(KEY_TIMING_POSITION, timingPosition);
    }

    public static int getTimingPosition() {
        return SettingsUtils.getInt(KEY_TIMING_POSITION, 0);
    }

    public static void setTimingDelay(long timingDelay) {
        SettingsUtils.putLong(KEY_TIMING_DELAY, timingDelay);
    }

    public static long getTimingDelay() {
        return SettingsUtils.getLong(KEY_TIMING_DELAY, 0L);
    }

    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis() by TimingManager.
     */
    public static void setTimingTime(long timingTime) {
        SettingsUtils.putLong(KEY_TIMING_TIME, timingTime);
    }

    public static long getTimingTime() {
        return SettingsUtils.getLong(KEY_TIMING_TIME, 0L);
    }

    /**
     * A zero shutdown time makes TimingManager treat the timer as inactive.
     */
    public static void reset() {
        setTimingPosition(0);
        setTimingDelay(0L);
        setTimingTime(0L);
    }
}
