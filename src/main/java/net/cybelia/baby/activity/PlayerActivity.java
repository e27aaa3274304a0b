/*
 * Drives a full-screen player for the track that XmPlayerManager is playing. It fills text views
 * and a round cover from that track, and it mirrors player events into a seek bar, a buffering
 * spinner and the play/pause icon. It also runs a needle-and-spinning-disc animation that follows
 * the playback state. Player events arrive through a status listener registered in onCreate and
 * removed in onDestroy, while play() and pause() rebuild and restart the two animators. Each time
 * the track changes, initPlayer refreshes the views and stores a per-album play record on a
 * background thread, using the last position kept by the progress callback.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;
import com.ypy.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.cybelia.baby.R;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.PlayRecord;
import net.cybelia.baby.util.DownloadTrackUtils;
import net.cybelia.baby.util.GaussianBlurUtil;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PlayManager;
import net.cybelia.baby.util.TimingManager;
import net.cybelia.baby.util.ToolUtil;

import org.litepal.LitePal;

/**
 * Also the click listener for every control it wires up, so onClick tells the controls apart by
 * comparing the clicked view against each field.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    //指针动画角度
    private static final int NEEDLE_RADIUS = -30;
    //指针暂停播放角度
    private static final int PAUSE_NEEDLE_RADIUS = 0;
    //动画时长
    private static final long ROTATE_TIME = 20 * 1000;
    //指针动画时长
    private static final long NEEDLE_TIME = 500;
    //动画次数
    private static final int ROTATE_COUNT = 10000000;

    /**
     * Root view whose background setBackgroundResource replaces with a blurred bitmap.
     */
    private View mGroupPlayer;

    private TextView mTextAlbumTitle;
    private SeekBar mSeekControlBar;

    private ImageButton mBtnPreSound;
    private ImageButton mBtnPlayOrPause;
    private ImageButton mBtnNextSound;

    private TextView mBtnDownload;
    private TextView mBtnTiming;
    private TextView mBtnPlayList;

    private ProgressBar mProgressControlBar;
    private TextView mTextCurrentTime;
    private TextView mTextDuration;

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private TextView mTextFavoriteCount;
    private TextView mTextCommentCount;
    private TextView mTextAlbumDesc;

    private TextView mTextBrandFormat;
    private CircleImageView mImageSoundCover;
    private ImageView mImageNeedle;
    /**
     * Pixel size read from a dimension resource. It serves as the needle's pivot in both
     * directions and as the offset applied in the layout listener.
     */
    private int mAnimationNeedleTranslationXY;

    private TimingManager mTimingManager;

    private XmPlayerManager mXmPlayerManager;

    /**
     * Latest rotation angle of the cover, written on every frame of the cover animation, so that
     * pause() can rebuild the animation starting where the disc stopped.
     */
    private float mValueAvatar;

    private ObjectAnimator mCoverAnimation;
    private ObjectAnimator mAniNeedle;
    /**
     * Last position reported by onPlayProgress. savePlayRecord stores it, and a track switch sets
     * it back to 0.
     */
    private int mCurrPos=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mGroupPlayer = findViewById(R.id.groupPlayer);

        mTextAlbumTitle = findViewById(R.id.textAlbumTitle);
        mSeekControlBar = findViewById(R.id.seekControlBar);

        mBtnPreSound = findViewById(R.id.btnPreSound);
        mBtnPlayOrPause = findViewById(R.id.btnPlayOrPause);
        mBtnNextSound = findViewById(R.id.btnNextSound);

        mBtnDownload = findViewById(R.id.btnDownload);
        mBtnTiming = findViewById(R.id.btnTiming);
        mBtnPlayList = findViewById(R.id.btnPlayList);

        mProgressControlBar = findViewById(R.id.progressControlBar);
        mTextCurrentTime = findViewById(R.id.textCurrentTime);
        mTextDuration = findViewById(R.id.textDuration);

        mBtnBack = findViewById(R.id.btnBack);
        mTextTitle = findViewById(R.id.textTitle);
        mTextFavoriteCount = findViewById(R.id.textFavoriteCount);
        mTextCommentCount = findViewById(R.id.textCommentCount);
        mTextAlbumDesc = findViewById(R.id.textAlbumDesc);

        mTextBrandFormat = findViewById(R.id.textBrandFormat);
        mImageSoundCover = findViewById(R.id.imageSoundCover);
        mImageNeedle = findViewById(R.id.imageNeedle);

        // 设置单行滚动
        mTextTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee scrolls only while the text view has focus, so the view is made focusable,
        // including in touch mode.
        mTextTitle.setFocusable(true);
        mTextTitle.setFocusableInTouchMode(true);

        // Must be read before initNeedleAnimation below, which sets the needle pivot from it.
        mAnimationNeedleTranslationXY = getResources().getDimensionPixelSize(R.dimen.animation_needle_translation_xy);

        //进度条监听
        mSeekControlBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        //图片旋转动画
        initCoverAnimation(0);
        //指针动画
        initNeedleAnimation(NEEDLE_RADIUS);
        //播放器初始化
        initPlayer();
        //设置监听器
        mBtnBack.setOnClickListener(this);
        // The status listener is registered only after both animators exist, since its callbacks
        // call play() and pause(), which use them.
        mXmPlayerManager = XmPlayerManager.getInstance(getBaseContext());
        mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);
        mImageNeedle.setOnClickListener(this);
        mBtnPreSound.setOnClickListener(this);
        mBtnPlayOrPause.setOnClickListener(this);
        mBtnNextSound.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        mBtnTiming.setOnClickListener(this);
        mBtnPlayList.setOnClickListener(this);
        //是否显示专辑来源描述信息
        boolean showAlbumContentProvider = NormalUtils.getConfigParams("display_content_provider", true);
        mTextBrandFormat.setVisibility(showAlbumContentProvider ? View.VISIBLE : View.GONE);
        //是否在播放判断
        if (mXmPlayerManager.isPlaying()) {
            // Brings the icon, needle and disc in line with the state the player was already in
            // when the screen opened.
            play();
        } else {
            pause();
        }
        //定时管理
        mTimingManager = TimingManager.getInstance(this, mBtnTiming);
        //动画绑定
        mImageNeedle.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        //通知播放记录变更
        EventBus.getDefault().post("event_play_record_change");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the player stops calling back into a
        // destroyed activity.
        mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
        mTimingManager.destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new configuration gives a new layout, so the one-shot listener is added again to
        // reposition the needle.
        mImageNeedle.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Places the needle once for each time it is registered, then unregisters itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            //调整播放指针的位置
            float translationX = mImageNeedle.getWidth() / 2 - mAnimationNeedleTranslationXY;
            float translationY = -mAnimationNeedleTranslationXY;

            // Example: a needle 100 px wide with a 20 px dimension is shifted 30 px right (100 / 2
            // - 20, integer division) and 20 px up.
            ViewHelper.setTranslationX(mImageNeedle, translationX);
            ViewHelper.setTranslationY(mImageNeedle, translationY);
            // Removed after the first call, because global layout fires on every layout pass.
            mImageNeedle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek; progress set by onPlayProgress also lands here and must
            // not send the player back.
            if (fromUser) {
                // The code treats progress as a percentage, so the target is that share of the
                // duration: progress 25 of a 200000 duration seeks to 50000.
                int seekToPosition = (mXmPlayerManager.getDuration() * progress) / 100;
                mXmPlayerManager.seekTo(seekToPosition);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onSoundPlayComplete() {
            // Only the icon and animations change here; the player itself is not told to do
            // anything.
            pause();
        }

        @Override
        public void onSoundPrepared() {
            //设置进度条可拖动
            mSeekControlBar.setEnabled(true);
            //隐藏进度条
            mProgressControlBar.setVisibility(View.GONE);
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            //图片动画初始化
            pause();
            // The new track starts at its beginning; its record takes no position of the last one.
            mCurrPos = 0;
            // Reloads the texts and cover from the new playing track and saves its play record at
            // position 0.
            initPlayer();
        }

        @Override
        public void onBufferingStart() {
            // Seeking stays blocked while buffering, until onBufferingStop or onSoundPrepared
            // enables it again.
            mSeekControlBar.setEnabled(false);
            //显示缓冲
            mProgressControlBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingStop() {
            //设置进度条可用
            mSeekControlBar.setEnabled(true);
            //关闭缓冲显示
            mProgressControlBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferProgress(int percent) {
            //缓冲百分比
            mSeekControlBar.setSecondaryProgress(percent);
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            // Kept for the next play record that savePlayRecord writes.
            mCurrPos = currPos;
            //当前播放时间
            mTextCurrentTime.setText(ToolUtil.formatTime(currPos));
            //总播放时间
            mTextDuration.setText(ToolUtil.formatTime(duration));
            int progress = 0;
            // A zero duration would divide by zero, so the bar is set to 0 instead.
            if (duration == 0) {
                mSeekControlBar.setProgress(duration);
            } else {
                // Example: at 30000 of 120000 the bar shows 25.
                progress = currPos * 100 / duration;
                mSeekControlBar.setProgress(progress);
            }
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            mProgressControlBar.setVisibility(View.GONE);
            pause();
            toast(R.string.play_error);
            return false;
        }

        @Override
        public void onPlayStop() {
            mBtnPlayOrPause.setImageResource(R.drawable.ic_play_selector);
            pause();
        }

        @Override
        public void onPlayStart() {
            play();
        }

        @Override
        public void onPlayPause() {
            pause();
        }
    };

    /**
     * Keeps one play record per album, written off the main thread. An album without a row gets a
     * new one; otherwise the existing row is overwritten with the current track, position and
     * time. The result is delivered on the main thread, and a change event is posted only when
     * something was written.
     */
    private void savePlayRecord(final Track track) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                final SubordinatedAlbum album = track.getAlbum();
                boolean state = false;
                if (track != null && album != null) {
                    final long albumId = album.getAlbumId();
                    // Tracks whose album id is not positive are not recorded, so the emitted state
                    // stays false.
                    if (albumId > 0) {
                        final String albumTitle = album.getAlbumTitle();
                        final String coverUrlLarge = album.getCoverUrlLarge();
                        final long chapterId = track.getDataId();
                        final String chapterTitle = track.getTrackTitle();
                        //查询数据库
                        boolean recordExist = LitePal.isExist(PlayRecord.class, "albumId = ?", String.valueOf(albumId));
                        // The current position comes from mCurrPos, the last value reported by
                        // onPlayProgress for this track; a switch resets it to 0.
                        PlayRecord record = new PlayRecord(albumId, albumTitle, coverUrlLarge, chapterId, chapterTitle, mCurrPos, System.currentTimeMillis());
                        if (!recordExist) {
                            //不存在时保存
                            state = record.save();
                        } else {
                            // Rows matching the album id take this record's values. The call
                            // returns how many rows changed, and only a nonzero count is treated
                            // as success.
                            int update = record.updateAll("albumId = ?", String.valueOf(albumId));
                            if (update > 0) {
                                state = true;
                            }
                        }
                    }
                }
                // Exactly one value is emitted, false when nothing was written, and then the
                // stream completes.
                emitter.onNext(state);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean state) {
                if (state) {
                    //发送数据变更通知
                    EventBus.getDefault().post("event_play_record_change");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPreSound) {
            // Previous and next go straight to the player; its switch callback then refreshes this
            // screen.
            mXmPlayerManager.playPre();
        } else if (v == mBtnPlayOrPause || v == mImageNeedle) {
            //播放暂停
            if (mXmPlayerManager.isPlaying()) {
                // The player's own start and pause callbacks, not this click, drive the icon and
                // animations.
                mXmPlayerManager.pause();
            } else {
                mXmPlayerManager.play();
            }
        } else if (v == mBtnNextSound) {
            mXmPlayerManager.playNext();
        } else if (v == mBtnDownload) {
            // Downloads the playing track the way the track rows do.
            final Track track = PlayManager.getPlayingTrack(getBaseContext());
            // Nothing happens when no track is playing.
            if (track != null) {
                XmlyDownloadManager.downloadSingleTrack(track.getDataId(), new IDoSomethingProgress<AddDownloadException>() {
                    @Override
                    public void begin() {
                    }

                    @Override
                    public void fail(AddDownloadException e) {
                        toast(R.string.download_failure);
                    }

                    @Override
                    public void success() {
                        // Once the download manager reports success, the track is also added to
                        // the app's local download list.
                        DownloadTrackUtils.addDownload(track);
                        toast(R.string.download_success);
                    }
                });
            }
        } else if (v == mBtnBack) {
            finish();
        } else if (v == mBtnTiming) {
            mTimingManager.timing();
        } else if (v == mBtnPlayList) {
            // The play list opens only while a track is playing.
            if (PlayManager.getPlayingTrack(getBaseContext()) != null) {
                PlayListActivity.open(this);
            }
        }
    }

    /**
     * Shows the track that PlayManager reports as playing and saves its play record. With no
     * playing track, the views keep their previous contents.
     */
    private void initPlayer() {
        Track track = PlayManager.getPlayingTrack(this.getBaseContext());
        if (track != null) {
            //保存播放记录
            savePlayRecord(track);
            //界面显示
            final String title = track.getTrackTitle();
            // A track without an album shows no album title, as one without an announcer.
            final String albumTitle = track.getAlbum() == null ? "" : track.getAlbum().getAlbumTitle();
            final String cover = track.getCoverUrlLarge();
            final int favoriteCount = track.getFavoriteCount();
            final int commentCount = track.getCommentCount();
            // The announcer's nickname fills the description field, empty when there is no
            // announcer.
            String albumDesc = track.getAnnouncer() == null ? "" : track.getAnnouncer().getNickname();
            mTextAlbumTitle.setText(albumTitle);
            mTextTitle.setText(title);
            String favorite = getString(R.string.favorite_count_format, favoriteCount);
            mTextFavoriteCount.setText(favorite);
            String comment = getString(R.string.comment_count_format, commentCount);
            mTextCommentCount.setText(comment);
            // The large cover URL is loaded into the round cover view.
            GlideDisplayUtils.display(this.getBaseContext(), mImageSoundCover, cover);
            mTextAlbumDesc.setText(albumDesc);
        }
    }

    private void initCoverAnimation(float valueXY) {
        // One turn from the given angle, for example 90 to 450 degrees, so a rebuilt animation
        // continues from where the disc stopped.
        mCoverAnimation = ObjectAnimator.ofFloat(mImageSoundCover, "rotation", valueXY, valueXY + 360);
        mCoverAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValueAvatar = (float) animation.getAnimatedValue("rotation");
            }
        });
        // One full turn every 20 seconds at constant speed, repeated ROTATE_COUNT times.
        mCoverAnimation.setDuration(ROTATE_TIME);
        mCoverAnimation.setInterpolator(new LinearInterpolator());
        mCoverAnimation.setRepeatCount(ROTATE_COUNT);
    }

    private void initNeedleAnimation(float fromValueXY) {
        // The end angle mirrors the start against NEEDLE_RADIUS: from -30 the needle swings to 0,
        // onto the disc, for play; from 0 it swings to -30, off the disc, for pause.
        mAniNeedle = ObjectAnimator.ofFloat(mImageNeedle, "rotation", fromValueXY, NEEDLE_RADIUS - fromValueXY);
        mAniNeedle.setDuration(NEEDLE_TIME);
        // Rotation turns around a point offset by the dimension in each direction from the needle
        // view's top-left corner.
        ViewHelper.setPivotX(mImageNeedle, mAnimationNeedleTranslationXY);
        ViewHelper.setPivotY(mImageNeedle, mAnimationNeedleTranslationXY);
    }

    public void play() {
        mBtnPlayOrPause.setImageResource(R.drawable.ic_pause_selector);
        // A fresh needle animator is built on each call, since pause() replaces it with the
        // opposite swing.
        initNeedleAnimation(NEEDLE_RADIUS);
        AnimatorSet animatorSet = new AnimatorSet();
        // The disc starts spinning only after the needle has reached it.
        animatorSet.play(mCoverAnimation).after(mAniNeedle);
        animatorSet.start();
    }

    public void pause() {
        mBtnPlayOrPause.setImageResource(R.drawable.ic_play_selector);
        initNeedleAnimation(PAUSE_NEEDLE_RADIUS);
        mAniNeedle.start();
        // The running cover animation is stopped and replaced with one starting at the last
        // recorded angle, so the next play() resumes the turn instead of jumping back to 0.
        mCoverAnimation.setRepeatCount(0);
        mCoverAnimation.setDuration(0);
        mCoverAnimation.cancel();
        initCoverAnimation(mValueAvatar);
    }

    public void setBackgroundResource(Bitmap bitmap) {
        // The bitmap is box-blurred and set as the background of the whole player group.
        mGroupPlayer.setBackground(GaussianBlurUtil.BoxBlurFilter(this.getBaseContext(), bitmap));
    }

    public static void open(Context context) {
        // Starts the player screen unconditionally.
        open(context, true);
    }

    public static void open(Context context, boolean toPlayer) {
        // When toPlayer is false, nothing is started at all.
        if (toPlayer) {
            context.startActivity(new Intent(context, PlayerActivity.class));
        }
    }
}
