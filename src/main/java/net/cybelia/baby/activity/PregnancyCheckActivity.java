/*
 * Lists the scheduled pregnancy checks read from bundled JSON assets, dating each one from the
 * stored last-menstruation time and highlighting the next one due. onCreate turns that time into
 * elapsed days and whole weeks, then runs LoadDataTask. The task's doInBackground parses each
 * numbered asset and keeps the check with the smallest week past the current week. onPostExecute
 * binds the list, scrolls to that check and shows how many days remain. The adapter reads
 * mLastMenstruationTime, mAllDay and mNextCheckData to colour each date and flag overdue checks.
 * Tapping a row opens that week's HTML details page in BrowserActivity.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.bmob.PregnancyCheck;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.JsonUtils;
import net.cybelia.baby.util.NormalUtils;

public class PregnancyCheckActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Number of numbered JSON assets to try; the loop reads suffixes 1 through 13 inclusive.
	 */
	private static final int PREGNANCY_CHECK_COUNT = 13;
	
	private static final String PREGNANCY_CHECK_JSON_FILE_PATH_FORMAT = "file:///android_asset/pregnancy_check/pregnancy_check_%s.json";
	
	private static final String PREGNANCY_CHECK_DETAILS_HTML_FILE_PATH_FORMAT = "file:///android_asset/pregnancy_check/details/%s.html";
	
	private TextView mTextTitle;
	private TextView mTextEmpty;
	private ImageButton mBtnBack;
	private ListView mListCheck;
	private TextView mTextCheckHasDay;
	private View mProgress;
	private PregnancyCheckAdapter mAdapter;

	/**
	 * Check with the smallest week greater than mWeek. It stays null when no check lies ahead,
	 * which hides the days-left text and the pink highlight.
	 */
	private PregnancyCheck mNextCheckData;
	private long mLastMenstruationTime;
	private int mWeek = 0;
	private int mAllDay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy_check);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mListCheck = (ListView) findViewById(R.id.listCheck);
		mTextCheckHasDay = (TextView) findViewById(R.id.textCheckHasDay);
		mProgress = findViewById(R.id.progress);

		mListCheck.setOnItemClickListener(this);
		mBtnBack.setOnClickListener(this);

		mTextTitle.setText(R.string.baby_check_time);
		

		mLastMenstruationTime = mConfig.getLastMenstruationTime();
		long currentTimeMillis = System.currentTimeMillis();
		// Days elapsed since the last menstruation. The task and the adapter compare it against
		// week * 7 to decide what is past.
		mAllDay = NormalUtils.getDay(mLastMenstruationTime, currentTimeMillis);
		// Integer division gives completed weeks, so 20 days gives week 2.
		mWeek = mAllDay / 7;

		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			this.finish();
		}
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends AbstractAsyncTask<Void, List<PregnancyCheck>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<PregnancyCheck> doInBackground(Void... params) {
			List<PregnancyCheck> checks = new ArrayList<PregnancyCheck>();

			// Files are read in number order, so list rows follow file order rather than being
			// sorted by week.
			for (int i = 1; i <= PREGNANCY_CHECK_COUNT; i++) {
				String filePath = String.format(PREGNANCY_CHECK_JSON_FILE_PATH_FORMAT, i);
				String content = readAsset(filePath);
				// A missing or empty asset, or JSON that does not parse, is skipped, so the list
				// can hold fewer than 13 rows.
				if (!TextUtils.isEmpty(content)) {
					PregnancyCheck check = JsonUtils.getInstance().toObject(content, PregnancyCheck.class);
					if (check != null) {
						// Strictly later weeks only, so a check due in the current week is not
						// treated as next. With mWeek 12 and checks at weeks 12, 16 and 20, the
						// chosen check is week 16.
						if (check.getWeek() > mWeek) {
							if (mNextCheckData == null) {
								mNextCheckData = check;
							} else if (mNextCheckData.getWeek() > check.getWeek()) {
								mNextCheckData = check;
							}
						}
						// Every parsed check is listed, past ones included; only the next-check
						// choice is filtered.
						checks.add(check);
					}
				}
			}

			return checks;
		}

		@Override
		protected void onPostExecute(List<PregnancyCheck> result) {
			super.onPostExecute(result);

			if (result != null && result.size() > 0) {
				mAdapter = new PregnancyCheckAdapter(result);
				mListCheck.setAdapter(mAdapter);
				mListCheck.setVisibility(View.VISIBLE);
				mTextEmpty.setVisibility(View.GONE);
			} else {
				mTextEmpty.setText(R.string.no_data);
				mTextEmpty.setVisibility(View.VISIBLE);
				mListCheck.setVisibility(View.GONE);
			}

			// The row to scroll to is the next check's times value minus one, so times 3 selects
			// row 2. It falls back to row 0 when there is no next check or the result is negative.
			int position = 0;
			if (mNextCheckData != null) {
				position = mNextCheckData.getTimes() - 1;
			}
			position = position < 0 ? 0 : position;
			
			mListCheck.setSelection(position);
			
			mProgress.setVisibility(View.GONE);

			if (mNextCheckData != null) {
				// Days until the next check, measured from the last menstruation. For week 16 and
				// mAllDay 100, 16 * 7 - 100 = 12 days.
				int hasDay = mNextCheckData.getWeek() * 7 - mAllDay;
				String hasDays = String.valueOf(hasDay);
				String tips = getString(R.string.pregnancy_check_has_day, String.valueOf(hasDay));
				SpannableStringBuilder spannable = new SpannableStringBuilder(tips);

				// The span covers the first place the day count appears in the formatted tip. If
				// it is not found, start is clamped to 0.
				int start = tips.indexOf(hasDays);
				int end = start + hasDays.length();
				start = start < 0 ? 0 : start;
				end = end < 0 ? 0 : end;
				
				spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_pink)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				
				mTextCheckHasDay.setText(spannable);
				mTextCheckHasDay.setVisibility(View.VISIBLE);
			} else {
				mTextCheckHasDay.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Backs the list with the checks from LoadDataTask in file order; get and getItem return null
	 * for out-of-range positions.
	 */
	private class PregnancyCheckAdapter extends BaseAdapter {

		private List<PregnancyCheck> mAllData;

		public PregnancyCheckAdapter(List<PregnancyCheck> _allData) {
			mAllData = _allData;
		}

		public PregnancyCheck get(int position) {
			return mAllData != null && (position >= 0 && position < mAllData.size()) ? mAllData.get(position) : null;
		}

		@Override
		public int getCount() {
			return mAllData != null ? mAllData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mAllData != null && (position >= 0 && position < mAllData.size()) ? mAllData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are inflated once, and their child views are cached in a ViewHolder tag for
			// reuse when the ListView recycles the row.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.pregnancy_check_item, parent, false);
				holder = new ViewHolder();

				holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
				holder.textTimes = (TextView) convertView.findViewById(R.id.textTimes);
				holder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);
				holder.imageOverdue = (ImageView) convertView.findViewById(R.id.imageOverdue);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PregnancyCheck data = get(position);
			if (data != null) {
				int week = data.getWeek();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(mLastMenstruationTime);
				// The check date is the last-menstruation date plus week * 7 days; Calendar.add
				// rolls over month and year ends.
				c.add(Calendar.DAY_OF_YEAR, week * 7);

				CharSequence time = DateFormat.format(getString(R.string.yyyy_MM_dd_chinese_date_format), c);
				holder.textTime.setText(time);
				
				holder.textTimes.setText(getString(R.string.pregnancy_check_info, String.valueOf(data.getTimes()), String.valueOf(data.getWeek())));
				holder.textDescription.setText(data.getDescription() + "");
				
				// Colour precedence: pink for the next check, otherwise gray once its day is past,
				// otherwise the normal item colour.
				if (mNextCheckData != null && mNextCheckData.getWeek() == data.getWeek()) {
					holder.textTime.setTextColor(getResources().getColor(R.color.light_pink));
				} else {
					if (week * 7 < mAllDay) {
						holder.textTime.setTextColor(getResources().getColor(R.color.gray));
					} else {
						holder.textTime.setTextColor(getResources().getColor(R.color.title_item_text_color));
					}
				}
				
				// Overdue only when the check's day is strictly before today's day count. For week
				// 12 (day 84), mAllDay 90 shows the marker and mAllDay 84 does not.
				if (week * 7 < mAllDay) {
					holder.imageOverdue.setVisibility(View.VISIBLE);
				} else {
					holder.imageOverdue.setVisibility(View.GONE);
				}
				
			}

			return convertView;
		}

	}

	private class ViewHolder {
		private TextView textTime;
		private TextView textTimes;
		private TextView textDescription;
		private ImageView imageOverdue;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mAdapter is null until the load finishes, so taps before then do nothing.
		if (mAdapter != null) {
			PregnancyCheck data = mAdapter.get(position);
			if (data != null) {
				// The details page is named by the check's week, so week 16 opens details/16.html.
				String filePath = String.format(PREGNANCY_CHECK_DETAILS_HTML_FILE_PATH_FORMAT, data.getWeek());
				BrowserActivity.open(this, filePath, true, true, false, true);
			}
		}
	}

	public static final void open(Context context) {
		Intent intent = new Intent(context, PregnancyCheckActivity.class);
		context.startActivity(intent);
	}

}
