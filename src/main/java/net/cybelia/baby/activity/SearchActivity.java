/*
 * Lets the user type a search keyword and keeps a history of past keywords in a LitePal table,
 * which a KeywordFragment displays. Each non-empty search opens SearchResultActivity. Both the
 * search button and the keyboard search action go through search, which saves the keyword and
 * refreshes the fragment before opening the results.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.baby.R;
import net.cybelia.baby.fragment.KeywordFragment;
import net.cybelia.baby.litepal.Keyword;

import org.litepal.LitePal;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private TextView mTextTitle, mTextClear;
	private EditText mEditKeywords;
	private ImageButton mBtnSearch, mBtnBack;
	private KeywordFragment mKeywordFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mEditKeywords = (EditText) findViewById(R.id.editKeywords);
		mBtnSearch = (ImageButton) findViewById(R.id.btnSearch);
		mTextClear = (TextView) findViewById(R.id.textClear);
		mBtnSearch.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTextClear.setOnClickListener(this);
		mEditKeywords.setOnEditorActionListener(this);
		mTextTitle.setText(R.string.search_voice_label);

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The fragment reference is kept so loadKeyword can ask it to reload; it is created here,
		// before any search or clear can call loadKeyword.
		ft.replace(R.id.content, mKeywordFragment = new KeywordFragment());
		ft.commit();

		hiddenInputMethod();
	}

	@Override
	public boolean onEditorAction(TextView v, int id, KeyEvent event) {
		if (id == EditorInfo.IME_ACTION_SEARCH) {
			search(mEditKeywords.getText().toString());
		}
		// Returning false leaves the editor action to the default handling, even after a search
		// has run.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSearch) {
			search(mEditKeywords.getText().toString());
		} else if (v == mBtnBack) {
			finish();
		} else if (v == mTextClear) {
			// Deletes the whole keyword history; the list is reloaded only when at least one row
			// was removed.
			int rows = LitePal.deleteAll(Keyword.class);
			if (rows > 0) {
				loadKeyword(false);
			}
		}
	}

	public void search(String keywords) {
		// TextUtils.isEmpty only checks for null or zero length, so a keyword made only of spaces
		// still passes and is saved.
		if (!TextUtils.isEmpty(keywords)) {

			addKeyword(keywords);
			SearchResultActivity.open(this, keywords);
		} else {
			displayInputError(mEditKeywords, R.string.keywords_is_empty);
		}
	}

	private void addKeyword(String keywords) {
		// Removing any matching row before inserting keeps one row per keyword, so searching cat
		// twice leaves a single cat entry.
		boolean exist = LitePal.isExist(Keyword.class, "keyword = ?", keywords);
		if (exist) {
			LitePal.deleteAll(Keyword.class, "keyword = ?", keywords);
		}
		Keyword keyword = new Keyword(keywords);
		if (keyword.save()) {
			loadKeyword(false);
		}

	}

	public void loadKeyword(boolean refresh) {
		mKeywordFragment.loadKeyword(refresh);
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}
}
