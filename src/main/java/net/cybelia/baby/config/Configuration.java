package net.cybelia.baby.config;

import android.content.Context;
import android.text.format.DateFormat;

import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.SettingsUtils;

/**
 * Gives named getters and setters over app settings, each tied to its own key in SettingsUtils
 * with a fixed default. Daily rewards are tracked by saving the date as a yyyy-MM-dd string and
 * comparing it with today's date. Some flags are kept per app version by adding the version code
 * to the key. The stored Context is used only to look up that version code; all reads and writes
 * go through static SettingsUtils calls.
 */
public class Configuration {
	private static final String KEY_CREATE_SHORTCUT = "key_create_shortcut";
	private static final String KEY_AWARD_POINTS_FOR_NEW_USER = "key_award_points_for_new_user";
	private static final String KEY_AWARD_POINTS_FOR_SIGN_IN = "key_award_points_for_sign_in";
	private static final String KEY_AWARD_POINTS_FOR_CLICK_ADS = "key_award_points_for_click_ads";
	private static final String KEY_ALWAYS_DISPLAY_ADS = "key_always_display_ads";
	private static final String KEY_LIKE_APP_OF_VERSION = "key_like_app_of_version";
	private static final String KEY_FORCE_LIKE_APP = "key_force_like_app";
	private static final String KEY_BABY_BORN_TIME = "key_baby_born_time";
	private static final String KEY_TO_PLAYER = "key_to_player";
	private static final String KEY_LAST_MENSTRUATION_TIME = "key_last_menstruation_time";
	private static final String KEY_NEWEST_STORY_OBJECT_ID = "key_newest_story_object_id";
	private static final String KEY_NEWEST_NEWS_OBJECT_ID = "key_newest_news_object_id";
	private static final String KEY_LAST_READ_STORY_POSITION = "key_last_read_story_position";
	private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "key_content_text_size_index";
	private static final String KEY_DATABASE_VERSION = "key_database_version";
	private static final String KEY_NO_IMAGE_WHERE_NO_WIFI = "key_no_image_where_no_wifi";

	private static final String KEY_AGREE_PRIVACY_POLICY = "key_agree_privacy_policy";
	private static final String KEY_AGREE_REQUEST_PERMISSION = "key_agree_request_permission";
	private static final String KEY_START_APP_VERSION_TIME = "key_start_app_version_time";
	private static final String KEY_START_APP_TIME = "key_start_app_time";
	private static final String KEY_ADOLESCENT_MODE = "key_adolescent_mode";
	private static final String KEY_DISPLAY_ADOLESCENT_MODE = "key_display_adolescent_mode";
	private static final String KEY_ADOLESCENT_MODE_PARENT_PASSWORD = "key_adolescent_mode_parent_password";
	private static final String KEY_OAID = "key_oaid";
	private static final String KEY_PERSONALIZED_ADS = "key_personalized_ads";

	/**
	 * The date has day granularity, so any two timestamps on the same local day format to the same
	 * string, and the daily checks flip only when the date changes.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Lazily created without locking. The first Context passed in is kept, and later getInstance
	 * calls ignore their argument.
	 */
	private static Configuration mInstance;
	private Context mContext;

	public static Configuration getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new Configuration(context);
		}
		return mInstance;
	}

	/**
	 * Public, so separate instances can exist. They still share state, because every value lives
	 * in SettingsUtils rather than in fields.
	 */
	public Configuration(Context context) {
		mContext = context;
	}

	/** 创建快捷方式 */
	public boolean setCreateShortCut(boolean b) {
		return SettingsUtils.putBoolean(KEY_CREATE_SHORTCUT, b);
	}

	public boolean getCreateShortCut() {
		return SettingsUtils.getBoolean(KEY_CREATE_SHORTCUT, false);
	}

	/** 新用户获得积分 */
	public boolean setAwardPointsForNewUser(boolean b) {
		return SettingsUtils.putBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, b);
	}

	public boolean getAwardPointsForNewUser() {
		return SettingsUtils.getBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, false);
	}

	/** 每天打开程序获得积分 */
	public boolean getAwardPointsForSignIn() {
		// Returns true when no date was stored (null) or the stored date is not today. After
		// setAwardPointsForSignIn it returns false until the local date changes.
		String dateString = SettingsUtils.getString(KEY_AWARD_POINTS_FOR_SIGN_IN);
		String todayString = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		return dateString == null || !dateString.equals(todayString);
	}

	public boolean setAwardPointsForSignIn() {
		// Stores today's date rather than a boolean, and that date is what getAwardPointsForSignIn
		// compares against.
		String dateString = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		return SettingsUtils.putString(KEY_AWARD_POINTS_FOR_SIGN_IN, dateString);
	}

	/** 每天点击广告获得积分 */
	public boolean getAwardPointsForClickAds() {
		// Works the same way as the sign-in check but uses its own key, so claiming one daily
		// award does not block the other.
		String dateString = SettingsUtils.getString(KEY_AWARD_POINTS_FOR_CLICK_ADS);
		String todayString = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		return dateString == null || !dateString.equals(todayString);
	}

	public boolean setAwardPointsForClickAds() {
		String dateString = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
		return SettingsUtils.putString(KEY_AWARD_POINTS_FOR_CLICK_ADS, dateString);
	}

	/** 总是显示广告 */
	public boolean setAlwaysDisplayAds(boolean b) {
		return SettingsUtils.putBoolean(KEY_ALWAYS_DISPLAY_ADS, b);
	}

	public boolean getAlwaysDisplayAds() {
		// Defaults to true, so ads are shown until this is explicitly set to false.
		return SettingsUtils.getBoolean(KEY_ALWAYS_DISPLAY_ADS, true);
	}

	/** 已经为当前版本打过分了 */
	public boolean setLikeAppOfVersion(boolean b) {
		// The key carries the version code. For example, version code 12 uses
		// key_like_app_of_version_12, so each new version starts from the false default again.
		return SettingsUtils.putBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), b);
	}

	public boolean getLikeAppOfVersion() {
		return SettingsUtils.getBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), false);
	}

	/** 强制去应用商店评分 */
	public boolean setForceLikeApp(boolean b) {
		return SettingsUtils.putBoolean(KEY_FORCE_LIKE_APP, b);
	}

	public boolean getForceLikeApp() {
		// Defaults to true until something sets it to false.
		return SettingsUtils.getBoolean(KEY_FORCE_LIKE_APP, true);
	}

	/** 宝宝出生时间 */
	public boolean setBabyBornTime(long value){
		return SettingsUtils.putLong(KEY_BABY_BORN_TIME, value);
	}

	public long getBabyBornTime(){
		// Returns 0 when no birth time has been saved, so 0 serves as the unset marker.
		return SettingsUtils.getLong(KEY_BABY_BORN_TIME, 0);
	}

	public boolean setToPlayer(boolean b) {
		return SettingsUtils.putBoolean(KEY_TO_PLAYER, b);
	}

	public boolean getToPlayer() {
		return SettingsUtils.getBoolean(KEY_TO_PLAYER, true);
	}

	/** 末次月经时间 */
	public boolean setLastMenstruationTime(long value){
		return SettingsUtils.putLong(KEY_LAST_MENSTRUATION_TIME, value);
	}

	public long getLastMenstruationTime(){
		// Returns 0 when never set, which matches the birth-time convention.
		return SettingsUtils.getLong(KEY_LAST_MENSTRUATION_TIME, 0);
	}

	/** 最后阅读的故事位置 */
	public boolean setLastReadStoryPosition(int position) {
		return SettingsUtils.putInt(KEY_LAST_READ_STORY_POSITION, position);
	}

	public int getLastReadStoryPosition() {
		return SettingsUtils.getInt(KEY_LAST_READ_STORY_POSITION, 0);
	}

	/** 最新的故事ID */
	public boolean setNewestStoryObjectId(String id) {
		return SettingsUtils.putString(KEY_NEWEST_STORY_OBJECT_ID, id);
	}

	public String getNewestStoryObjectId() {
		// Takes no default, so an absent id gives whatever SettingsUtils.getString returns for a
		// missing key. The sign-in check elsewhere treats that as null.
		return SettingsUtils.getString(KEY_NEWEST_STORY_OBJECT_ID);
	}

    /** 最新的资讯ID */
    public boolean setNewestNewsObjectId(String id) {
        return SettingsUtils.putString(KEY_NEWEST_NEWS_OBJECT_ID, id);
    }

    public String getNewestNewsObjectId() {
        return SettingsUtils.getString(KEY_NEWEST_NEWS_OBJECT_ID);
    }

	/** 正文字体大小索引 */
	public int getContentTextSizeIndex() {
		// With no saved choice, size index 2 is used.
		return SettingsUtils.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, 2);
	}

	public boolean setContentTextSizeIndex(int index) {
		return SettingsUtils.putInt(KEY_CONTENT_TEXT_SIZE_INDEX, index);
	}

	/** 数据库版本号 */
	public int getDatabaseVersion() {
		// Returns 0 until a version is recorded, so any positive stored version compares as newer
		// than the fresh-install value.
		return SettingsUtils.getInt(KEY_DATABASE_VERSION, 0);
	}

	public boolean setDatabaseVersion(int value) {
		return SettingsUtils.putInt(KEY_DATABASE_VERSION, value);
	}

	/** 当没有WIFI时不显示图片 */
	public boolean setNoImageWhereNoWifi(boolean b) {
		return SettingsUtils.putBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, b);
	}

	public boolean getNoImageWhereNoWifi() {
		return SettingsUtils.getBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, false);
	}

	/** 是否同意隐私政策 */
	public boolean getAgreePrivacyPolicy() {
		// The default comes from Constants, so a build can change it without touching this class.
		return SettingsUtils.getBoolean(KEY_AGREE_PRIVACY_POLICY, Constants.DEFAULT_AGREE_PRIVACY_POLICY);
	}

	public boolean setAgreePrivacyPolicy(boolean b) {
		return SettingsUtils.putBoolean(KEY_AGREE_PRIVACY_POLICY, b);
	}

	/** 是否同意请求系统权限 */
	public boolean getAgreeRequestPermission() {
		return SettingsUtils.getBoolean(KEY_AGREE_REQUEST_PERMISSION, Constants.DEFAULT_AGREE_REQUEST_PERMISSION);
	}

	public boolean setAgreeRequestPermission(boolean b) {
		return SettingsUtils.putBoolean(KEY_AGREE_REQUEST_PERMISSION, b);
	}

	/** 启动应用程序的时间，每个版本单独记录 */
	public boolean setStartAppVersionTime(long value){
		// Keyed per version with the same suffix scheme as the rating flag. After an upgrade it
		// reads 0 until it is set again.
		return SettingsUtils.putLong(KEY_START_APP_VERSION_TIME + "_" + NormalUtils.getAppVersionCode(mContext), value);
	}

	public long getStartAppVersionTime(){
		return SettingsUtils.getLong(KEY_START_APP_VERSION_TIME + "_" + NormalUtils.getAppVersionCode(mContext), 0);
	}

	/** 启动应用程序的时间 */
	public boolean setStartAppTime(long value){
		// Has no version suffix, so unlike setStartAppVersionTime this value carries over across
		// upgrades.
		return SettingsUtils.putLong(KEY_START_APP_TIME, value);
	}

	public long getStartAppTime(){
		return SettingsUtils.getLong(KEY_START_APP_TIME, 0);
	}

	/** 是否显示青少年模式 */
	public boolean setDisplayAdolescentMode(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_DISPLAY_ADOLESCENT_MODE, enabled);
	}

	public boolean getDisplayAdolescentMode() {
		// The default comes from Constants.DEFAULT_DISPLAY_ADOLESCENT_MODE, separate from whether
		// the mode itself is on.
		return SettingsUtils.getBoolean(KEY_DISPLAY_ADOLESCENT_MODE, Constants.DEFAULT_DISPLAY_ADOLESCENT_MODE);
	}

	/** 青少年模式 */
	public boolean setAdolescentMode(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_ADOLESCENT_MODE, enabled);
	}

	public boolean getAdolescentMode() {
		// The mode is off until it is explicitly enabled.
		return SettingsUtils.getBoolean(KEY_ADOLESCENT_MODE, false);
	}

	/** 青少年模式家长密码 */
	public boolean setAdolescentModeParentPassword(String password) {
		// The password is written as the exact string given, and getAdolescentModeParentPassword
		// returns that same string for comparison.
		return SettingsUtils.putString(KEY_ADOLESCENT_MODE_PARENT_PASSWORD, password);
	}

	public String getAdolescentModeParentPassword() {
		return SettingsUtils.getString(KEY_ADOLESCENT_MODE_PARENT_PASSWORD);
	}

	/** OAID */
	public boolean setOaid(String oaid) {
		return SettingsUtils.putString(KEY_OAID, oaid);
	}

	public String getOaid() {
		return SettingsUtils.getString(KEY_OAID);
	}

	/** 是否个性化广告 */
	public boolean setPersonalizedAds(boolean enabled) {
		return SettingsUtils.putBoolean(KEY_PERSONALIZED_ADS, enabled);
	}

	public boolean getPersonalizedAds() {
		// With nothing stored, the default comes from Constants.DEFAULT_PERSONALIZED_ADS.
		return SettingsUtils.getBoolean(KEY_PERSONALIZED_ADS, Constants.DEFAULT_PERSONALIZED_ADS);
	}
}
