package net.cybelia.baby.util;

import android.os.AsyncTask;

/**
 * 不带进度的异步任务：doInBackground在后台线程执行，onPreExecute和onPostExecute在主线程执行。
 */
public abstract class AbstractAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

}
