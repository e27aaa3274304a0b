/*
 * Shows a list of app entries read from an XML resource, and opens a web page titled with an
 * entry's name when that entry is tapped. onCreate binds the views, then starts a background task.
 * The task shows a progress view, builds the entry list off the main thread, then installs a new
 * adapter and hides the progress view. Taps are resolved through that adapter, so they are ignored
 * until loading finishes.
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
import net.cybelia.baby.ad.util.MyAppsAdsUtils;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

public class BabyNameActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListApps;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private View mProgress;
	private MyAppAdapter mAdapter;
	
	/**
	 * Starts this screen from any context with no extras, since the content comes from the fixed
	 * XML resource named in the load task.
	 */
	public static void open(Context context){
		Intent intent = new Intent(context, BabyNameActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_name);
		mProgress = findViewById(R.id.progress);
		mListApps = (ListView) findViewById(R.id.listApps);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mListApps.setOnItemClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTextTitle.setText(R.string.baby_name);
		loadData();
	}
	
	private void loadData() {
		// Each call starts a new task; onCreate calls it once, so a recreated activity loads and
		// rebuilds the list again.
		new LoadDataTask().execute(new Void[] { });
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnBack){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// mAdapter stays null until onPostExecute runs, so a tap during loading does nothing.
		if(mAdapter == null) return;
		AbstractAdData adData = mAdapter.get(position);
		if(adData != null){
			String title = adData.getName();
			String url = adData.getUrl();
			// An entry without a URL shows a failure toast instead of opening a page.
			if(url != null){
				NormalUtils.openWeb(BabyNameActivity.this, title, url);
			}else{
				toast(R.string.open_failure);
			}
		}
	}
	
	private final class MyAppAdapter extends BaseAdapter {

		private ArrayList<AbstractAdData> mAllData;

		public MyAppAdapter(ArrayList<AbstractAdData> allData) {
			mAllData = allData;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, giving zero rows.
			return mAllData != null ? mAllData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mAllData != null && position >= 0
					&& position < mAllData.size() ? mAllData.get(position)
					: null;
		}

		/**
		 * Typed version of getItem with the same bounds check; an out-of-range position returns
		 * null rather than throwing.
		 */
		public AbstractAdData get(int position){
			return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated once and its child views cached in a ViewHolder tag; recycled
			// rows reuse that holder instead of looking the views up again.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.my_apps_item,
						parent, false);
				holder = new ViewHolder();
				holder.imageIcon = (ImageView) convertView
						.findViewById(R.id.imageIcon);
				holder.textName = (TextView) convertView
						.findViewById(R.id.textName);
				holder.textDesc = (TextView) convertView
						.findViewById(R.id.textDesc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AbstractAdData data = get(position);
			if(data != null){
				// MyAppAdData supplies a drawable resource id, while AppAdData supplies an image
				// URL loaded with the default drawable as both placeholder and error image.
				if(data instanceof MyAppAdData){
					MyAppAdData myAppData = (MyAppAdData) data;
					holder.imageIcon.setImageResource(myAppData.getIcon());
				}else if(data instanceof AppAdData){
					AppAdData appData = (AppAdData) data;
					String url = appData.getImage();
					// Remote icons are only loaded when image display is enabled
					url = NormalUtils.displayImage(getBaseContext()) ? url : null;
					GlideDisplayUtils.display(getBaseContext(), holder.imageIcon, url, R.drawable.my_app_default, R.drawable.my_app_default);
				}				
				holder.textName.setText(data.getName());
				holder.textDesc.setText(data.getDesc());
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView imageIcon;
			private TextView textName;
			private TextView textDesc;
		}

	}
	
	private class LoadDataTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Null-checked because the view is looked up by id and may be absent from the layout.
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected ArrayList<AbstractAdData> doInBackground(Void... params) {
			ArrayList<AbstractAdData> allData = new ArrayList<AbstractAdData>();
			ArrayList<MyAppAdData> myAppsData = MyAppsAdsUtils.getMyAppsAds(getBaseContext(),
					R.xml.baby_name);
			// A null result from the helper leaves the list empty instead of failing.
			if (myAppsData != null) {
				allData.addAll(myAppsData);
			}
			return allData;
		}

		@Override
		protected void onPostExecute(ArrayList<AbstractAdData> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the adapter field and list view are only touched there.
			mAdapter = new MyAppAdapter(result);
			mListApps.setAdapter(mAdapter);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}
		
	}
	
}
