package com.valbebex.bacamanga.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs AsyncTasks on the shared thread pool, available from API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SDK11 {
	/**
	 * Tasks run in parallel on the pool; plain execute() runs them one at a time from API 11 on.
	 */
	public static <P> void executeOnThreadPool(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
