/*
 * Downloads the app ad XML from the address stored under the ads_apps_api config key, keeps it in
 * a disk cache and parses it with MyAppsAdsUtils.analyzeXML. The constructor opens the cache and
 * reads the address, then getAppsAds reads the cached entry, downloading into it first when there
 * is none. The cache is closed before returning, so each instance serves one call.
 */
package net.cybelia.baby.ad.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import libcore.io.DiskLruCache;

import net.cybelia.baby.ad.data.AppAdData;
import net.cybelia.baby.download.DownloadUtils2;
import net.cybelia.baby.util.DiskLruCacheFactory;
import net.cybelia.baby.util.MD5Utils;
import net.cybelia.baby.util.NormalUtils;

public class AppsAdsUtils {
	
	private Context mContext;
	
	/** 缓存 */
	private DiskLruCache mDiskLruCache;
	
	/** 接口地址 */
	private String mAdsAppsApi;
	
	public static AppsAdsUtils getInstance(Context context) {
		return new AppsAdsUtils(context);
	}

	public AppsAdsUtils(Context context) {
		mContext = context;
		
		mDiskLruCache = DiskLruCacheFactory.newInstance(context, "ads_apps", 1);
		mAdsAppsApi = NormalUtils.getConfigParams("ads_apps_api", null);
	}
	

	public ArrayList<AppAdData> getAppsAds() {
		ArrayList<AppAdData>list = null;
		
		try {
			if (!TextUtils.isEmpty(mAdsAppsApi) && mDiskLruCache != null && !mDiskLruCache.isClosed()) {
				String key = MD5Utils.hashKey(mAdsAppsApi);
				DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
				// With no entry, the download goes straight into the editor's stream; commit keeps
				// it only on success, abort drops it, and the second get then returns null.
				if (snapshot == null) {
					DiskLruCache.Editor editor = mDiskLruCache.edit(key);
					if (editor != null) {
						OutputStream os = editor.newOutputStream(0);
						if (DownloadUtils2.download(mAdsAppsApi, os)) {
							editor.commit();
						} else {
							editor.abort();
						}
						os.flush();
						mDiskLruCache.flush();
						
						snapshot = mDiskLruCache.get(key);
					}
				}
				if (snapshot != null) {
					list = MyAppsAdsUtils.analyzeXML(snapshot.getInputStream(0));
					snapshot.close();
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs on every path, including when nothing was fetched, so a later call on this instance
		// finds the cache closed.
		destroy();
		
		return list;
	}

	private void destroy() {
		if (mDiskLruCache != null) {
			try {
				mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
