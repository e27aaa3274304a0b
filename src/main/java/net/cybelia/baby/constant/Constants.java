package net.cybelia.baby.constant;

import net.cybelia.baby.R;

/**
 * The app's compile-time switches and tables.
 */
public class Constants {

    /** 显示儿童音频 */
    public static final boolean DISPLAY_SOUND = true;
    /** 记录统计事件 */
    public static final boolean RECORD_UMENG_EVENT = true;
    /** 显示推荐应用 */
    public static final boolean DISPLAY_RECOMMEND_APPS = true;
    /** 设置中显示个性化广告选项 */
    public static final boolean DISPLAY_PERSONALIZED_ADS = true;
    /** 需要先评价应用才能解锁孕检和性别功能 */
    public static final boolean FORCE_RATING = true;

    public static final boolean DEFAULT_USE_WRITE_EXTERNAL_STORAGE = false;
    public static final boolean DEFAULT_AGREE_PRIVACY_POLICY = false;
    public static final boolean DEFAULT_AGREE_REQUEST_PERMISSION = false;
    public static final boolean DEFAULT_DISPLAY_ADOLESCENT_MODE = true;
    public static final boolean DEFAULT_PERSONALIZED_ADS = true;

    /** 宝宝图片, 按孕周 (1-40) 索引, 每四周一张 */
    public static final int[] BABY_IMAGE = new int[41];

    /** 宝宝身高 (cm) 和体重 (g), 按孕期天数 (1-280) 索引 */
    public static final float[][] BABY_HEIGHT_WEIGHT = new float[281][];

    /** 每周的身高 (cm) 和体重 (g), 0-40 周 */
    private static final float[][] WEEK_HEIGHT_WEIGHT = {
            {0f, 0f}, {0f, 0f}, {0f, 0f}, {0f, 0f}, {0f, 0f},
            {0.2f, 0f}, {0.4f, 0f}, {1.0f, 0.5f}, {1.6f, 1f}, {2.3f, 2f},
            {3.1f, 4f}, {4.1f, 7f}, {5.4f, 14f}, {7.4f, 23f}, {8.7f, 43f},
            {10.1f, 70f}, {11.6f, 100f}, {13.0f, 140f}, {14.2f, 190f}, {15.3f, 240f},
            {25.6f, 300f}, {26.7f, 360f}, {27.8f, 430f}, {28.9f, 501f}, {30.0f, 600f},
            {34.6f, 660f}, {35.6f, 760f}, {36.6f, 875f}, {37.6f, 1005f}, {38.6f, 1153f},
            {39.9f, 1319f}, {41.1f, 1502f}, {42.4f, 1702f}, {43.7f, 1918f}, {45.0f, 2146f},
            {46.2f, 2383f}, {47.4f, 2622f}, {48.6f, 2859f}, {49.8f, 3083f}, {50.7f, 3288f},
            {51.2f, 3462f}
    };

    /**
     * Ten pictures, one per four weeks, covering weeks 1-40.
     */
    private static final int[] BABY_IMAGE_OF_MONTH = {
            R.drawable.baby_1, R.drawable.baby_2, R.drawable.baby_3, R.drawable.baby_4, R.drawable.baby_5,
            R.drawable.baby_6, R.drawable.baby_7, R.drawable.baby_8, R.drawable.baby_9, R.drawable.baby_10
    };

    static {
        // Index 0 stays 0 (no picture). Weeks 1-4 use baby_1; week 40 uses (40 - 1) / 4 = 9, which
        // is baby_10.
        for (int week = 1; week < BABY_IMAGE.length; week++) {
            BABY_IMAGE[week] = BABY_IMAGE_OF_MONTH[(week - 1) / 4];
        }
        // A day uses the table row of its full week: days 1-6 get {0, 0}, day 7 gets row 1 and day
        // 280 gets row 40. Index 0 stays null. All seven days of a week share one array, so
        // changing one day changes that whole week.
        for (int day = 1; day < BABY_HEIGHT_WEIGHT.length; day++) {
            BABY_HEIGHT_WEIGHT[day] = WEEK_HEIGHT_WEIGHT[day / 7];
        }
    }
}
