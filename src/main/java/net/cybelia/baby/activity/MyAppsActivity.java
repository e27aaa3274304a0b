/*
 * Shows a list of recommended apps. A background task builds the list from the app's own XML
 * resource, followed by third-party ad entries when enabled, and hands it to a list adapter. A
 * progress view is visible while loading and is hidden once the adapter is set. Tapping an entry
 * opens its URL in the in-app browser, or shows a failure toast when the entry has no URL.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.baby.R;
import net.cybelia.baby.ad.data.AbstractAdData;
import net.cybelia.baby.ad.data.AppAdData;
import net.cybelia.baby.ad.data.MyAppAdData;
import net.cybelia.baby.ad.util.AppsAdsUtils;
import net.cybelia.baby.ad.util.MyAppsAdsUtils;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

public class MyAppsActivity extends BaseActivity implements View.OnClickListener {

	//第三方推荐APP开关
	private static boolean SHOW_3RD_PART_APPS;

	private View mProgress;
	private ListView mListApps;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private MyAppAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apps);

		mProgress = findViewById(R.id.progress);
		mListApps = (ListView) findViewById(R.id.listApps);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mListApps.setOnItemClickListener(mOnItemClickListener);
		mBtnBack.setOnClickListener(this);

		mTextTitle.setText(R.string.recommend_apps);
		loadData();
	}

	private void loadData() {
		new LoadAppsAsyncTask().execute();
	}

	/**
	 * Third-party entries come from the ad helper singleton; this is called only from the
	 * background task.
	 */
	private ArrayList<AppAdData> getAdApps() {
		return AppsAdsUtils.getInstance(getBaseContext()).getAppsAds();
	}

	@Override
	public void onClick(View view) {
		if (view == mBtnBack) {
			finish();
		}
	}

	/**
	 * Adapter over the loaded entries; a null list counts as empty, and out-of-range positions
	 * give null instead of throwing.
	 */
	private final class MyAppAdapter extends BaseAdapter {

		private ArrayList<AbstractAdData> mAllData;

		public MyAppAdapter(ArrayList<AbstractAdData> apps) {
			mAllData = apps;
		}

		@Override
		public int getCount() {
			return null != mAllData ? mAllData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null != mAllData && 0 <= position && position < mAllData.size() ? mAllData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions.
			return position;
		}

		public AbstractAdData get(int position) {
			return null != mAllData && 0 <= position && position < mAllData.size() ? mAllData.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
			// reused row reads them back instead of looking them up again.
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);
				holder = new ViewHolder();
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AbstractAdData data = get(position);
			if (null != data) {
				// Own apps use a bundled drawable, while third-party entries pass an image URL;
				// when NormalUtils.displayImage returns false, the URL is replaced by null and
				// only the default drawables are passed.
				if (data instanceof MyAppAdData) {
					MyAppAdData myAppAdData = (MyAppAdData) data;
					holder.imageIcon.setImageResource(myAppAdData.getIcon());
				}
				else if (data instanceof AppAdData) {
					String url = ((AppAdData) data).getImage();
					if (!NormalUtils.displayImage(getBaseContext())) {
						url = null;
					}
					GlideDisplayUtils.display(getBaseContext(), holder.imageIcon, url, R.drawable.my_app_default, R.drawable.my_app_default);
				}
				holder.textName.setText(data.getName());
				holder.textDesc.setText(data.getDesc());
			}
			return convertView;
		}

		private class ViewHolder {

			private ImageView imageIcon;
			private TextView textName, textDesc;

		}

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// mAdapter is assigned in onPostExecute at the same time as the list's adapter, so
			// there are no rows to click before it is set.
			AbstractAdData data = mAdapter.get(position);
			if (null != data) {
				String url = data.getUrl();
				if (null != url) {
					BrowserActivity.open(MyAppsActivity.this, url, true, false, false, false);
				} else {
					toast(R.string.open_failure);
				}
			}
		}

	};

	private class LoadAppsAsyncTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != mProgress) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<AbstractAdData> doInBackground(Void... params) {
			// Own apps come first, then third-party entries when SHOW_3RD_PART_APPS is true; null
			// lists and null entries are skipped, and the result is never null.
			ArrayList<AbstractAdData> apps = new ArrayList<>();
			ArrayList<MyAppAdData> myApps = MyAppsAdsUtils.getMyAppsAds(getBaseContext(), R.xml.my_apps);
			if (null != myApps) {
				apps.addAll(myApps);
			}
			if (SHOW_3RD_PART_APPS) {
				ArrayList<AppAdData> others = getAdApps();
				if (null != others) {
					for (AppAdData other : others) {
						if (null != other) {
							other.translate(getBaseContext());
							apps.add(other);
						}
					}
				}
			}
			return apps;
		}

		@Override
		protected void onPostExecute(ArrayList<AbstractAdData> result) {
			super.onPostExecute(result);
			// Each load creates a new adapter, which replaces any earlier one.
			mAdapter = new MyAppAdapter(result);
			mListApps.setAdapter(mAdapter);
			if (null != mProgress) {
				mProgress.setVisibility(View.GONE);
			}
		}

	}

	public static void open(Context context) {
		context.startActivity(new Intent(context, MyAppsActivity.class));
	}

}
