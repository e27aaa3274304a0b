/*
 * In-app browser screen configured entirely by intent extras: a title, a URL, and flags for the
 * title bar, ads, translation, text size and use of the page's own title. onCreate reads the
 * extras before choosing a layout. It then wires a WebViewClient and a WebChromeClient that keep
 * the progress bar, title bar and an error page up to date. A URL is either loaded directly or,
 * when translation is on, read from the assets, translated by TranslateDataTask and loaded as
 * data. The two open methods build the matching intent through createIntent, whose extra keys must
 * stay the same as those doIntent reads.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.baby.R;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.AdsUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.TranslateUtils;

public class BrowserActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set from the "extra_display_title" extra; it controls whether the title bar group is shown.
     */
    private boolean mDisplayTitle = false;
    private boolean mDisplayAds = false;
    /**
     * When true, mUrl is read as an asset and translated instead of being loaded directly.
     */
    private boolean mTranslate = false;
    /**
     * Zoom percentages from a resource array, indexed by the saved text-size index; this is only
     * filled when mContentSize is true.
     */
    private int[] mContentTextSizeValues;
    private boolean mContentSize = false;
    /**
     * Set once the error ViewStub has been inflated, because a ViewStub can be inflated only once.
     */
    private boolean mIsErrorPage;
    private WebView mWebContent;
    private String mUrl;
    private View mProgress;
    private RelativeLayout mGroupTitle;
    private TextView mTextTitle;
    private ImageButton mBtnBack, mBtnRight;
    private ProgressBar mProgressbar;
    private ViewStub mOnlineErrorPage;

    private String mTitle;

    /**
     * When false, the page's own title is ignored and mTitle is always shown.
     */
    private boolean mDisplayWebTitle = true;

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled, so one Back press steps back once instead of twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {//排除KeyEvent.ACTION_UP的情况
                // If there is no history, the method returns false and the activity handles Back
                // as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebContent.canGoBack()) {
                    mWebContent.goBack();
                    return true;
                }
            }
            return false;
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != url) {
                // http and https links stay in this WebView; any other scheme goes to openBrowser.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    openBrowser(url);
                }
            }

            // Always returns true, so the WebView never follows a link by itself; a null URL is
            // simply dropped.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only while the screen shows a URL containing this host are requests matching the two
            // patterns replaced with the blank_picture.png asset.
            if (mUrl.contains("pgyer.com") && !TextUtils.isEmpty(url)) {
                if (url.contains("googleads.g.doubleclick.net") || url.contains("adAdsense.js")) {

                    try {
                        return new WebResourceResponse("image/png", "utf-8", getAssets().open("blank_picture.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // If the asset cannot be opened, the request falls through to normal loading.
            return super.shouldInterceptRequest(view, url);
        }

        // 网络请求异常时
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Inflates the error page only on the first error; later errors just show it again.
            if (!mIsErrorPage) {
                initErrorPage();
            }
            showErrorPage();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            mProgressbar.setVisibility(View.VISIBLE);

            // The title shows a loading text until onReceivedTitle or onPageFinished replaces it.
            mTextTitle.setText(R.string.loading_page);
        }

        // 页面加载结束
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mProgressbar.setVisibility(View.GONE);

            // Uses the page title when allowed and not empty; otherwise it falls back to mTitle,
            // which is null when the screen was opened without a title.
            if (mDisplayWebTitle) {
                String title = view.getTitle();

                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    mTextTitle.setText(title);
                } else {
                    setTitle(mTitle);
                    mTextTitle.setText(mTitle);
                }
            } else {
                setTitle(mTitle);
                mTextTitle.setText(mTitle);
            }

            // 隐藏问卷星广告
            AdsUtils.hideWjxAds(view, url);
        }

    };

    /**
     * Reads mUrl as an asset and translates it in doInBackground; onPostExecute then loads the
     * result into the WebView. If the asset is empty, it is loaded without translation.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // mProgress may be missing from the inflated layout, so it is null-checked before use.
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String data = readAsset(mUrl);

            if (!TextUtils.isEmpty(data)) {
                data = TranslateUtils.translate(getBaseContext(), data);
            }

            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            loadWeb(mWebContent, data);
        }

    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            // Clears the cache and history when the page closes its window, before the default
            // handling runs.
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            mProgressbar.setProgress(newProgress);
            // Scales 0–100 to the activity's 0–10000 window progress range; 45 becomes 4500.
            setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Unlike onPageFinished, an empty title changes nothing here, so the loading text
            // stays.
            if (mDisplayWebTitle && !TextUtils.isEmpty(title)) {
                setTitle(title);
                mTextTitle.setText(title);
            }
        }

    };

    /**
     * Runs after a text size is chosen and reapplies the zoom. It relies on
     * mContentTextSizeValues, which is only set when mContentSize is true; that is also the only
     * case where the button that triggers it is wired.
     */
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传递过来的数据
        doIntent();

        // 设置contentView
        if (mDisplayAds) {
            // doIntent must run first because mDisplayAds chooses between the two layouts.
            setContentView(R.layout.activity_browser_ads);
        } else {
            setContentView(R.layout.activity_browser);
        }

        // 控件初始化
        mProgress = findViewById(R.id.progress);
        mGroupTitle = (RelativeLayout) findViewById(R.id.groupTitle);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mOnlineErrorPage = (ViewStub) findViewById(R.id.onlineError);

        // WebView配置
        mWebContent = (WebView) findViewById(R.id.webContent);
        // JavaScript and DOM storage are enabled, and long clicks go to onLongClick for the image
        // menu.
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.setWebViewClient(mWebViewClient);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setDomStorageEnabled(true);
        mWebContent.setDownloadListener(new MyDownLoadListener());
        mWebContent.setOnKeyListener(mOnKeyListener);
        mWebContent.setOnLongClickListener(this);

        // 设置标题的显示状态
        if (mDisplayTitle) {
            mGroupTitle.setVisibility(View.VISIBLE);
        } else {
            mGroupTitle.setVisibility(View.GONE);
        }

        if (mContentSize) {
            // The right-hand button is only looked up here, so mBtnRight stays null when text
            // sizing is off.
            mBtnRight = (ImageButton) findViewById(R.id.btnRight);
            mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
            mBtnRight.setOnClickListener(this);
            mBtnRight.setVisibility(View.VISIBLE);

            mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
            int index = mConfig.getContentTextSizeIndex();
            // The saved index picks the zoom; for example, index 2 uses the third value of
            // content_text_size_values.
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }

        // 文章数据翻译
        boolean isNetConnected = NetworkUtils.isConnected(getBaseContext());
        // Asset URLs can be loaded offline, so either a network connection or an asset path counts
        // as loadable.
        boolean isAsset = isAsset(mUrl);

        if (isNetConnected || isAsset) {
            // A null URL loads nothing, but the loading title is still shown.
            if (null != mUrl) {
                if (mTranslate) {
                    translateData();
                } else {
                    mWebContent.loadUrl(mUrl);
                }
            }

            mTextTitle.setText(R.string.loading_page);
        } else {
            // With no network, the URL is still loaded and the error page is inflated at once;
            // inflating makes the error page visible.
            mWebContent.loadUrl(mUrl);

            initErrorPage();
        }

        // 设置监听器
        mBtnBack.setOnClickListener(this);

        // Ads are loaded only when the ads layout was chosen, and they are destroyed on the same
        // condition in onDestroy.
        if (mDisplayAds) {
            loadNativeAD();
        }
    }

    /**
     * Keys and defaults here must match createIntent; mDisplayWebTitle defaults to true and the
     * other flags default to false.
     */
    private void doIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            mTitle = intent.getStringExtra("extra_title");

            mUrl = intent.getStringExtra("extra_url");

            mDisplayTitle = intent.getBooleanExtra("extra_display_title", false);
            mDisplayAds = intent.getBooleanExtra("extra_display_ads", false);
            mTranslate = intent.getBooleanExtra("extra_translate", false);
            mContentSize = intent.getBooleanExtra("extra_content_size", false);

            mDisplayWebTitle = intent.getBooleanExtra("extra_display_web_title", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle so the WebView can resume or pause its own work.
        mWebContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebContent.onPause();
    }

    private void translateData() {
        new TranslateDataTask().execute();
    }

    protected void showErrorPage() {
        // After inflation, setVisibility on the ViewStub acts on the inflated error view.
        mOnlineErrorPage.setVisibility(View.VISIBLE);
        mWebContent.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
    }

    protected void hideErrorPage() {
        mOnlineErrorPage.setVisibility(View.GONE);
        mWebContent.setVisibility(View.VISIBLE);
        // The progress bar is shown again because reset starts a reload right away.
        mProgressbar.setVisibility(View.VISIBLE);
    }

    private void initErrorPage() {
        // Inflating the stub wires Retry to reset and the other button to finish, then records
        // that the error page exists.
        if (mOnlineErrorPage != null) {
            mOnlineErrorPage.inflate();

            ((Button) findViewById(R.id.btnRetry)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reset();
                }
            });

            ((Button) findViewById(R.id.btnBackTo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            mIsErrorPage = true;
        }
    }

    private void reset() {
        // Clears the old content and reloads the current page, then swaps the error view back for
        // the WebView.
        mWebContent.clearView();
        mWebContent.reload();
        hideErrorPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears and destroys the WebView and drops the reference so it is not used after destroy.
        if (mWebContent != null) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }

        if (mDisplayAds) {
            destroyNativeAD();
        }
    }

    private class MyDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Any download is handed to openBrowser and this screen closes.
            openBrowser(url);

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns whatever the image menu decides, so long presses on anything other than an image
        // are not consumed.
        if (mWebContent == v) {
            return displayWebImageMenu(mWebContent);
        }

        return false;
    }

    /**
     * 创建进入BrowserActivity的Intent
     *
     * @param context
     * @param title             标题
     * @param url               Web页面的URL
     * @param displayTitle      是否显示标题
     * @param displayWebTitle   是否显示WebPage的标题
     * @param displayAds        是否显示AD
     * @param translate         是否进行翻译Url
     * @param displayTextSize   是否显示文本大小
     * @return
     */
    private static Intent createIntent(Context context, String title, String url,
                                       boolean displayTitle, boolean displayWebTitle, boolean displayAds, boolean translate, boolean displayTextSize) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_display_title", displayTitle);
        intent.putExtra("extra_display_web_title", displayWebTitle);
        intent.putExtra("extra_display_ads", displayAds);
        intent.putExtra("extra_translate", translate);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_content_size", displayTextSize);

        return intent;
    }

    /**
     * 进入BrowserActivity
     *
     * @param context         上下文Context
     * @param title           标题
     * @param url             Web页面的URL
     * @param displayTitle    是否显示标题
     * @param displayWebTitle 是否显示WebPage的标题
     * @param displayAds      是否显示AD
     * @param translate       是否进行翻译Url
     * @param displayTextSize 是否显示文本大小
     */
    public static void open(Context context, String title, String url, boolean displayTitle,
                            boolean displayWebTitle, boolean displayAds, boolean translate, boolean displayTextSize) {
        Intent intent = createIntent(context, title, url, displayTitle, displayWebTitle,
                displayAds, translate, displayTextSize);

        // Exceptions thrown while starting the activity are printed and not rethrown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入BrowserActivity
     *
     * @param context         上下文Context
     * @param url             Web页面的URL
     * @param displayTitle    是否显示标题
     * @param displayAds      是否显示AD
     * @param translate       是否进行翻译Url
     * @param displayTextSize 是否显示文本大小
     */
    public static void open(Context context, String url,
                            boolean displayTitle, boolean displayAds, boolean translate, boolean displayTextSize) {
        // No fixed title is passed, and the page title is always used when it is not empty.
        open(context, null, url, displayTitle, true, displayAds, translate, displayTextSize);
    }

}
