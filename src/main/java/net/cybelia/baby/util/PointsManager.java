/*
 * Keeps one points balance as a float in SettingsUtils under a single key, reached through a
 * shared instance created lazily. Each read and write goes straight to storage.
 */
package net.cybelia.baby.util;

/**
 * 积分管理
 */
public class PointsManager {

    private static final String KEY_POINTS = "key_points";

    private static PointsManager mPointsManager;

    public static PointsManager getInstance() {
        if (mPointsManager == null) {
            mPointsManager = new PointsManager();
        }
        return mPointsManager;
    }

    /**
     * 奖励积分
     */
    public boolean awardPoints(int points) {
        // Adds to the stored balance with no bound check, so a negative argument lowers it.
        return SettingsUtils.putFloat(KEY_POINTS, queryPoints() + points);
    }

    /**
     * 消费积分，积分不足时不扣除
     */
    public boolean spendPoints(int points) {
        boolean result = false;
        float currentPoints = queryPoints();
        // Example: with a balance of 10, spending 15 returns false and leaves 10, while spending
        // 10 stores 0.
        if (currentPoints >= points) {
            result = SettingsUtils.putFloat(KEY_POINTS, currentPoints - points);
        }
        return result;
    }

    /**
     * 查询积分
     */
    public float queryPoints() {
        // 0 when nothing has been stored yet.
        return SettingsUtils.getFloat(KEY_POINTS, 0);
    }
}
