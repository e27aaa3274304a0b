/*
 * Provides a shared activity base that sets up configuration, remote parameters, ad managers and
 * the points balance in onCreate, then decides through static flags whether ads and sound are
 * shown. onCreate must run first, because the ad gates, dialogs and points spending all read the
 * fields it fills. The display flags are static, so they are shared by every subclass in the
 * process, and a choice made in one activity's dialog changes ad loading in all of them. It also
 * supplies helpers for dialogs, sharing, shortcuts, launching other apps, saving images and
 * clickable links in text.
 */
package net.cybelia.baby.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.cybelia.baby.R;
import net.cybelia.baby.ad.BannerAdManager;
import net.cybelia.baby.ad.InterstitialAdManager;
import net.cybelia.baby.ad.MyNativeAdManager;
import net.cybelia.baby.ad.NativeAdManager;
import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.data.ShareData;
import net.cybelia.baby.util.DownloadUtils;
import net.cybelia.baby.fragment.ShareFragment;
import net.cybelia.baby.util.LogUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PointsManager;
import net.cybelia.baby.util.ShortcutUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * Process-wide ad switch. Once it is false, initAdsParams no longer reloads it from mConfig,
     * so it stays false for every later activity until the process restarts.
     */
    public static boolean mDisplayAds = true;
    /**
     * Holds the result of displayDelayAds, recomputed in each onCreate. Every ad loader requires
     * it.
     */
    public static boolean mDisplayDelayAds = true;
    /**
     * Recomputed from mBlockSoundChannel in each onCreate: true unless the install channel is
     * listed there.
     */
    public static boolean mDisplaySound = false;

    /**
     * Set by initAdsParams to false when the install channel appears in mBlockAdsChannel. Gates
     * all ad loading and the ad container's visibility.
     */
    public static boolean mOnlineDisplayAds = true;
    /**
     * Extra gate that only loadNativeAD checks, derived from mBlockNativeAdsChannel.
     */
    public static boolean mOnlineDisplayNativeAds = true;

    protected Configuration mConfig;
    protected LayoutInflater mLayoutInflater;
    protected FragmentManager mFragmentManager;

    /**
     * 应用下载地址
     */
    protected String mDownloadUrl;

    /**
     * Cached balance from mPointsManager. It is read in onCreate and after each spendPoints
     * attempt, and it drives the pre-check in spendPoints and the dialog title.
     */
    protected float mTotalPoints = 0;
    /**
     * Points needed to hide ads for the current process only (dialog option 0). Overridden by the
     * remote parameter in initOnlineParams.
     */
    protected int mAdSpendAmount = 1;
    /**
     * Points needed to hide ads permanently (dialog option 1), which is also stored in mConfig.
     */
    protected int mAdAlwaysSpendAmount = 2000;

    /**
     * Comma-separated channel lists read from remote parameters. The initAdsParams checks test
     * them with a substring match.
     */
    protected String mBlockAdsChannel;
    protected String mBlockNativeAdsChannel;
    protected String mBlockSoundChannel;

    //=======================ad: begin========================
    protected InterstitialAdManager mInterstitialAdManager;
    protected NativeAdManager mNativeAdsManager;
    protected BannerAdManager mBannerAdManager;
    protected MyNativeAdManager mMyNativeAdManager;
    //=======================ad: end========================

    protected PointsManager mPointsManager;

    /**
     * Replaced by the concrete class's simple name in onCreate. It is used as the log tag and as
     * the prefix of the share fragment tag.
     */
    public String mTag = "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each subclass gets its own tag, so share dialogs from different activity classes do not
        // replace one another.
        mTag = getClass().getSimpleName();

        mConfig = Configuration.getInstance(getBaseContext());
        mLayoutInflater = LayoutInflater.from(getBaseContext());

        //=======================ad: begin========================
        mInterstitialAdManager = new InterstitialAdManager(this);
        // The managers are built before any load call can run, so the null checks in the load and
        // destroy helpers only matter if those are called before onCreate.
        mNativeAdsManager = new NativeAdManager(this);
        mBannerAdManager = new BannerAdManager(this);
        mMyNativeAdManager = new MyNativeAdManager(this);
        //=======================ad: end========================

        mFragmentManager = getSupportFragmentManager();
        mPointsManager = PointsManager.getInstance();
        // The balance is read once here and refreshed only by spendPoints. Changes made elsewhere
        // appear on the next onCreate.
        mTotalPoints = mPointsManager.queryPoints();

        // Must come before initAdsParams, which reads the block lists filled here.
        initOnlineParams();
        // 加载广告参数
        initAdsParams();

        // Any activity receiving this broadcast finishes itself, which lets one broadcast close
        // every open activity built on this class.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.cybelia.baby.android.ACTION_EXIT_APP");
        // Paired with unregisterReceiver in onDestroy. Registering more than once per instance, or
        // skipping that call, would leave the receiver registered with the context.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Each value comes from NormalUtils.getConfigParams with the given default. With the defaults,
     * every channel in the built-in lists has ads, native ads and sound blocked until remote
     * values override them.
     */
    private void initOnlineParams(){
        mDownloadUrl = NormalUtils.getConfigParams("download_url", "http://www.appsite.example/net.cybelia.baby.html");
        mAdSpendAmount = NormalUtils.getConfigParams("ad_spend_amount", 1);
        mAdAlwaysSpendAmount = NormalUtils.getConfigParams("ad_always_spend_amount", 2000);

        mBlockAdsChannel = NormalUtils.getConfigParams("block_ads29",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,honor,gionee,coolpad,nubia,letv,other");
        mBlockNativeAdsChannel = NormalUtils.getConfigParams("block_native_ads",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,honor,gionee,coolpad,nubia,letv,other");

        mBlockSoundChannel = NormalUtils.getConfigParams("block_sound",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,honor,gionee,coolpad,nubia,letv,other");
    }

    /**
     * The order matters: the persisted "always display" flag, then the two-day delay, then the
     * three channel checks, each of which is recomputed on every call.
     */
    private void initAdsParams(){
        // Only reloads from mConfig while still true, so a false set by the one-time block option
        // in this process is not undone by opening another activity.
        if (mDisplayAds) {
            mDisplayAds = mConfig.getAlwaysDisplayAds();
        }

        mDisplayDelayAds = displayDelayAds();

        String channel = NormalUtils.getChannel(getBaseContext());
        // contains is a plain substring test on the whole list rather than a split on commas. Any
        // channel string that occurs inside the list therefore matches, and an empty channel or
        // empty list always leaves ads on.
        if(!TextUtils.isEmpty(mBlockAdsChannel) && !TextUtils.isEmpty(channel)
                && mBlockAdsChannel.contains(channel)){
            mOnlineDisplayAds = false;
        }else {
            mOnlineDisplayAds = true;
        }
        if(!TextUtils.isEmpty(mBlockNativeAdsChannel) && !TextUtils.isEmpty(channel)
                && mBlockNativeAdsChannel.contains(channel)){
            mOnlineDisplayNativeAds = false;
        }else {
            mOnlineDisplayNativeAds = true;
        }
        if(!TextUtils.isEmpty(mBlockSoundChannel) && !TextUtils.isEmpty(channel)
                && mBlockSoundChannel.contains(channel)){
            mDisplaySound = false;
        }else {
            mDisplaySound = true;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("net.cybelia.baby.android.ACTION_EXIT_APP".equals(intent.getAction())){
                BaseActivity.this.finish();
            }
        }
    };

    /**
     * A link span that forwards taps to a listener. Its onClick(View) satisfies both ClickableSpan
     * and View.OnClickListener with one method. The listener must not be null, because onClick
     * calls it directly.
     */
    protected static class Clickable extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener mListener;
        private boolean mUnderlineText = true;

        public Clickable(View.OnClickListener listener) {
            this(listener, true);
        }

        public Clickable(View.OnClickListener listener, boolean underlineText) {
            mListener = listener;
            mUnderlineText = underlineText;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * super applies the link color and underline from the TextView's style, and the next line
         * then overrides only the underline according to the flag given to the constructor.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(mUnderlineText);
        }
    }

    /**
     * No-argument hook that dialogs call back into once the user has acted.
     */
    public interface Callback {
        void callback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate. It assumes onCreate completed, because otherwise
        // the receiver was never registered.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //=======================ad: begin========================

    public void loadInterstitialAD() {
        // Interstitial and banner ads need three gates: the user or persisted switch, the channel
        // block list, and the two-day delay since first start.
        if(mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds){
            if(mInterstitialAdManager != null){
                mInterstitialAdManager.loadAD();
            }
        }
    }

    public void loadBannerAD(){
        loadBannerAD(null);
    }

    /**
     * A null container is passed straight to the manager, which decides where the banner goes in
     * that case.
     */
    public void loadBannerAD(final FrameLayout bannerContainer) {
        if(mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds){
            if(mBannerAdManager != null){
                mBannerAdManager.loadAD(bannerContainer);
            }
        }
    }

    public void loadNativeAD(){
        loadNativeAD(null);
    }

    /**
     * 加载原生广告
     *
     * @param focusAdContainer 重点广告容器
     */
    public void loadNativeAD(final FrameLayout focusAdContainer) {
        // Unlike the other loaders, this one also checks the native-ad channel block list.
        if(mDisplayAds && mOnlineDisplayAds && mOnlineDisplayNativeAds && mDisplayDelayAds){
            if(mNativeAdsManager != null){
                mNativeAdsManager.loadAD(focusAdContainer);
            }
        }
    }

    public void loadMyNativeAD(){
        loadMyNativeAD(null);
    }

    /**
     * 加载我的原生广告
     *
     * @param focusAdContainer 重点广告容器
     */
    public void loadMyNativeAD(final FrameLayout focusAdContainer) {
        // Uses the same three gates as the banner, without the native-ad channel check.
        if(mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds){
            if(mMyNativeAdManager != null){
                mMyNativeAdManager.loadAD(focusAdContainer);
            }
        }
    }

    public void destroyInterstitialAD(){
        if(mInterstitialAdManager != null){
            mInterstitialAdManager.destroy();
        }
    }

    public void destroyNativeAD(){
        if(mNativeAdsManager != null){
            mNativeAdsManager.destroy();
        }
    }

    public void destroyBannerAD(){
        if(mBannerAdManager != null){
            mBannerAdManager.destroy();
        }
    }

    //=======================ad: end========================

    /**
     * 保存应用启动的时间
     */
    protected void saveStartAppTime() {
        // Treats 0 as "never saved", so only the first launch is recorded and later calls keep the
        // original time.
        long oldTime = mConfig.getStartAppTime();
        if (oldTime == 0) {
            long startAppTime = System.currentTimeMillis();
            mConfig.setStartAppTime(startAppTime);
        }
    }

    /**
     * 延迟显示广告
     *
     * @return boolean
     */
    protected boolean displayDelayAds() {
        // Example: a start time saved 49 hours ago gives a difference of 176,400,000 ms, which is
        // above 172,800,000 (48 h), so it returns true. If no start time was ever saved,
        // getStartAppTime gives 0, the difference is the current epoch time, and the result is
        // true.
        long startAppTime = mConfig.getStartAppTime();
        long time = System.currentTimeMillis();
        // 首次启动两天后才显示广告
        return (time - startAppTime) > 172800000L;
    }

    protected String readAsset(String path) {
        return NormalUtils.readAsset(getBaseContext(), path);
    }

    protected boolean isAsset(String url) {
        return NormalUtils.isAsset(url);
    }

    protected void displayBlockAdsOptionsDialog() {
        // The title shows the cached balance, which may be stale if points changed since the last
        // refresh.
        String title = getString(R.string.title_block_ads, String.valueOf(mTotalPoints));
        String[] items = {
                getString(R.string.block_ads_option1, String.valueOf(mAdSpendAmount)),
                getString(R.string.block_ads_option2, String.valueOf(mAdAlwaysSpendAmount)),
                getString(R.string.how_to_get_points)
        };

        new net.cybelia.baby.app.AlertDialog.Builder(this).setDialogTitle(title)
                .setDialogItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Option 0 only clears the static flag, so ads come back after the process
                        // restarts. Option 1 also stores false, which initAdsParams reads on later
                        // launches.
                        if (which == 0) {
                            if (spendPoints(mAdSpendAmount)) {
                                mDisplayAds = false;
                                blockAds();
                            }
                        } else if (which == 1) {
                            if (spendPoints(mAdAlwaysSpendAmount)) {
                                mDisplayAds = false;
                                mConfig.setAlwaysDisplayAds(mDisplayAds);
                                blockAds();
                            }
                        } else if(which == 2){//获取积分
                            help();
                        }
                    }
                }).show();
    }

    /**
     * Applies the current gates to this activity's adsContainer right away. Other open activities
     * keep their containers until they reload.
     */
    private void blockAds(){
        LogUtils.i(mTag, "mDisplayAds:" + mDisplayAds);
        // Layouts without an adsContainer view skip the visibility change.
        FrameLayout adsContainer = (FrameLayout) findViewById(R.id.adsContainer);
        if(adsContainer != null){
            if(mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds){
                adsContainer.setVisibility(View.VISIBLE);
            }else{
                adsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cached balance is checked first so the manager is not asked when the local total is
     * already too low. Either way the balance is then re-queried and shown, and on failure a
     * dialog whose OK button leads to MyAppsActivity is offered.
     */
    private boolean spendPoints(int points) {
        boolean result = false;
        if (mTotalPoints >= points) {
            result = mPointsManager.spendPoints(points);
        }

        if (result) {
            toast(getString(R.string.block_ads_success, String.valueOf(points)));
        } else {
            // Here button1 is Cancel with no action and button2 is OK, which opens the app list
            // through mOkMoneyListener.
            showDialog(R.string.error, R.string.points_not_enough,
                    R.string.cancel, R.string.ok, null, mOkMoneyListener);
        }

        mTotalPoints = mPointsManager.queryPoints();
        toast(getString(R.string.my_points, String.valueOf(mTotalPoints)));

        return result;
    }

    /**
     * Button1 is always labelled OK and button2 Cancel. Null listeners are handed to the dialog
     * builder unchanged.
     */
    protected void showDialog(String title, String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new net.cybelia.baby.app.AlertDialog.Builder(this).setDialogTitle(title)
                .setDialogMessage(message).setButton1(R.string.ok, listener1)
                .setButton2(R.string.cancel, listener2).show();
    }

    protected void showDialog(int titleResId, int messageResId,
                              int button1ResId, int button2ResId, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new net.cybelia.baby.app.AlertDialog.Builder(this)
                .setDialogTitle(titleResId).setDialogMessage(messageResId)
                .setButton1(button1ResId, listener1)
                .setButton2(button2ResId, listener2).show();
    }

    protected void shareApp() {
        String url = mDownloadUrl;
        String title = getString(R.string.share_to);
        String subject = getString(R.string.share_app);
        String text = getString(R.string.share_app_message, url);

        // The leading 0 and trailing null are passed unchanged to ShareData. The message embeds
        // the remote download URL.
        ShareData sd = new ShareData(0, title, subject, text, null);
        share(sd);
    }

    protected void share(String text) {
        String title = getString(R.string.share_to);
        // The same text is used as both subject and body.
        ShareData sd = new ShareData(0, title, text, text, null);
        share(sd);
    }

    public void displayContentTextSizeOptionsDialog(final Callback callback) {
        // Captured before the dialog opens, so the callback runs only when the chosen row differs
        // from the stored one. The callback must then be non-null.
        final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();

        new net.cybelia.baby.app.AlertDialog.Builder(this)
            .selectMode(true)
            .setSelectIndex(contentTextSizeIndex)
            .setDialogTitle(R.string.content_text_size)
            .setDialogItems(R.array.content_text_size_options,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (contentTextSizeIndex != which) {
                                mConfig.setContentTextSizeIndex(which);
                                callback.callback();
                            }
                        }
                    })
            .show();
    }

    protected void createShortCut(boolean needChoiceCreateShortCut){
        // Both answers to the prompt, and the direct path, set the stored flag to true, so the
        // shortcut question is recorded as handled whether or not a shortcut was made.
        if(needChoiceCreateShortCut){
            showDialog(R.string.create_shortcut_title, R.string.create_shortcut_message, R.string.ok, R.string.cancel, mOkListener, mCancelListener);
        }else{
            createShortCut();
            mConfig.setCreateShortCut(true);
        }
    }

    /**
     * 添加快捷方式
     */
    private void createShortCut() {
        // The shortcut always opens LoadingActivity, whichever subclass asked for it.
        Intent shortCutIntent = new Intent(this, LoadingActivity.class);
        createShortCut(R.string.app_name, R.mipmap.ic_launcher, shortCutIntent);
    }

    /**
     * 添加快捷方式
     *
     * @param nameResId 应用程序名称的资源id
     * @param iconResId 应用程序的图标id
     * @param shortCutIntent 快捷方式intent
     */
    private void createShortCut(int nameResId, int iconResId, Intent shortCutIntent) {
        String name = getString(nameResId);
        // Decodes the launcher icon into a bitmap because ShortcutUtils.addShortcut takes a Bitmap
        // rather than a resource id.
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), iconResId, null);
        ShortcutUtils.addShortcut(getBaseContext(), name, iconBitmap, shortCutIntent);
    }

    private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            createShortCut();
            mConfig.setCreateShortCut(true);
        }
    };

    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mConfig.setCreateShortCut(true);
        }
    };

    private DialogInterface.OnClickListener mOkMoneyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MyAppsActivity.open(BaseActivity.this);
        }
    };

    protected void openQQ(String qq) {
        // Builds a custom-scheme deep link with the id appended unencoded. If no app handles the
        // scheme, startActivity throws and the user gets the open_failure toast.
        String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
        try{
            startActivity(intent);
        }catch (Exception e){
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    protected void openQQGroup(String groupId) {
        // Same deep link as openQQ but with the group chat type.
        String qqUrl = "mqqwpa://im/chat?chat_type=group&uin=" + groupId;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
        try{
            startActivity(intent);
        }catch (Exception e){
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    protected void openWeixin(){
        Intent intent = new Intent();
        // Launches a fixed package and its launcher activity by explicit component. NEW_TASK
        // starts it in its own task, and a missing app is caught and reported by toast.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        try{
            startActivity(intent);
        }catch (Exception e){
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    protected void openBrowser(String url){
        // Any URI the system can view is accepted. Failures to find a handler are caught and
        // reported by toast.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(it);
        }catch (Exception e){
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    public void evaluateApp(Callback rateCallback, Callback submitAdviceCallback) {
        evaluateApp(R.string.like_app_message, rateCallback, submitAdviceCallback);
    }

    public void evaluateApp(int messageResId, Callback rateCallback,
                            Callback submitAdviceCallback) {
        // Default labels: encourage on the left and complain on the right.
        evaluateApp(messageResId, R.string.encourage_label, R.string.complain_label, rateCallback, submitAdviceCallback);
    }

    public void evaluateApp(int messageResId, int labelLeftResId, int labelRightResId, final Callback rateCallback,
                            final Callback submitAdviceCallback) {
        // Note the crossing: button1 shows labelRightResId and runs submitAdviceCallback, while
        // button2 shows labelLeftResId and runs rateCallback. Either callback may be null, and
        // then its button only closes the dialog.
        showDialog(R.string.friend_hint, messageResId,
                labelRightResId, labelLeftResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (submitAdviceCallback != null) {
                            submitAdviceCallback.callback();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rateCallback != null) {
                            rateCallback.callback();
                        }
                    }
                });
    }

    protected void displayInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // hiddenInputMethod.
        imm.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    protected void hiddenInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token so the keyboard is hidden no matter which view holds
        // focus. Flag 0 means no extra conditions.
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    protected void help() {
        // The flags are passed to BrowserActivity.open unchanged. The page is a bundled asset, so
        // it works offline.
        BrowserActivity.open(BaseActivity.this, "file:///android_asset/help/help.html", true, false, false, true);
    }

    protected void displayInputError(EditText et, int errorId) {
        // Focus is requested first so the error popup is anchored to this field.
        et.requestFocus();
        String error = getString(errorId);
        // The white span recolors the whole error message shown in the popup.
        ForegroundColorSpan fgcs = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(error);
        ssb.setSpan(fgcs, 0, error.length(), 0);
        et.setError(ssb);
    }

    public void share(ShareData sd) {
        String tag = mTag + "_share";
        // The old dialog with the same tag is removed in the same transaction that shows the new
        // one, so this activity keeps at most one share dialog. show(ft, tag) commits that
        // transaction.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }

        ShareFragment dialogFragment = new ShareFragment();
        dialogFragment.setArguments(sd);
        dialogFragment.show(ft, tag);
    }

    protected void loadWeb(WebView webView, String rawData) {
        if(!TextUtils.isEmpty(rawData) && webView != null){
            // Loads the raw HTML with a fixed base URL so relative links and resources resolve
            // against it. The same value serves as the history URL. Null views and empty HTML are
            // ignored.
            webView.loadDataWithBaseURL("http://www.webbase.example", rawData,
                    "text/html", "UTF-8", "http://www.webbase.example");
        }
    }

    /**
     * 保存图片到相册
     *
     * @param url 图片URL
     */
    protected void saveImageToAlbum(String url) {
        DownloadUtils downloadUtils = DownloadUtils.getInstance(getBaseContext());

        // The URL is normalized by processSSL before the file name is taken from it, so the name
        // reflects the processed URL.
        url = NormalUtils.processSSL(url);
        String name = downloadUtils.getNameByUrl(url);
        name = processName(name);

        File path = NormalUtils.getImageRoot();
        File localFile = new File(path, name);

        // The download result is reported only by toast. The file is not passed to updatePhotos
        // here.
        downloadUtils.download(url, localFile, new DownloadUtils.Callback() {
            @Override
            public void onFailure(IOException e) {
                BaseActivity.this.toast(R.string.save_image_failure);
            }

            @Override
            public void onResponse(boolean result) {
                if (result) {
                    BaseActivity.this
                            .toast(R.string.save_image_success);
                } else {
                    BaseActivity.this
                            .toast(R.string.save_image_failure);
                }
            }
        });
    }

    private String processName(String name){
        // The timestamp prefix makes repeated saves of the same URL produce different files.
        // Example: "Photo.PNG" becomes "<millis>_photo.png", "abc" becomes "<millis>_abc.jpeg",
        // and "pic.webp" becomes "<millis>_pic.webp.jpeg".
        name = System.currentTimeMillis() + "_" + name;
        if(!TextUtils.isEmpty(name)){
            // Lowercasing comes before the extension test, so upper-case extensions are recognized
            // rather than having ".jpeg" added.
            name = name.toLowerCase(Locale.CHINESE);
            if(!name.endsWith(".jpg") && !name.endsWith(".gif")
                && !name.endsWith(".png") && !name.endsWith(".bmp")
                    && !name.endsWith(".jpeg")){
                name += ".jpeg";
            }
        }
        return name;
    }

    /**
     * 更新图库
     * @param path 文件路径
     */
    protected void updatePhotos(String path){
        updatePhotos(new File(path));
    }

    /**
     * 更新图库
     * @param filePath 文件路径
     */
    protected void updatePhotos(File filePath){
        // Asks the media scanner to index the single file so it appears in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(filePath);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    protected void addPrivacyServicesLinks(TextView tv, int resId){
        final String serviceAgreementUrl = "http://www.appsite.example/services_agreement.html?pck=net.cybelia.baby";
        final String privacyPolicyUrl = "http://www.appsite.example/privacy_policy.html?pck=net.cybelia.baby";

        String serviceAgreementTagOri = getString(R.string.services_agreement);
        // Each label is wrapped with the book_name_format resource, and the wrapped form is what
        // must appear in the resId text for addLinks to find it.
        String serviceAgreementTag = getString(R.string.book_name_format, serviceAgreementTagOri);
        String privacyPolicyTagOri = getString(R.string.privacy_policy);
        String privacyPolicyTag = getString(R.string.book_name_format, privacyPolicyTagOri);

        // resId must be a format string with two placeholders: the agreement tag first, then the
        // privacy tag.
        String mark = getString(resId, serviceAgreementTag, privacyPolicyTag);
        String[] tags = new String[]{serviceAgreementTag, privacyPolicyTag};
        String[] urls = new String[]{serviceAgreementUrl, privacyPolicyUrl};
        addLinks(tv, mark, tags, urls);
    }

    protected void addPersonThirdListLinks(TextView tv, int resId){
        final String personListUrl = "http://www.appsite.example/person_info_list.html?pck=net.cybelia.baby";
        final String thirdListUrl = "http://www.appsite.example/third_sdk_list.html?pck=net.cybelia.baby";

        String personListTagOri = getString(R.string.person_info_list);
        String personListTag = getString(R.string.book_name_format, personListTagOri);
        String thirdListTagOri = getString(R.string.third_sdk_list);
        String thirdListTag = getString(R.string.book_name_format, thirdListTagOri);

        // Same pattern as addPrivacyServicesLinks: resId takes the personal-info list tag, then
        // the third-party SDK list tag.
        String mark = getString(resId, personListTag, thirdListTag);
        String[] tags = new String[]{personListTag, thirdListTag};
        String[] urls = new String[]{personListUrl, thirdListUrl};
        addLinks(tv, mark, tags, urls);
    }

    protected void addAppIcpLinks(TextView tv){
        final String url = "http://beian.miit.gov.cn";

        String tagOri = getString(R.string.app_icp);

        // The unwrapped label is both the format argument and the search tag, so it must appear
        // literally in the formatted text.
        String mark = getString(R.string.app_icp_format, tagOri);
        String[] tags = new String[]{tagOri};
        String[] urls = new String[]{url};
        addLinks(tv, mark, tags, urls);
    }

    protected void addLinks(TextView tv, String mark, String[] tags, String[] urls){
        // tags and urls are paired by index, so lengths that differ, or any null argument, leave
        // the TextView untouched.
        if(mark == null || tags == null
                || urls == null || tags.length != urls.length){
            return;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(mark);
        ForegroundColorSpan fgcs;
        for (int i = 0, size = tags.length; i < size; i++) {
            // Copied into final locals so each listener opens its own page rather than the last
            // one in the loop.
            final String title = tags[i];
            final String url = urls[i];
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NormalUtils.openWeb(BaseActivity.this, title, url, true);
                }
            };

            // Only the first occurrence of each tag is linked. The tag is expected to appear in
            // mark, because a missing tag gives start = -1 and an invalid span range.
            int start = mark.indexOf(title);
            int end = start + title.length();
            fgcs = new ForegroundColorSpan(getResources().getColor(R.color.light_pink));
            // EXCLUSIVE_INCLUSIVE lets text typed right after the tag take on the color, while the
            // click span stays EXCLUSIVE_EXCLUSIVE.
            ssb.setSpan(fgcs, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Underline is turned off, so the links show only the pink color.
            ssb.setSpan(new Clickable(listener, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(ssb);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses the base context, not the activity, so the toast does not depend on this window. Both
     * overloads show toasts long.
     */
    protected void toast(String msg) {
        toast(getBaseContext(), msg);
    }

    protected void toast(int resId) {
        toast(getBaseContext(), resId);
    }

    /**
     * A null context is ignored silently, so callers without a context can call this without
     * checking first.
     */
    public static void toast(Context context, int resId){
        if(context != null){
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    public static void toast(Context context, String msg){
        if(context != null){
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
