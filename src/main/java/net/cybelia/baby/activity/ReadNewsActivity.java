/*
 * Shows one news item passed in the launching intent. onCreate wires up the views, the WebView
 * clients, the text zoom and the popup menu, then calls displayNews. displayNews fills the header,
 * loads the HTML body into the WebView and starts a background SaveStatusTask. The menu either
 * shares the title or opens the text size dialog, whose callback applies the zoom again. The zoom
 * array and the stored index are used by both onCreate and that callback, and the News field is
 * read by the menu and by the background task.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.cybelia.baby.R;
import net.cybelia.baby.app.PopupMenu;
import net.cybelia.baby.bmob.News;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.litepal.NewsReadingRecord;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.HtmlUtils;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.LitePal;

public class ReadNewsActivity extends BaseWebActivity implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Item ids passed to PopupMenu.addItem; the menu listener compares the clicked row id against
	 * them, so each item needs a distinct value.
	 */
	private final static int ID_SHARE = 0;
	private final static int ID_TEXT_SIZE = 1;
	private ProgressBar mProgressBar;
	private TextView mTextTitle, mTextNewsTitle, mTextNewsTime,
			mTextNewsSource;
	private WebView mWebContent;

	/**
	 * Set once in onCreate from the intent extra; it stays null when the extra is missing, in
	 * which case nothing is displayed and sharing is skipped.
	 */
	private News mNews;

	private ImageButton mBtnBack, mBtnRight;
	private PopupMenu mPopupMenu;

	/**
	 * Zoom percentages for WebView.setTextZoom, chosen by the size index stored in the config;
	 * that index must be a valid position in this array or the lookup throws.
	 */
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_news);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextNewsTitle = (TextView) findViewById(R.id.textNewsTitle);
		mTextNewsTime = (TextView) findViewById(R.id.textNewsTime);
		mTextNewsSource = (TextView) findViewById(R.id.textNewsSource);
		mWebContent = (WebView) findViewById(R.id.webContent);
		// Both clients are installed before any content is loaded, so progress updates and the
		// page-finished hook apply to the first load.
		mWebContent.setWebViewClient(mWebViewClient);
		mWebContent.setWebChromeClient(mWebChromeClient);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);

		mContentTextSizeValues = getResources().getIntArray(
				R.array.content_text_size_values);
		int index = mConfig.getContentTextSizeIndex();
		// For example, a stored index of 2 picks the third array entry, and a value of 120 there
		// renders the text at 120 percent.
		mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
		mBtnRight.setVisibility(View.VISIBLE);

		// Visible from the start; the chrome client hides it once progress reaches 100.
		mProgressBar.setVisibility(View.VISIBLE);

		mBtnBack.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mWebContent.setOnLongClickListener(this);

		mTextTitle.setText(R.string.details);
		previewWebImage(this, mWebContent);

		initMenu();

		// The extra key must match the one written by open; a missing extra leaves the screen
		// showing only its fixed title.
		Intent intent = getIntent();
		if (intent != null) {
			mNews = (News) intent.getSerializableExtra("extra_data");
			if (mNews != null) {
				displayNews();
			}
		}
	}

	private void initMenu() {
		mPopupMenu = new PopupMenu(this);
		mPopupMenu.addItem(ID_SHARE, R.drawable.ic_menu_share,
				R.string.share_label);
		mPopupMenu.addItem(ID_TEXT_SIZE, R.drawable.ic_menu_text_size,
				R.string.content_text_size);

		mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);

	}

	private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Relies on the popup menu reporting the id given to addItem as the row id; the menu
			// is dismissed whichever item was chosen, even when there is no news to share.
			if (ID_SHARE == id) {
				if (null != mNews) {
					// The shared text is the news title, a single space, then the inherited
					// download URL.
					String content = mNews.getTitle() + " "
							+ mDownloadUrl;
					share(content);
				}
			} 
			else if (ID_TEXT_SIZE == id) {
				displayContentTextSizeOptionsDialog(mCallback);
			}
			mPopupMenu.dismiss();
		}

	};

	private Callback mCallback = new Callback() {

		@Override
		public void callback() {
			// Runs after the text size dialog has updated the config, so it reads the index again
			// instead of reusing the one from onCreate.
			int index = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(
					mContentTextSizeValues[index]);
		}

	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onCloseWindow(WebView window) {
			mWebContent.clearCache(true);
			mWebContent.clearHistory();
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgressBar.setProgress(newProgress);
			// Activity.setProgress uses a 0 to 10000 scale, so a WebView progress of 45 becomes
			// 4500.
			setProgress(newProgress * 100);
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled, so tapping a link in the
			// article does not navigate away from it.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after the page finishes so the image click hook is applied to the loaded
			// document.
			setWebImageClick(view);
		}
	};

	private void displayNews() {

		String title = mNews.getTitle();
		String content = mNews.getContent();
		String updatedAt = mNews.getUpdatedAt();
		String source = mNews.getSource();

		// The title is parsed as HTML; a null or empty title shows the not-available string
		// instead.
		if (!TextUtils.isEmpty(title)) {
			mTextNewsTitle.setText(Html.fromHtml(title));
		} else {
			mTextNewsTitle.setText(R.string.not_available);
		}

		mTextNewsTime.setText(updatedAt);
		mTextNewsSource.setText(source);

		// HtmlUtils.addErrorImage is given a bundled asset image; empty content skips this step
		// but is still passed to loadWeb.
		if (!TextUtils.isEmpty(content)) {
			content = HtmlUtils.addErrorImage(content,
					"file:///android_asset/ic_default.png");
		}

		// load
		loadWeb(mWebContent, content);

		// load AD
		loadNativeAD();

		// Starts the background task that records the read and logs the event; this happens each
		// time the news is displayed.
		saveStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy the native ad when leaving the activity
		destroyNativeAD();
	}

	@Override
	public boolean onLongClick(View v) {
		// Only long presses on the WebView open the image menu; returning false for other views
		// lets normal long-click handling continue.
		if (mWebContent == v) {
			return displayWebImageMenu(mWebContent);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnRight == v) {
			if (null != mPopupMenu) {
				mPopupMenu.showAsDropDown(mBtnRight);
			}
		}
	}

	private void saveStatus() {
		SaveStatusTask task = new SaveStatusTask();
		task.execute();
	}

	/**
	 * 保存状态
	 * 
	 */
	private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// insert reading record
			boolean exist = LitePal.isExist(NewsReadingRecord.class,
					"objectId = ?", mNews.getObjectId());
			// The insert is skipped when a record with this objectId already exists, so reopening
			// the same item does not add another row.
			if (!exist) {
				NewsReadingRecord record = new NewsReadingRecord(
						mNews.getTitle(), mNews.getObjectId());
				record.save();
			}

			String channel = NormalUtils.getChannel(getBaseContext());
			// A null or empty channel is reported as unknown, so the event always carries a value.
			if (TextUtils.isEmpty(channel)) {
				channel = "unknown";
			}
			// track count
			if (Constants.RECORD_UMENG_EVENT)
				MobclickAgent.onEvent(getBaseContext(), "news_read", channel);
			return null;
		}

	}

	/**
	 * Stores the News under extra_data, the key that onCreate reads back.
	 */
	public static void open(Context context, News news) {
		Intent intent = new Intent(context, ReadNewsActivity.class);
		intent.putExtra("extra_data", news);
		context.startActivity(intent);
	}

}
