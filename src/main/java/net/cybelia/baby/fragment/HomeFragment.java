/*
 * Builds the home screen of a pregnancy tracker from two stored times, the last menstruation and
 * the due date. From them it computes the elapsed days and weeks and fills the dashboard: date,
 * progress, due date, days left, size estimates, image and a weekly reminder read from a bundled
 * JSON asset. It also fetches the newest stories and news from Bmob and, when enabled, albums from
 * the Ximalaya SDK, inflating one row per item. initData is the single refresh path; it runs from
 * onCreateView and again on each update broadcast, so every list loader clears its container
 * before adding rows. One onClick handler routes all taps by comparing the view against the stored
 * fields.
 */
package net.cybelia.baby.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.BabyNameActivity;
import net.cybelia.baby.activity.BaseActivity;
import net.cybelia.baby.activity.BrowserActivity;
import net.cybelia.baby.activity.MainActivity;
import net.cybelia.baby.activity.PregnancyCheckActivity;
import net.cybelia.baby.activity.PregnancyDetailsActivity;
import net.cybelia.baby.activity.ReadNewsActivity;
import net.cybelia.baby.activity.ReadStoryActivity;
import net.cybelia.baby.activity.SetBabyBornDateActivity;
import net.cybelia.baby.activity.TrackActivity;
import net.cybelia.baby.bmob.News;
import net.cybelia.baby.bmob.PregnancyInfo;
import net.cybelia.baby.bmob.Story;
import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.data.EventMessage;
import net.cybelia.baby.litepal.LocalNews;
import net.cybelia.baby.litepal.LocalStory;
import net.cybelia.baby.litepal.NewsReadingRecord;
import net.cybelia.baby.litepal.StoryReadingRecord;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.HtmlUtils;
import net.cybelia.baby.util.JsonUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.OnlineConfigAgent;

import org.litepal.LitePal;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Configuration mConfig;

	private LinearLayout mGroupBabyInfo;
	private TextView mTextNow;
	private TextView mTextPregnantDay;
	private CircleImageView mImageBaby;
	private TextView mTextBornDay;
	private TextView mTextHasDay;
	private TextView mTextBabyWeight;
	private TextView mTextBabyHeight;
	private TextView mTextBabyHeightTitle;
	private TextView mBtnMoreStory;
	private LinearLayout mGroupTodayStory;
	private LinearLayout mGroupStory;
	private TextView mBtnMoreMusic;
	private LinearLayout mGroupTodayMusic;
	private LinearLayout mGroupMusic;
	private TextView mBtnMoreNews;
	private LinearLayout mGroupNews;
	private LinearLayout mGroupTodayNews;
	
	private Button mBtnBabyCheck;
	private Button mBtnBabyName;
	private Button mBtnBabyGender;
	private TextView mTextPregnancyInfo;
	private TextView mTextImportant;
	private TextView mBtnMoreImportant;
	private LinearLayout mGroupImportant;
	/**
	 * Elapsed pregnancy days and whole weeks, rewritten by each initData call; onClick reads
	 * mAllWeek to open the details screen for the current week.
	 */
	private int mAllWeek = 0;
	private int mAllDay = 0;
	/**
	 * Last weekly reminder that parsed; a missing asset for a later week leaves the previous
	 * object here, and it is handed to the details screen as is.
	 */
	private PregnancyInfo mPregnancyData;
	/**
	 * %s takes the week number, so week 12 reads pregnancy_info_12.json from the assets.
	 */
	private static final String PREGNANCY_INFO_JSON_FILE_PATH_FORMAT = "file:///android_asset/pregnancy_info/pregnancy_info_%s.json";
	
	/**
	 * Upper bounds on rows per home section; they also become the query limit for the Bmob lists.
	 */
	private static final int MAX_COUNT_STORY = 3;
	private static final int MAX_COUNT_MUSIC = 3;
	private static final int MAX_COUNT_NEWS = 3;
	
	/**
	 * Set by the rating callback once the market page is opened, so the next onPause clears the
	 * stored force-like flag and the unlock gate stops appearing.
	 */
	private boolean mForceLikeApp = false;
	
	/**
	 * Selects the baby-name tool: 2 opens the native name screen, and 1 or any other value opens
	 * the bundled HTML page; remote config overwrites the default in onCreateView.
	 */
	private int mBabyName = 1;
	private boolean mDisplayContentProvider = true;
	
	/**
	 * Keys of the tool buttons to show; comes from remote config, or from the bundled default
	 * array when the remote value is empty.
	 */
	private List<String> mDisplayBabyTools;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext is kept because the receiver must be unregistered on the same context it was
		// registered on, in onDestroyView.
		mConfig = Configuration.getInstance(mContext = getActivity().getBaseContext());
		mLayoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		
		mGroupBabyInfo = (LinearLayout) view.findViewById(R.id.groupBabyInfo);
		mTextNow = (TextView) view.findViewById(R.id.textNow);
		mTextPregnantDay = (TextView) view.findViewById(R.id.textPregnantDay);
		mImageBaby = (CircleImageView) view.findViewById(R.id.imageBaby);
		mTextBornDay = (TextView) view.findViewById(R.id.textBornDay);
		mTextHasDay = (TextView) view.findViewById(R.id.textHasDay);
		mTextPregnancyInfo = (TextView) view.findViewById(R.id.textPregnancyInfo);
		mTextBabyWeight = (TextView) view.findViewById(R.id.textBabyWeight);
		mTextBabyHeight = (TextView) view.findViewById(R.id.textBabyHeight);
		mTextBabyHeightTitle = (TextView) view.findViewById(R.id.textBabyHeightTitle);
		mTextImportant = (TextView) view.findViewById(R.id.textImportant);
		mBtnMoreImportant = (TextView) view.findViewById(R.id.btnMoreImportant);
		mGroupStory = (LinearLayout) view.findViewById(R.id.groupStory);
		mBtnMoreStory = (TextView) view.findViewById(R.id.btnMoreStory);
		mGroupTodayStory = (LinearLayout) view.findViewById(R.id.groupTodayStory);
		mGroupImportant = (LinearLayout) view.findViewById(R.id.groupImportant);
    	mBtnMoreMusic = (TextView) view.findViewById(R.id.btnMoreMusic);
    	mGroupTodayMusic = (LinearLayout) view.findViewById(R.id.groupTodayMusic);
    	mGroupMusic = (LinearLayout) view.findViewById(R.id.groupMusic);
    	mBtnMoreNews = (TextView) view.findViewById(R.id.btnMoreNews);
    	mGroupNews = (LinearLayout) view.findViewById(R.id.groupNews);
    	mGroupTodayNews = (LinearLayout) view.findViewById(R.id.groupTodayNews);
    	mBtnBabyCheck = (Button) view.findViewById(R.id.btnBabyCheck);
    	mBtnBabyName = (Button) view.findViewById(R.id.btnBabyName);
    	mBtnBabyGender = (Button) view.findViewById(R.id.btnBabyGender);
		
		mBtnMoreStory.setOnClickListener(this);
		mBtnMoreMusic.setOnClickListener(this);
		mImageBaby.setOnClickListener(this);
    	mBtnMoreNews.setOnClickListener(this);
    	mBtnBabyCheck.setOnClickListener(this);
    	mBtnBabyName.setOnClickListener(this);
    	mBtnBabyGender.setOnClickListener(this);
    	mTextPregnancyInfo.setOnClickListener(this);
    	mTextImportant.setOnClickListener(this);
		mBtnMoreImportant.setOnClickListener(this);
		
		// Remote config takes precedence over the resource array; the three visibility calls below
		// depend on this list being filled first.
		mDisplayBabyTools = OnlineConfigAgent.getInstance().getConfigParams("display_baby_tools");
		if (NormalUtils.isEmpty(mDisplayBabyTools)) {
			mDisplayBabyTools = Arrays.asList(getResources().getStringArray(R.array.default_display_baby_tools));
		}
		setBabyToolButtonVisibility(mBtnBabyCheck, "baby_check");
		setBabyToolButtonVisibility(mBtnBabyName, "baby_name");
		setBabyToolButtonVisibility(mBtnBabyGender, "baby_gender");
		// Remote values override the field defaults before initData runs, so the first render
		// already uses them.
		mBabyName = NormalUtils.getConfigParams("baby_name", 1);
		mDisplayContentProvider = NormalUtils.getConfigParams("display_content_provider", true);
		
		// Runs before the date check, so on a first launch the dashboard is first drawn from zero
		// times while the date picker opens on top.
		initData();
		
		long babyBornTime = mConfig.getBabyBornTime();
		long lastMenstruationTime = mConfig.getLastMenstruationTime();
		// A zero for either time means that date was never set, so the date picker opens.
		if (babyBornTime == 0 || lastMenstruationTime == 0) {
			SetBabyBornDateActivity.open(getActivity());
		}
		
		// Registered only after the first render; each matching broadcast reruns initData, and
		// onDestroyView unregisters it so it lives only as long as the view.
		IntentFilter filter = new IntentFilter();
    	filter.addAction("net.cybelia.baby.ACTION_UPDATE_BABY_BORN");
    	mContext.registerReceiver(mReceiver, filter);
    	
		return view;
	}

	/**
	 * An empty key list leaves the button with its layout visibility; otherwise the button shows
	 * only if its key is in the list.
	 */
	private void setBabyToolButtonVisibility(Button target, String key) {
		if (!NormalUtils.isEmpty(mDisplayBabyTools)) {
			target.setVisibility(mDisplayBabyTools.contains(key) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag only after the user actually went to the market keeps the gate active
		// for users who refused the rating dialog.
		if (mForceLikeApp) {
			mConfig.setForceLikeApp(false);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Recomputes every dashboard value from the current clock and the stored times, then starts
	 * the section loaders, whose rows arrive later through callbacks.
	 */
	private void initData() {
		long currentTimeMillis = System.currentTimeMillis();
		String dateFormat = getString(R.string.yyyy_MM_dd_english_date_format);
		String nowFormat = getString(R.string.today_format,
				DateFormat.format(getString(R.string.MM_dd_E_date_format), currentTimeMillis));
		mTextNow.setText(nowFormat);
		
		long lastMenstruationTime = mConfig.getLastMenstruationTime();
		
		// 孕期已过的全部天数
		mAllDay = 0;
		// A last-menstruation time equal to now or in the future keeps the count at zero instead
		// of going negative.
		if (currentTimeMillis > lastMenstruationTime) {
			mAllDay = NormalUtils.getDay(lastMenstruationTime, currentTimeMillis);
		}
		mAllWeek = mAllDay / 7;// 全部周数
		int restDay = mAllDay % 7;// 剩余天数
		String pregnantDay;
		// Picks the label by cases: 5 days gives 0 weeks rest 5, so day_format; 14 days gives 2
		// weeks rest 0, so week_format; 17 days gives 2 weeks rest 3, so pregnant_day with both
		// numbers.
		if (mAllWeek == 0 && restDay >= 0) {
			pregnantDay = getString(R.string.day_format, restDay);
		} else if (mAllWeek > 0 && restDay == 0) {
			pregnantDay = getString(R.string.week_format, mAllWeek);
		} else {
			pregnantDay = getString(R.string.pregnant_day, mAllWeek, restDay);
		}
		mTextPregnantDay.setText(pregnantDay);
		
		// 宝宝出生日期
		String babyBornDay = DateFormat.format(dateFormat, mConfig.getBabyBornTime()).toString();
		// endIndex length-1 styles everything but the last character as data and that last
		// character as the title style.
		setBabyData(mTextBornDay, babyBornDay, babyBornDay.length() - 1);
		
		// 尚有天数
		int hasDay = 280 - mAllDay;
		if (hasDay < 0) {
			mGroupBabyInfo.setVisibility(View.GONE);
		} else {
			mGroupBabyInfo.setVisibility(View.VISIBLE);
		}
		String hasDayStr = getString(R.string.day_format, hasDay);
		setBabyData(mTextHasDay, hasDayStr, hasDayStr.length() - 1);

		{// 宝宝体重
			float babyWeight = getBabyWeight(mAllDay);
			// 体重大于100时不显示小数点后的数字
			Object[] formatArgs = null;
			// The int cast truncates, so 150.6 grams shows as 150 while 45.2 keeps its fraction.
			if (babyWeight > 100) {
				formatArgs = new Object[]{(int) babyWeight};
			} else {
				formatArgs = new Object[]{babyWeight};
			}
			String babyWeightStr = getString(R.string.grams_format, formatArgs);
			setBabyData(mTextBabyWeight, babyWeightStr, babyWeightStr.length() - 1);
		}

		// 宝宝身高
		{
			String babyHeight = getString(R.string.centimeter_format, getBabyHeight(mAllDay));
			// endIndex length-2 keeps the last two characters, the unit, in the title style.
			setBabyData(mTextBabyHeight, babyHeight, babyHeight.length() - 2);
			// From week 21 on the height title switches to the second label; weeks 0 to 20 use the
			// first.
			if (mAllWeek >= 21) {
				mTextBabyHeightTitle.setText(R.string.baby_height2);
			} else {
				mTextBabyHeightTitle.setText(R.string.baby_height1);
			}
		}

		// 宝宝图片
		int babyIcon = getBabyIcon(mAllWeek);
		mImageBaby.setImageResource(babyIcon);

		// 孕期提醒
		loadPregnancyInfo(mAllWeek);
		
		// 加载故事列表
		loadStory(MAX_COUNT_STORY);
		// 加载音乐列表
		if (Constants.DISPLAY_SOUND && BaseActivity.mDisplaySound) {
			loadMusic(MAX_COUNT_MUSIC);
		}
		// 加载早教列表
		loadNews(MAX_COUNT_NEWS);
	}
	
	/**
	 * Splits the text at endIndex: characters [0, endIndex) get the data style and the rest the
	 * title style, e.g. "80天" with endIndex 2 styles "80" as data and "天" as title. Empty text or
	 * an endIndex at or past the length leaves the view unchanged.
	 */
	private void setBabyData(TextView target, String fullText, int endIndex) {
		if (!TextUtils.isEmpty(fullText) && endIndex < fullText.length()) {
			SpannableString ss = new SpannableString(fullText);
			ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.pregnant_data_text_style), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.pregnant_title_text_style), endIndex, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			target.setText(ss, TextView.BufferType.SPANNABLE);
		}
	}

	/* 
	 * 加载故事列表
	 */
	private void loadStory(int max) {
		// Delegates to the Bmob loader; rows appear only when its callback runs.
		loadStoryFromBmob(max);
	}
	
	/* 
	 * 加载早教列表
	 */
	private void loadNews(int max) {
		loadNewsFromBmob(max);
	}

	/**
	 * Picks an image by week; week 0, a week outside the table or a zero entry all fall back to
	 * baby_1.
	 */
	private int getBabyIcon(int currentWeek) {
		int iconResId = R.drawable.baby_1;
		if (currentWeek > 0 && currentWeek < Constants.BABY_IMAGE.length) {
			int res = Constants.BABY_IMAGE[currentWeek];
			if (res != 0) {
				iconResId = res;
			}
		}
		return iconResId;
	}
	
	/**
	 * Each table row, indexed by elapsed day, holds height at index 0 and weight at index 1; day
	 * 0, a day past the table or a short row all give 0.
	 */
	private float getBabyHeight(int allDay) {
		float height = 0.0f;
		if (allDay > 0 && allDay < Constants.BABY_HEIGHT_WEIGHT.length) {
			float[] heightAndWeight = Constants.BABY_HEIGHT_WEIGHT[allDay];
			if (heightAndWeight != null && heightAndWeight.length > 0) {
				height = heightAndWeight[0];
			}
		}
		return height;
	}
	
	/**
	 * Needs at least two entries in the row, since weight sits at index 1; otherwise returns 0.
	 */
	private float getBabyWeight(int allDay) {
		float weight = 0.0f;
		if (allDay > 0 && allDay < Constants.BABY_HEIGHT_WEIGHT.length) {
			float[] heightAndWeight = Constants.BABY_HEIGHT_WEIGHT[allDay];
			if (heightAndWeight != null && heightAndWeight.length > 1) {
				weight = heightAndWeight[1];
			}
		}
		return weight;
	}
	
	/**
	 * registerReceiver without a handler delivers on the main thread, so initData can touch views
	 * directly; other actions are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("net.cybelia.baby.ACTION_UPDATE_BABY_BORN".equals(intent.getAction())) {
				initData();
			}
		}
	};
	
	/**
	 * 加载孕期提醒内容
	 * @param currentWeek 当前周数
	 */
	private void loadPregnancyInfo(int currentWeek) {
		// Week 7 reads pregnancy_info_7.json through the asset URL format.
		String path = String.format(PREGNANCY_INFO_JSON_FILE_PATH_FORMAT, currentWeek);
		String pregnancyInfo = NormalUtils.readAsset(getContext(), path);
		// An empty or unreadable asset hides both reminder views, while a JSON that fails to parse
		// leaves them as they were.
		if (!TextUtils.isEmpty(pregnancyInfo)) {
			mPregnancyData = JsonUtils.getInstance().toObject(pregnancyInfo, PregnancyInfo.class);
			if (mPregnancyData != null) {
				// Each field is filtered, then rendered as HTML; an empty result hides only its
				// own view, so the two sections can show on their own.
				String babyChanged = HtmlUtils.filterHtml(mPregnancyData.getBabyChanged());
				if (!TextUtils.isEmpty(babyChanged)) {
					mTextPregnancyInfo.setText(Html.fromHtml(babyChanged));
					mTextPregnancyInfo.setVisibility(View.VISIBLE);
				} else {
					mTextPregnancyInfo.setVisibility(View.GONE);
				}
				
				String mainPoint = HtmlUtils.filterHtml(mPregnancyData.getMainPoint());
				if (!TextUtils.isEmpty(mainPoint)) {
					mTextImportant.setText(Html.fromHtml(mainPoint));
					mGroupImportant.setVisibility(View.VISIBLE);
				} else {
					mGroupImportant.setVisibility(View.GONE);
				}
			}
		} else {
			mTextPregnancyInfo.setVisibility(View.GONE);
			mGroupImportant.setVisibility(View.GONE);
		}
	}
	
    /**
     * 加载音乐列表
     */
    private void loadMusic(final int max) {
        // Requests albums of category 6, sorted by the given dimension, and shows at most max of
        // them; null albums are skipped and do not count toward max.
        Map<String, String> params = new HashMap<String, String>();
        params.put("category_id", String.valueOf(6L));
        params.put("calc_dimension", String.valueOf(mCalcDimension));// 排序的条件
        CommonRequest.getAlbumList(params, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                // A null answer or one with no albums hides the whole music section.
                if (isEmpty(albumList)) {
                	mGroupMusic.setVisibility(View.GONE);
                } else {
                	mGroupMusic.setVisibility(View.VISIBLE);
	                List<Album> albums = albumList.getAlbums();
	                // The section is already made visible before this check, so a late answer
	                // still changes visibility but adds no rows.
	                if (getActivity() == null) {
	                    return;
	                }
	                // Clearing first keeps a repeated initData from stacking old rows under new
	                // ones.
	                mGroupTodayMusic.removeAllViews();
	                int position = 0;
	                for (Album album : albums) {
	                    if (album != null) {
	                    	// Checking before inflating means position counts only the rows
	                    	// actually added, so exactly max rows show when enough albums exist.
	                    	if (position >= max) {
	                    		break;
	                    	}
	                    	View view = mLayoutInflater.inflate(R.layout.album_home_item, mGroupTodayStory, false);
	                    	ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
	                    	TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
	                    	TextView textAuthor = (TextView) view.findViewById(R.id.textAuthor);
	                    	TextView textPlayCount = (TextView) view.findViewById(R.id.textPlayCount);
	                    	TextView textTrackCount = (TextView) view.findViewById(R.id.textTrackCount);
	                    	TextView textBrand = (TextView) view.findViewById(R.id.textBrandFormat);
	                    	
	                    	textTitle.setText(album.getAlbumTitle());
	                    	Object[] authorArgs = {album.getAnnouncer().getNickname()};// 作者
	                    	textAuthor.setText(getString(R.string.author_format, authorArgs));
	                    	textPlayCount.setText(NormalUtils.formatNumber(getActivity(), album.getPlayCount()));// 播放次数
	                    	Object[] trackCountArgs = {album.getIncludeTrackCount()};// 声音数
							textTrackCount.setText(getString(R.string.track_count_format, trackCountArgs));
	                        GlideDisplayUtils.display(mContext, imgIcon, album.getCoverUrlLarge());
	                        // The provider label follows the remote display_content_provider flag
	                        // read in onCreateView.
	                        textBrand.setVisibility(mDisplayContentProvider ? View.VISIBLE : View.GONE);
	                        
	                        view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TrackActivity.open(getActivity(), album);
								}
							});
	                        view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// Returning true consumes the long press, so the normal click
									// does not also open the track list.
									displaySubscribeDialog(album);
									return true;
								}
							});
	                    	mGroupTodayMusic.addView(view);
	                    	position ++;
	                    }
	                }
                }
            }

            @Override
            public void onError(int code, String message) {
            	// Any SDK error hides the section; nothing is retried.
            	mGroupMusic.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * True for a null list, null albums or zero albums.
     */
    private boolean isEmpty(AlbumList albumList) {
        return albumList == null || albumList.getAlbums() == null
                || albumList.getAlbums().isEmpty()
                || albumList.getAlbums().size() == 0;
    }
    
    /**
     * 从后台读取故事列表
     */
    private void loadStoryFromBmob(int max) {
		// Asks Bmob for visible stories, newest update first, capped at max rows.
		BmobQuery<Story> query = new BmobQuery<>();
		query.addWhereEqualTo("visibility", true);// 只获取啟用的數據
		query.order("-updatedAt");// 按更新的时间排倒序
		query.setLimit(max);// 只获取 max 条数据
		query.findObjects(new FindListener<Story>() {
			@Override
			public void done(List<Story> list, BmobException e) {
				// As for the albums, an answer after the fragment has detached is left unshown.
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					if (list != null && list.size() > 0) {
						// The container is cleared only when new results exist; an empty answer or
						// an error hides the section but leaves the old rows inside it.
						mGroupTodayStory.removeAllViews();
						mGroupStory.setVisibility(View.VISIBLE);
						int position = 0;
						for (final Story story : list) {
							if (story != null) {
								View view = mLayoutInflater.inflate(R.layout.story_home_item, mGroupTodayStory, false);
								ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
								final TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
								TextView textBrief = (TextView) view.findViewById(R.id.textBrief);
								String imageUrl = story.getImage();
								String title = story.getTitle();
								GlideDisplayUtils.display(mContext, imgIcon, imageUrl);
								if (!TextUtils.isEmpty(title)) {
									textTitle.setText(Html.fromHtml(getString(R.string.story_title_format, title)));
								} else {
									textTitle.setText(R.string.not_available);
								}
								// Stories with a local reading record are drawn gray, unread ones
								// in the normal title color.
								if (LitePal.isExist(StoryReadingRecord.class, "objectId = ?", story.getObjectId())) {
		                    		textTitle.setTextColor(getResources().getColor(R.color.gray));
		                    	} else {
									textTitle.setTextColor(getResources().getColor(R.color.title_item_text_color));
		                    	}
								textBrief.setText(story.getBrief());
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Turns the title gray right away, so the row reads as
										// opened without waiting for a reload.
										textTitle.setTextColor(getResources().getColor(R.color.gray));
										ReadStoryActivity.open(getActivity(), story);
									}
								});
		                    	mGroupTodayStory.addView(view);
		                    	// Because of the descending order, the first row is the newest
		                    	// story; when its id differs from the stored one, the local story
		                    	// cache is deleted and an event announces the new id.
		                    	if (position == 0) {
		                    		String oldNewestStoryId = mConfig.getNewestStoryObjectId();
		                    		String newestStoryId = story.getObjectId();
		                    		if (newestStoryId != null && !newestStoryId.equals(oldNewestStoryId)) {
		                    			LitePal.deleteAll(LocalStory.class);
		                    			EventMessage eventMsg = new EventMessage("event_has_new_story", newestStoryId);
			                    		EventBus.getDefault().post(eventMsg);
		                    		}
		                    	}
		                    	position ++;
							}
						}
					} else {
						mGroupStory.setVisibility(View.GONE);
					}
				} else {
					mGroupStory.setVisibility(View.GONE);
				}
			}
		});
    }
    
    /**
     * 从后台读取早教列表
     */
    private void loadNewsFromBmob(int max) {
		BmobQuery<News> query = new BmobQuery<>();
		// News marks visibility with the integer 1, whereas Story filters on the boolean true.
		query.addWhereEqualTo("visibility", 1);// 只获取啟用的數據
		query.order("-updatedAt");// 按更新的时间排倒序
		query.setLimit(max);// 只获取 max 条数据
		query.findObjects(new FindListener<News>() {
			@Override
			public void done(List<News> list, BmobException e) {
				// As for the albums, an answer after the fragment has detached is left unshown.
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					if (list != null && list.size() > 0) {
						mGroupTodayNews.removeAllViews();
						mGroupNews.setVisibility(View.VISIBLE);
						int position = 0;
						for (final News news : list) {
							if (news != null) {
								View view = mLayoutInflater.inflate(R.layout.news_home_item, mGroupTodayNews, false);
								ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
								final TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
								TextView textBrief = (TextView) view.findViewById(R.id.textBrief);
								String imageUrl = news.getThumbnail();
								String title = news.getTitle();
								GlideDisplayUtils.display(mContext, imgIcon, imageUrl);
								if (!TextUtils.isEmpty(title)) {
									// News titles are rendered as HTML directly, without the
									// format string the story titles use.
									textTitle.setText(Html.fromHtml(title));
								} else {
									textTitle.setText(R.string.not_available);
								}
								if (LitePal.isExist(NewsReadingRecord.class, "objectId = ?", news.getObjectId())) {
		                    		textTitle.setTextColor(getResources().getColor(R.color.gray));
		                    	} else {
									textTitle.setTextColor(getResources().getColor(R.color.title_item_text_color));
		                    	}
								textBrief.setText(news.getBrief());
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										textTitle.setTextColor(getResources().getColor(R.color.gray));
										ReadNewsActivity.open(getActivity(), news);
									}
								});
		                    	mGroupTodayNews.addView(view);
		                    	// Same newest-item check as stories: a changed first id wipes the
		                    	// local news cache and posts event_has_new_education.
		                    	if (position == 0) {
		                    		String oldNewestNewsId = mConfig.getNewestNewsObjectId();
		                    		String newestNewsId = news.getObjectId();
		                    		if (newestNewsId != null && !newestNewsId.equals(oldNewestNewsId)) {
		                    			LitePal.deleteAll(LocalNews.class);
		                    			EventMessage eventMsg = new EventMessage("event_has_new_education", newestNewsId);
			                    		EventBus.getDefault().post(eventMsg);
		                    		}
		                    	}
		                    	position ++;
							}
						}
					} else {
						mGroupNews.setVisibility(View.GONE);
					}
				} else {
					mGroupNews.setVisibility(View.GONE);
				}
			}
		});
    }
    
	/**
	 * The three More buttons cast the host to MainActivity, so this fragment expects to live
	 * inside it when they are tapped.
	 */
	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();
		if (v == mBtnMoreStory) {
			((MainActivity)activity).showStoryFragment();
		} else if (v == mBtnMoreMusic) {
			((MainActivity)activity).showSoundFragment();
		} else if (v == mBtnMoreNews) {
			((MainActivity)activity).showEducationFragment();
		} else if (v == mImageBaby) {
			SetBabyBornDateActivity.open(activity);
		} else if (v == mBtnBabyCheck || v == mBtnBabyGender) {
			// 需要先评价应用才能解锁该功能
			if (mConfig.getForceLikeApp()
					&& Constants.FORCE_RATING
					&& BaseActivity.mOnlineDisplayAds
					&& (activity instanceof BaseActivity)) {
				((BaseActivity)activity).evaluateApp(R.string.unlock_new_function_message,
						R.string.encourage_label, R.string.refuse_label, mEncourage, null);
				return;
			}
			if (v == mBtnBabyCheck) {
				PregnancyCheckActivity.open(activity);
			} else if (v == mBtnBabyGender) {
				BrowserActivity.open(activity, "file:///android_asset/data/baby_gender.html", true, true, false, true);
			}
		} else if (v == mBtnBabyName) {
			// Only the value 2 opens the native screen; 1 and every other value open the bundled
			// page.
			if (mBabyName == 2) {
				BabyNameActivity.open(activity);
			} else if (mBabyName == 1) {
				babyName();
			} else {
				babyName();
			}
		} else if (v == mTextPregnancyInfo || v == mTextImportant || v == mBtnMoreImportant) {
			// Passes the current week and the last parsed reminder, which is null if no weekly
			// asset has parsed yet.
			PregnancyDetailsActivity.open(activity, mAllWeek, mPregnancyData);
		}
	}

	/**
	 * Opens the bundled baby-name page in the in-app browser with the same flags as the gender
	 * page.
	 */
	protected void babyName() {
		BrowserActivity.open(getActivity(), "file:///android_asset/data/baby_name.html", true, true, false, true);
	}
	
	/**
	 * Runs when the user accepts the rating dialog: it marks the flag for onPause, then opens this
	 * app's market listing.
	 */
	private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {
		@Override
		public void callback() {
			mForceLikeApp = true;
			NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.baby");
		}
	};
}
