/*
 * Hosts the main screen, where a tab bar of radio buttons swaps five content fragments, a popup
 * menu opens feedback, sharing, rating and settings, and a spinning disk button follows the audio
 * player. onCreate wires the listeners and builds the fragments, then checks the home tab, which
 * runs onCheckedChanged and the first fragment transaction. Player callbacks call initDisk, which
 * shows, spins or freezes the disk. Event-bus messages flag the story and education tabs until
 * those tabs are opened. A back press may first ask for a rating, then either offers a
 * stop-or-background dialog or needs a second press within two seconds.
 */
package net.cybelia.baby.activity;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ypy.eventbus.EventBus;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.app.PopupMenu;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.data.EventMessage;
import net.cybelia.baby.fragment.HomeFragment;
import net.cybelia.baby.fragment.MyFragment;
import net.cybelia.baby.fragment.NewsFragment;
import net.cybelia.baby.fragment.SoundFragment;
import net.cybelia.baby.fragment.StoryFragment;
import net.cybelia.baby.permission.PermissionAgent;
import net.cybelia.baby.update.AppUpdateAgent;
import net.cybelia.baby.util.NetworkAgent;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PlayManager;
import net.cybelia.baby.util.TimingUtils;
import net.cybelia.baby.view.FlagRadioButton;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private static final int ID_FEEDBACK = 1;
	private static final int ID_RECOMMEND_APPS = 2;
	private static final int ID_BLOCK_AD = 3;
	private static final int ID_SHARE_APP = 4;
	private static final int ID_LIKE_APP = 5;
	private static final int ID_SETTINGS = 6;
	private static final int ID_ABOUT = 7;

	/**
	 * Set once the rating dialog has been shown from onBackPressed, so this activity instance asks
	 * at most once.
	 */
	private boolean mLikeApp = false;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * show the hint.
	 */
	private long mExitTime = 0L;
	private ImageButton mBtnMenu;
	private PopupMenu mPopupMenu;
	private RadioGroup mGroupTabs;
	private RadioButton mBtnHome, mBtnSound;
	private FlagRadioButton mBtnStory, mBtnEducation;
	private HomeFragment mHomeFragment;
	private StoryFragment mStoryFragment;
	private SoundFragment mSoundFragment;
	private NewsFragment mNewsFragment;
	private MyFragment mMyFragment;
	/**
	 * Fragment now on screen; the next showFragment call hides it before another fragment is shown
	 * or added.
	 */
	private Fragment mPreFragment;
	private PermissionAgent mPermissionAgent;
	/**
	 * Latest new-content messages, kept so that opening the matching tab can store their object id
	 * and clear the tab's flag.
	 */
	private EventMessage eventEducation, eventStory;
	/**
	 * Tab positions used by showFragment(int); onCreate rewrites the sound, education and my
	 * values depending on whether the sound tab is shown, while ITEM_ID_HOME keeps the default 0.
	 */
	private static int ITEM_ID_HOME, ITEM_ID_STORY = 1, ITEM_ID_SOUND = 2, ITEM_ID_EDUCATION = 3, ITEM_ID_MY = 4;
	private ObjectAnimator mCoverAnimation;
	private ImageButton mBtnDisk, mBtnSearch;
	/**
	 * Last rotation angle reported by the cover animator; pause uses it to start the next animator
	 * from the same angle.
	 */
	private float mValueAvatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mXmPlayerManager = XmPlayerManager.getInstance(getBaseContext());

		mBtnMenu = (ImageButton) findViewById(R.id.btnMenu);
		mBtnSearch = (ImageButton) findViewById(R.id.btnSearch);
		mGroupTabs = (RadioGroup) findViewById(R.id.groupTabs);
		mBtnHome = (RadioButton) findViewById(R.id.btnHome);
		mBtnStory = (FlagRadioButton) findViewById(R.id.btnStory);
		mBtnSound = (RadioButton) findViewById(R.id.btnSound);
		mBtnEducation = (FlagRadioButton) findViewById(R.id.btnEducation);
		mBtnDisk = (ImageButton) findViewById(R.id.btnDisk);

		mGroupTabs.setOnCheckedChangeListener(this);
		mBtnMenu.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnDisk.setOnClickListener(this);

		mPermissionAgent = PermissionAgent.create(this);

		// Fragments restored from a saved state are removed, as fresh ones are added below.
		if (savedInstanceState != null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			for (Fragment fragment : mFragmentManager.getFragments()) {
				transaction.remove(fragment);
			}
			transaction.commitNow();
		}

		mHomeFragment = new HomeFragment();
		mStoryFragment = new StoryFragment();
		// With the sound tab shown, the ids run from 0 to 4; without it, education and my move
		// down to 2 and 3 and sound gets -1.
		if (Constants.DISPLAY_SOUND && mDisplaySound) {
			ITEM_ID_SOUND = 2;
			ITEM_ID_EDUCATION = 3;
			ITEM_ID_MY = 4;
			mSoundFragment = new SoundFragment();
			mSoundFragment.setArguments(6L);
		} else {
			ITEM_ID_EDUCATION = 2;
			ITEM_ID_MY = 3;
			ITEM_ID_SOUND = -1;
			mBtnSound.setVisibility(View.GONE);
		}
		mNewsFragment = new NewsFragment();
		mMyFragment = new MyFragment();

		// Checking home fires onCheckedChanged, so this must come after both the listener
		// registration and the fragment creation above.
		mBtnHome.setChecked(true);

		AppUpdateAgent.update(this, true);
		NetworkAgent.getInstance(this).registerNetwork();
		saveStartAppVersionTime();

		// The animator must exist before the player listener is added, because that listener's
		// callbacks call initDisk, which uses it.
		initCoverAnimation(0F);
		mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);
		initMenu();
		if (Constants.DISPLAY_SOUND && mDisplaySound) {
			initPlayer(true);
		}
		initDisk();
		NormalUtils.initXmDownloadManager(this);
		displayListening();
		// Events arrive in onEventMainThread until onDestroy unregisters this activity.
		EventBus.getDefault().register(this);
		displayAdolescentMode();
	}

	private void displayAdolescentMode() {
		// The config flag is cleared before the dialog is shown, so it appears once; only the
		// second button has a listener, and it opens the adolescent mode screen.
		if (mConfig.getDisplayAdolescentMode()) {
			mConfig.setDisplayAdolescentMode(false);
			showDialog(R.string.adolescent_mode, R.string.adolescent_mode_instructions, R.string.know_adolescent_mode, R.string.open_adolescent_mode,
					null, mOpenAdolescentModeListener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mPermissionAgent.onRequestPermissionsResult(requestCode);
	}

	/**
	 * Records the first launch time only while it is still 0 and the app is not rated for this
	 * version; displayForceRating counts from this time.
	 */
	private void saveStartAppVersionTime() {
		if (!mConfig.getLikeAppOfVersion() && 0L == mConfig.getStartAppVersionTime()) {
			long currentTimeMillis = System.currentTimeMillis();
			mConfig.setStartAppVersionTime(currentTimeMillis);
		}
	}

	private void createShortCut() {
		if (!mConfig.getCreateShortCut()) {
			createShortCut(false);
		}
	}

	// withNotification = true: the player shows a notification that opens MainActivity
	private void initPlayer(boolean withNotification) {
		if (withNotification) {
			Notification mNotification = XmNotificationCreater.getInstanse(this).createNotification(getApplicationContext(), MainActivity.class);
			mXmPlayerManager.init(1000, mNotification);
		} else {
			mXmPlayerManager.init();
		}
	}

	/**
	 * Toasts the album title when the player is already playing at startup, and does nothing if
	 * the track or its album is null.
	 */
	private void displayListening() {
		if (mXmPlayerManager.isPlaying()) {
			Track track = PlayManager.getPlayingTrack(getBaseContext());
			if (track != null && track.getAlbum() != null) {
				toast(getString(R.string.listening_format, track.getAlbum().getAlbumTitle()));
			}
		}
	}

	private void initMenu() {
		mPopupMenu = new PopupMenu(this);
		mPopupMenu.addItem(ID_LIKE_APP, R.drawable.ic_menu_like_app, R.string.like_app);
		mPopupMenu.addItem(ID_FEEDBACK, R.drawable.ic_menu_feedback, R.string.feedback);
		mPopupMenu.addItem(ID_SHARE_APP, R.drawable.ic_menu_share, R.string.share_app);
		mPopupMenu.addItem(ID_SETTINGS, R.drawable.ic_menu_settings, R.string.settings);
		mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a fresh animator that turns the disk one full circle from the given angle every 4000
	 * ms, linearly and with a very large repeat count; its update listener records each angle in
	 * mValueAvatar.
	 */
	private void initCoverAnimation(float values) {
		mCoverAnimation = ObjectAnimator.ofFloat(mBtnDisk, "rotation", new float[] { values, values + 360F });
		mCoverAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mValueAvatar = (Float) animation.getAnimatedValue("rotation");
			}
		});
		mCoverAnimation.setDuration(4000);
		mCoverAnimation.setInterpolator(new LinearInterpolator());
		mCoverAnimation.setRepeatCount(10000000);
	}

	/**
	 * Shows the disk only when a stored playing track id other than -1 exists, then spins it if
	 * the player is playing and freezes it if not.
	 */
	private void initDisk() {
		if (PlayManager.getPlayingTrackId(getBaseContext()) != -1) {
			mBtnDisk.setVisibility(View.VISIBLE);
			if (mXmPlayerManager.isPlaying()) {
				play();
			} else {
				pause();
			}
		} else {
			mBtnDisk.setVisibility(View.GONE);
		}
	}

	public void play() {
		mCoverAnimation.start();
	}

	/**
	 * Cancels the running animator and replaces it with one that starts at the last recorded
	 * angle, so a disk paused at 90 degrees resumes with a turn from 90 to 450 degrees.
	 */
	public void pause() {
		mCoverAnimation.setRepeatCount(0);
		mCoverAnimation.setDuration(0L);
		mCoverAnimation.cancel();
		initCoverAnimation(mValueAvatar);
	}

	@Override
	public void onBackPressed() {
		// The rating dialog comes first when the app is not rated for this version, this instance
		// has not asked yet, online ads are on and 48 hours have passed; otherwise sound playback
		// chooses between the exit dialog and the double-press exit.
		boolean mPlayMusic = Constants.DISPLAY_SOUND & mDisplaySound;
		boolean mForceRating = displayForceRating();
		if (!mConfig.getLikeAppOfVersion() && !mLikeApp && mOnlineDisplayAds && mForceRating) {
			evaluateApp(mEncourage, mComplain);
			mLikeApp = true;
		} else if (mPlayMusic) {
			exitAppWithPlayer();
		} else {
			exitApp();
		}
	}

	/**
	 * True when more than 172,800,000 ms (48 hours) have passed since the saved start time; with
	 * no saved time (0), the difference is the full current epoch time, so the result is true.
	 */
	private boolean displayForceRating() {
		long startAppVersionTime = mConfig.getStartAppVersionTime();
		long currentTimeMillis = System.currentTimeMillis();
		return 172800000L < currentTimeMillis - startAppVersionTime;
	}

	/**
	 * A press more than 2000 ms after the last recorded one shows a hint and records its time; a
	 * press at 11,500 ms after one at 10,000 ms falls inside the window and exits.
	 */
	private void exitApp() {
		if (System.currentTimeMillis() - mExitTime > 2000) {
			toast(R.string.exit_again);
			mExitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Offers three choices: exit stops playback and releases the player, background play finishes
	 * only the activity without releasing the player, and cancel just closes the dialog.
	 */
	private void exitAppWithPlayer() {
		new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint).setDialogMessage(R.string.exit_app)
				.setButton3(R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mXmPlayerManager.isPlaying()) {
							mXmPlayerManager.stop();
						}
						release();
					}
				}).setButton2(R.string.background_play, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setButton1(R.string.cancel, null).show();
	}

	private void release() {
		XmPlayerManager.release();
		TimingUtils.reset();
		finish();
	}

	/**
	 * Called by the event bus on the main thread; it stores the new-content message and flags its
	 * tab, and ignores other actions.
	 */
	public void onEventMainThread(EventMessage event) {
		if (null != event) {
			final String action = event.getAction();
			if ("event_has_new_education".equals(action)) {
				eventEducation = event;
				mBtnEducation.setHasNew(true);
			} else if ("event_has_new_story".equals(action)) {
				eventStory = event;
				mBtnStory.setHasNew(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the player listener, event bus and network registrations made in onCreate.
		mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
		EventBus.getDefault().unregister(this);
		mDisplayAds = true;
		NetworkAgent.getInstance(this).unregisterNetwork();
	}

	@Override
	public void onClick(View view) {
		if (view == mBtnMenu) {
			if (null != mPopupMenu) {
				mPopupMenu.showAsDropDown(mBtnMenu);
			}
		} else if (view == mBtnSearch) {
			SearchActivity.open(this);
		} else if (view == mBtnDisk) {
			PlayerActivity.open(this);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab shows its fragment; if a matching message has arrived, story and education also
		// clear their new flag and save the message's object id to config.
		switch (checkedId) {
		case R.id.btnHome:
			showFragment(ITEM_ID_HOME);
			break;
		case R.id.btnStory:
			showFragment(ITEM_ID_STORY);
			if (null != eventStory && "event_has_new_story".equals(eventStory.getAction())) {
				mBtnStory.setHasNew(false);
				mConfig.setNewestStoryObjectId(eventStory.getObjectId());
			}
			break;
		case R.id.btnSound:
			showFragment(ITEM_ID_SOUND);
			break;
		case R.id.btnEducation:
			showFragment(ITEM_ID_EDUCATION);
			if (null != eventEducation && "event_has_new_education".equals(eventEducation.getAction())) {
				mBtnEducation.setHasNew(false);
				mConfig.setNewestNewsObjectId(eventEducation.getObjectId());
			}
			break;
		case R.id.btnMy:
			showFragment(ITEM_ID_MY);
			break;
		}
	}

	/**
	 * Checking a button goes through onCheckedChanged, so these helpers switch tabs the same way a
	 * tap does.
	 */
	public void showStoryFragment() {
		mBtnStory.setChecked(true);
	}

	public void showSoundFragment() {
		mBtnSound.setChecked(true);
	}

	public void showEducationFragment() {
		mBtnEducation.setChecked(true);
	}

	/**
	 * Maps a tab position to its fragment by comparing it with the ITEM_ID fields in order; the
	 * search button is visible only on the sound tab.
	 */
	public void showFragment(int fragmentId) {
		if (fragmentId == ITEM_ID_HOME) {
			showFragment(mHomeFragment);
		} else if (fragmentId == ITEM_ID_STORY) {
			showFragment(mStoryFragment);
		} else if (fragmentId == ITEM_ID_SOUND) {
			showFragment(mSoundFragment);
		} else if (fragmentId == ITEM_ID_EDUCATION) {
			showFragment(mNewsFragment);
		} else if (fragmentId == ITEM_ID_MY) {
			showFragment(mMyFragment);
		}
		mBtnSearch.setVisibility(fragmentId == ITEM_ID_SOUND ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides the previous fragment and shows the target, adding it to the content container on
	 * first use, so each fragment is added once and later only hidden and shown; commit applies
	 * the transaction asynchronously.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (null != mPreFragment) {
			transaction.hide(mPreFragment);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.content, fragment);
		}
		transaction.commit();
		mPreFragment = fragment;
	}

	private XmPlayerManager mXmPlayerManager;

	/**
	 * Only stop, start and pause do anything here, and each refreshes the disk through initDisk;
	 * onError returns false.
	 */
	private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {

		@Override
		public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
		}

		@Override
		public void onSoundPrepared() {
		}

		@Override
		public void onSoundPlayComplete() {
		}

		@Override
		public void onPlayStop() {
			initDisk();
		}

		@Override
		public void onPlayStart() {
			initDisk();
		}

		@Override
		public void onPlayProgress(int currPos, int duration) {
		}

		@Override
		public void onPlayPause() {
			initDisk();
		}

		@Override
		public boolean onError(XmPlayerException exception) {
			return false;
		}

		@Override
		public void onBufferingStop() {
		}

		@Override
		public void onBufferingStart() {
		}

		@Override
		public void onBufferProgress(int percent) {
		}
	};

	/**
	 * Dispatches on the row id against the ID_ constants, then dismisses the menu after every
	 * click.
	 */
	private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (ID_FEEDBACK == id) {
				NormalUtils.feedback(MainActivity.this);
			} else if (ID_RECOMMEND_APPS == id) {
				MyAppsActivity.open(MainActivity.this);
			} else if (ID_BLOCK_AD == id) {
				displayBlockAdsOptionsDialog();
			} else if (ID_SHARE_APP == id) {
				shareApp();
			} else if (ID_LIKE_APP == id) {
				NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.baby");
			} else if (ID_SETTINGS == id) {
				SettingsActivity.open(MainActivity.this);
			} else if (ID_ABOUT == id) {
				AboutActivity.open(MainActivity.this);
			}
			mPopupMenu.dismiss();
		}

	};

	private DialogInterface.OnClickListener mOpenAdolescentModeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AdolescentModeActivity.open(MainActivity.this);
		}

	};

	/**
	 * Both rating outcomes set the like flag for this version, which stops onBackPressed from
	 * asking again and stops saveStartAppVersionTime from recording.
	 */
	private Callback mEncourage = new Callback() {

		@Override
		public void callback() {
			NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.baby");
			mConfig.setLikeAppOfVersion(true);
		}

	};

	private Callback mComplain = new Callback() {

		@Override
		public void callback() {
			NormalUtils.feedback(MainActivity.this);
			mConfig.setLikeAppOfVersion(true);
		}

	};

	public static void open(Context context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}

}
