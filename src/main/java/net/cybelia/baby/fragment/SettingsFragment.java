/*
 * Shows the app's settings screen and keeps each row in step with the stored values in
 * Configuration. onCreateView binds the views through initView(View), creates the permission and
 * timer helpers, registers a broadcast receiver for baby-born date updates, and then fills the
 * rows through initView(). Row clicks go through onClick and checkbox changes go through
 * onCheckedChanged, and both write to Configuration. The cache size is measured on the io
 * scheduler and shown on the main thread. Clearing the cache goes through a confirmation dialog
 * first. onDestroyView undoes the receiver registration, stops the timer helper and disposes the
 * pending cache-size task.
 */
package net.cybelia.baby.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.AboutActivity;
import net.cybelia.baby.activity.AdolescentModeActivity;
import net.cybelia.baby.activity.BaseActivity;
import net.cybelia.baby.activity.SetBabyBornDateActivity;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.permission.PermissionAgent;
import net.cybelia.baby.update.AppUpdateAgent;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.NotificationUtils;
import net.cybelia.baby.util.TimingManager;

public class SettingsFragment extends BaseFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The hosting activity's base context, used for Configuration, the receiver, Glide and size
     * formatting. The receiver must be unregistered through this same object.
     */
    private Context mContext;
    private View mGroupBabyBorn; // 宝宝出生日期
    private View mGroupContentTextSize; // 正文文字大小
    private View mGroupToPlayer; // 推送到播放器
    private View mGroupTiming; // 定时器
    private View mGroupNotification; // 消息通知
    private View mGroupAdolescentMode; // 青少年模式
    private View mGroupCheckUpdate; // 检查更新
    private View mGroupClearCache; // 清除缓存
    private View mGroupAbout; // 关于我们

    private TextView mTextBabyBorn; // 宝宝出生日期
    private TextView mTextContentTextSize; // 正文文字大小
    private CheckBox mCheckToPlayer;
    private TextView mTextTiming; // 定时器
    private TextView mTextVersion; // 当前版本
    private TextView mTextCacheSize; // 缓存大小

    private Configuration mConfig;
    private TimingManager mTimingManager;
    private PermissionAgent mPermissionAgent;
    /**
     * Handle to the running cache-size measurement, kept so that onDestroyView can cancel it.
     */
    private Disposable mCacheSize;

    // 文字大小选择
    private String[] mContentTextSizeOptions;

    // 个性化广告
    private View mGroupPersonalizedAds;
    private CheckBox mCheckPersonalizedAds;

    /**
     * Starts as true and is replaced in onCreateView by the "display_personalized_ads" value from
     * NormalUtils.getConfigParams. It is one of the four conditions initView() checks before
     * showing the personalized-ads row.
     */
    private boolean mDisplayPersonalizedAds = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        FragmentActivity activity = getActivity();
        // The activity's base context is stored instead of the activity itself.
        mContext = activity.getBaseContext();

        mConfig = Configuration.getInstance(mContext);

        mDisplayPersonalizedAds = NormalUtils.getConfigParams(
                "display_personalized_ads", true);

        // These labels are looked up by the stored text size index in initView() and in mCallback,
        // so that index must stay within this array's length.
        mContentTextSizeOptions = getResources().
                getStringArray(R.array.content_text_size_options);

        // Binding must come first, because TimingManager below receives mTextTiming and initView()
        // reads every bound field.
        initView(view);

        mPermissionAgent = PermissionAgent.create(this);
        mTimingManager = TimingManager.getInstance(getActivity(),
                mTextTiming);


        // register update baby born data broadcast
        IntentFilter intentFilter = new IntentFilter();
        // This is the same action string that mReceiver checks. The registration is paired with
        // the unregisterReceiver call in onDestroyView.
        intentFilter.addAction("net.cybelia.baby.ACTION_UPDATE_BABY_BORN");
        mContext.registerReceiver(mReceiver, intentFilter);

        // Fills the bound views with stored values only after the receiver and the timer helper
        // exist.
        initView();

        return view;
    }

    /**
     * Looks up every row and its value widget. It routes all row clicks to onClick and both
     * checkbox changes to onCheckedChanged, and those methods tell the sources apart by comparing
     * view identity with these fields.
     */
    private void initView(View view) {
        mGroupBabyBorn = view.findViewById(R.id.groupBabyBorn);
        mGroupContentTextSize = view.findViewById(R.id.groupContentTextSize);
        mGroupToPlayer = view.findViewById(R.id.groupToPlayer);
        mGroupTiming = view.findViewById(R.id.groupTiming);
        mGroupNotification = view.findViewById(R.id.groupNotification);
        mGroupAdolescentMode = view.findViewById(R.id.groupAdolescentMode);
        mGroupCheckUpdate = view.findViewById(R.id.groupCheckUpdate);
        mGroupClearCache = view.findViewById(R.id.groupClearCache);
        mGroupAbout = view.findViewById(R.id.groupAbout);
        mGroupPersonalizedAds = view.findViewById(R.id.groupPersonalizedAds);

        mTextBabyBorn = (TextView) view.findViewById(R.id.textBabyBorn);
        mTextContentTextSize = (TextView) view.findViewById(R.id.textContentTextSize);
        mCheckToPlayer = (CheckBox) view.findViewById(R.id.checkToPlayer);
        mTextTiming = (TextView) view.findViewById(R.id.textTiming);
        mTextVersion = (TextView) view.findViewById(R.id.textVersion);
        mTextCacheSize = (TextView) view.findViewById(R.id.textCacheSize);
        mCheckPersonalizedAds = (CheckBox) view.findViewById(R.id.checkPersonalizedAds);


        mGroupBabyBorn.setOnClickListener(this);
        mGroupContentTextSize.setOnClickListener(this);
        mGroupToPlayer.setOnClickListener(this);
        mGroupTiming.setOnClickListener(this);
        mGroupNotification.setOnClickListener(this);
        mGroupAdolescentMode.setOnClickListener(this);
        mGroupCheckUpdate.setOnClickListener(this);
        mGroupClearCache.setOnClickListener(this);
        mGroupAbout.setOnClickListener(this);
        mGroupPersonalizedAds.setOnClickListener(this);

        mCheckToPlayer.setOnCheckedChangeListener(this);
        mCheckPersonalizedAds.setOnCheckedChangeListener(this);
    }

    /**
     * Copies the stored settings into the views and decides which optional rows are visible. It
     * finishes by starting the asynchronous cache-size measurement.
     */
    private void initView() {
        initBabyBorn();

        int index = mConfig.getContentTextSizeIndex();
        // The index comes straight from Configuration and is used without a bounds check.
        mTextContentTextSize.setText(mContentTextSizeOptions[index]);

        String version = NormalUtils.getAppVersionName(getActivity());
        // A null or empty version name hides the version label entirely.
        if (!TextUtils.isEmpty(version)) {
            mTextVersion.setText(getString(R.string.app_version, version));
            mTextVersion.setVisibility(View.VISIBLE);
        } else {
            mTextVersion.setVisibility(View.GONE);
        }

        // The three sound rows are shown only when both the build constant and BaseActivity's
        // static flag are true. If either is false, all three are hidden.
        if (Constants.DISPLAY_SOUND && BaseActivity.mDisplaySound) {
            mGroupToPlayer.setVisibility(View.VISIBLE);
            mGroupTiming.setVisibility(View.VISIBLE);
            mGroupNotification.setVisibility(View.VISIBLE);
        } else {
            mGroupToPlayer.setVisibility(View.GONE);
            mGroupTiming.setVisibility(View.GONE);
            mGroupNotification.setVisibility(View.GONE);
        }

        if (Constants.DEFAULT_DISPLAY_ADOLESCENT_MODE) {
            mGroupAdolescentMode.setVisibility(View.VISIBLE);
        } else {
            mGroupAdolescentMode.setVisibility(View.GONE);
        }

        boolean toPlayer = mConfig.getToPlayer();
        // The checked-change listener was attached in initView(View), so this call fires
        // onCheckedChanged whenever the stored value differs from the layout's default. That
        // handler writes the same value back to Configuration.
        mCheckToPlayer.setChecked(toPlayer);

        boolean personalizedAds = mConfig.getPersonalizedAds();
        mCheckPersonalizedAds.setChecked(personalizedAds);

        // The row is shown only when all four flags hold. For example, with
        // mDisplayPersonalizedAds false the row stays hidden even if the other three are true.
        if (Constants.DISPLAY_PERSONALIZED_ADS &&
                BaseActivity.mDisplayAds &&
                BaseActivity.mOnlineDisplayAds &&
                mDisplayPersonalizedAds) {
            mGroupPersonalizedAds.setVisibility(View.VISIBLE);
        } else {
            mGroupPersonalizedAds.setVisibility(View.GONE);
        }

        displayCacheSize();
    }

    /**
     * Formats the stored time with the date pattern from the string resource. A time of zero or
     * less leaves the label unchanged, so nothing is shown until a date is stored. mReceiver calls
     * this again to refresh the label.
     */
    private void initBabyBorn() {
        String format = getString(R.string.yyyy_MM_dd_english_date_format);
        long time = mConfig.getBabyBornTime();
        if (time > 0) {
            mTextBabyBorn.setText(DateFormat.format(format, time));
        }
    }

    /**
     * Refreshes the date label while this view exists, so a date saved elsewhere appears without
     * recreating the fragment.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("net.cybelia.baby.ACTION_UPDATE_BABY_BORN".equals(action)) {
                initBabyBorn();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the rows bound in initView(View). A view
        // that matches none of them is ignored.
        if (v == mGroupBabyBorn) {
            SetBabyBornDateActivity.open(getActivity());
        } else if (v == mGroupCheckUpdate) {
            AppUpdateAgent.forceUpdate(getActivity());
        } else if (v == mGroupAbout) {
            AboutActivity.open(getActivity());
        } else if (v == mGroupContentTextSize) {
            FragmentActivity activity = getActivity();
            // The size dialog is provided by BaseActivity, so under any other host the click does
            // nothing. mCallback updates the label once a size has been picked.
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).displayContentTextSizeOptionsDialog(mCallback);
            }
        } else if (v == mGroupTiming) {
            mTimingManager.timing();
        } else if (v == mGroupNotification) {
            NotificationUtils.openNotificationSettings(getActivity());
        } else if (v == mGroupToPlayer) {
            // Clicking the row flips its checkbox. The resulting change reaches onCheckedChanged,
            // which stores the new value.
            boolean toPlay = mCheckToPlayer.isChecked();
            mCheckToPlayer.setChecked(!toPlay);
        } else if (v == mGroupAdolescentMode) {
            AdolescentModeActivity.open(getActivity());
        } else if (v == mGroupClearCache) {
            clearCacheDialog();
        } else if (v == mGroupPersonalizedAds) {
            // Flips the checkbox and stores the result. setChecked also fires onCheckedChanged,
            // which writes the same value once more.
            boolean personalizedAds = !mCheckPersonalizedAds.isChecked();
            mCheckPersonalizedAds.setChecked(personalizedAds);
            mConfig.setPersonalizedAds(personalizedAds);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded; the permission names and grant results are not
        // passed to the agent.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView. Disposing mCacheSize stops a late result
        // from setting text on a destroyed view.
        mContext.unregisterReceiver(mReceiver);
        mTimingManager.destroy();
        if (mCacheSize != null) {
            mCacheSize.dispose();
        }
    }

    /**
     * Handed to displayContentTextSizeOptionsDialog. It re-reads the index from Configuration
     * instead of receiving it, so the dialog must store the choice before calling back.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

        @Override
        public void callback() {
            int textSizeIndex = mConfig.getContentTextSizeIndex();
            mTextContentTextSize.setText(mContentTextSizeOptions[textSizeIndex]);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes persist on every state change, including changes made by setChecked in
        // initView() and onClick.
        if (mCheckToPlayer == buttonView) {
            mConfig.setToPlayer(isChecked);
        } else if (mCheckPersonalizedAds == buttonView) {
            mConfig.setPersonalizedAds(isChecked);
        }
    }

    /**
     * 显示缓存大小
     */
    private void displayCacheSize() {

        // Observable.just evaluates Glide.getPhotoCacheDir on the calling thread when the chain is
        // built. Only the folder walk inside map runs on the io scheduler, and the text is set
        // back on the main thread.
        mCacheSize = Observable.just(Glide.getPhotoCacheDir(mContext))
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File cacheDir) {
                        // Sums the folder's bytes and turns the total into a short, localized size
                        // string for the label.
                        long totalSize = NormalUtils.getFolderSize(cacheDir);
                        return Formatter.formatFileSize(mContext, totalSize);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String cacheSize) {
                        mTextCacheSize.setText(cacheSize);
                    }
                });
    }

    /**
     * 显示清除缓存对话框
     */
    private void clearCacheDialog() {
        // The ok button (Button2) starts clearCache(). The cancel button (Button1) has no
        // listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setDialogTitle(R.string.clear_cache)
                .setDialogMessage(R.string.clear_cache_message)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                })
                .setButton1(R.string.cancel, null)
                .show();
    }

    private void clearCache() {
        // Glide requires clearDiskCache to run off the main thread, which is why subscribeOn uses
        // the io scheduler. The result is then handled on the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Glide.get(mContext).clearDiskCache();
                emitter.onNext(true);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean cleared) {
                        // On success the label is set to the formatted size of zero bytes instead
                        // of measuring the folder again.
                        if (cleared) {
                            mTextCacheSize.setText(Formatter.formatFileSize(mContext, 0));
                            toast(mContext, R.string.clear_cache_success);
                        } else {
                            toast(mContext, R.string.clear_cache_failure);
                        }
                    }
                });
    }

}
